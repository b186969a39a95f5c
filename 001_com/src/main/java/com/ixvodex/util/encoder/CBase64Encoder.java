/*
 * Encodes once, in the constructor, with the basic encoder: one line, padded with "=", no line
 * breaks.
 */
package com.ixvodex.util.encoder;

import java.util.Base64;

/**
 * Encodes bytes in base64, on one line.
 */
public class CBase64Encoder {

	private final String pString;

	public CBase64Encoder(byte[] aBytes) {
		pString = Base64.getEncoder().encodeToString(aBytes);
	}

	public String getString() {
		return pString;
	}
}
