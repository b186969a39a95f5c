/*
 * Holds a resource path exactly as given; a provider such as the file one resolves it under its
 * root.
 */
package com.ixvodex.util.rsrc;

/**
 * The path of a resource in its provider ("a/b.pdf"), '/' between the folders.
 */
public class CXRsrcUriPath {

	private final String pPath;

	public CXRsrcUriPath(String aPath) {
		pPath = aPath;
	}

	public String getPath() {
		return pPath;
	}
}
