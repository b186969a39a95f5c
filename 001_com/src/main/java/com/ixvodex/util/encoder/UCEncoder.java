/*
 * Turns bytes into MIME Base64 text, in lines of at most 76 characters joined by CRLF.
 */
package com.ixvodex.util.encoder;

import java.util.Base64;

/**
 * Encodes binary data in lines of printable characters (the MIME form of Base64), to carry it
 * in a text or XML flow. UCDecoder reads it back.
 */
public class UCEncoder {

	public String encodeBuffer(byte[] aData) {
		return Base64.getMimeEncoder().encodeToString(aData);
	}
}
