/*
 * Encodes a string reversibly: mix XORs each UTF-8 byte with a key byte chosen by its position and
 * with the position itself, and X3Crypt writes each result as two upper-case hex digits. Because
 * XOR undoes itself, X3Decrypt parses the hex pairs and runs the same mix to get the original
 * bytes back. The prefixed methods add or check and strip PREFIX around these two, and X3CyptPass
 * does the same with PASS_PREFIX.
 */
package com.ixvodex.util.encoder;

import com.ixvodex.util.CException;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of passwords and user ids kept in configs or sent to the servers: each
 * UTF-8 byte is mixed with a key byte and its position, then written in hexadecimal. The prefixed
 * form starts with PREFIX, so an encoded value can be told from a plain one.
 */
public class CCrypton {

	private static final String HEXA = "0123456789ABCDEF";

	/**
	 * Nine ASCII bytes, so the key byte repeats every nine positions: positions 0 and 9 use the
	 * same one.
	 */
	private static final byte[] KEY = "X3Crypton".getBytes(StandardCharsets.US_ASCII);

	private static final String PREFIX = "CRYPT:";

	/** the prefix of a password encoded for the X3 logon */
	private static final String PASS_PREFIX = "PASS:";

	/**
	 * aByte may be a sign-extended negative byte and aPos may exceed 255, but the final mask keeps
	 * only the low 8 bits, so the result is always 0..255 and fits two hex digits.
	 */
	private static int mix(int aByte, int aPos) {
		return (aByte ^ KEY[aPos % KEY.length] ^ aPos) & 0xFF;
	}

	public static boolean isCryptedPrefixedString(String aValue) {
		return aValue != null && aValue.startsWith(PREFIX);
	}

	/** ----------------------------------
	 * @return aValue encoded, e.g. "ab" gives "3950"
	 */
	public static String X3Crypt(String aValue) throws CException {
		// A null aValue fails here with a NullPointerException, not a CException.
		byte[] wBytes = aValue.getBytes(StandardCharsets.UTF_8);
		StringBuilder wSB = new StringBuilder(wBytes.length * 2);
		for (int wI = 0; wI < wBytes.length; wI++) {
			int wByte = mix(wBytes[wI], wI);
			// High nibble first, then low nibble: 0x39 gives '3' then '9'.
			wSB.append(HEXA.charAt(wByte >> 4)).append(HEXA.charAt(wByte & 0x0F));
		}
		return wSB.toString();
	}

	/** ----------------------------------
	 * @return the PREFIX then aValue encoded by X3Crypt
	 */
	public static String X3CryptPrefixedString(String aValue) throws CException {
		return PREFIX + X3Crypt(aValue);
	}

	/** ----------------------------------
	 * Reverses X3Crypt.
	 *
	 * @throws CException when aValue is not an output of X3Crypt
	 */
	public static String X3Decrypt(String aValue) throws CException {
		// Each byte takes two characters, so an odd length cannot come from X3Crypt; lower-case
		// hex digits are accepted as well.
		if (aValue.length() % 2 != 0) throw new CException("Odd length of a crypted string.");
		byte[] wBytes = new byte[aValue.length() / 2];
		for (int wI = 0; wI < wBytes.length; wI++) {
			int wHigh = Character.digit(aValue.charAt(2 * wI), 16);
			int wLow = Character.digit(aValue.charAt(2 * wI + 1), 16);
			if (wHigh < 0 || wLow < 0) throw new CException("Not hexadecimal crypted string.");
			wBytes[wI] = (byte) mix((wHigh << 4) | wLow, wI);
		}
		return new String(wBytes, StandardCharsets.UTF_8);
	}

	/** ----------------------------------
	 * Reverses X3CryptPrefixedString.
	 *
	 * @throws CException when aValue has not the PREFIX or is not an output of X3Crypt after it
	 */
	public static String X3DecryptPrefixedString(String aValue) throws CException {
		if (!isCryptedPrefixedString(aValue)) throw new CException("No prefix [" + PREFIX + "] in the crypted string.");
		return X3Decrypt(aValue.substring(PREFIX.length()));
	}

	/** ----------------------------------
	 * @return what a trace may show of aValue: whether it is crypted and its length, not its text
	 */
	public static String getCryptedPrefixedStringInfos(String aValue) {
		if (aValue == null) return "null";
		return (isCryptedPrefixedString(aValue) ? "crypted" : "plain") + ", length " + aValue.length();
	}

	public static boolean isPassCryptedPrefixedString(String aValue) {
		return aValue != null && aValue.startsWith(PASS_PREFIX);
	}

	/** ----------------------------------
	 * @return the password aValue encoded for the X3 logon: PASS_PREFIX then X3Crypt(aValue)
	 */
	public static String X3CyptPass(String aValue) throws CException {
		return PASS_PREFIX + X3Crypt(aValue);
	}
}
