/*
 * Pairs a content type with the bytes read for a resource; getLength is the byte array's length,
 * so the array must not be null.
 */
package com.ixvodex.util.rsrc;

/**
 * A resource read: its content type and its bytes.
 */
public class CXRsrcByte {

	private final byte[] pContent;
	private final String pContentType;

	public CXRsrcByte(String aContentType, byte[] aContent) {
		pContentType = aContentType;
		pContent = aContent;
	}

	public byte[] getByteContent() {
		return pContent;
	}

	public String getContentType() {
		return pContentType;
	}

	public int getLength() {
		return pContent.length;
	}
}
