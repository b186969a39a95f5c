/*
 * Turns MIME Base64 text back into bytes; the MIME decoder ignores line separators and any
 * character outside the alphabet.
 */
package com.ixvodex.util.encoder;

import java.util.Base64;

/**
 * Decodes the text written by UCEncoder; line breaks and other characters out of the alphabet
 * are skipped.
 */
public class UCDecoder {

	public byte[] decodeBuffer(String aText) {
		return Base64.getMimeDecoder().decode(aText);
	}
}
