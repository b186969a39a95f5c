/*
 * Unboxes a Byte array into a new primitive array of the same length, one element at a time.
 */
package com.ixvodex.util;

/**
 * Array helpers.
 */
public class CArrayUtils {

	/** ----
	 * @return the bytes of aBytes (a null Byte throws NullPointerException)
	 */
	public static byte[] toPrimitive(Byte[] aBytes) {
		byte[] wBytes = new byte[aBytes.length];
		for (int wI = 0; wI < aBytes.length; wI++) {
			wBytes[wI] = aBytes[wI];
		}
		return wBytes;
	}
}
