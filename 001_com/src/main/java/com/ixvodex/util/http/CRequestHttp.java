/*
 * Holds what CConnHttp needs to send: the method and, once setBuffer is called, the UTF-8 body and
 * its content type. The getters are package-private so that CConnHttp can read them.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CStringFacilities;

import java.nio.charset.StandardCharsets;

/**
 * An http request: its method ("GET", "POST") and, for a POST, its body (sent in UTF-8).
 */
public class CRequestHttp {

	private byte[] pBuffer = null;
	private String pContentType = null;
	private final String pMethod;

	public CRequestHttp(String aMethod) {
		pMethod = aMethod;
	}

	byte[] getBuffer() {
		return pBuffer;
	}

	String getContentType() {
		return pContentType;
	}

	String getMethod() {
		return pMethod;
	}

	public void setBuffer(String aContentType, String aData) {
		// The charset is always added, so "text/xml" becomes "text/xml; charset=UTF-8", which
		// matches the encoding of the bytes below.
		pContentType = aContentType + "; charset=UTF-8";
		pBuffer = aData.getBytes(StandardCharsets.UTF_8);
	}

	public String toStringDescr() {
		return CStringFacilities.toStringDescr("Method", pMethod, "ContentType", pContentType, "Length",
				pBuffer != null ? pBuffer.length : 0);
	}
}
