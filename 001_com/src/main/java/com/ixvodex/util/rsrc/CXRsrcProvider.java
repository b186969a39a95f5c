package com.ixvodex.util.rsrc;

/**
 * Gives the resources of a root.
 */
public interface CXRsrcProvider {

	/** ----
	 * @throws Exception if the provider has no such resource
	 */
	CXRsrcByte rsrcReadByte(CXRsrcUriPath aPath) throws Exception;
}
