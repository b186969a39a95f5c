/*
 * Decodes base64 once, in the constructor, with the MIME decoder, which skips line breaks and
 * other characters outside the alphabet.
 */
package com.ixvodex.util.encoder;

import java.util.Base64;

/**
 * Decodes a base64 text (MIME form: line breaks are allowed).
 */
public class CBase64Decoder {

	private final byte[] pBytes;

	/** ----
	 * @throws IllegalArgumentException if aBase64 is not base64
	 */
	public CBase64Decoder(String aBase64) {
		pBytes = Base64.getMimeDecoder().decode(aBase64);
	}

	public byte[] getBytes() {
		return pBytes;
	}
}
