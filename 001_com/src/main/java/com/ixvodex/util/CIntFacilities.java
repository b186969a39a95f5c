/*
 * Formats an int in hexadecimal and reads an int from text mixed with other characters.
 */
package com.ixvodex.util;

/**
 * Int helpers.
 */
public class CIntFacilities {

	/** ----
	 * @return aValue in hexa, upper case, prefixed by "0x" (26 gives "0x1A")
	 */
	public static String int2HexaInString(int aValue) {
		// toHexString writes the two's complement bits, so -1 gives "0xFFFFFFFF".
		return "0x" + Integer.toHexString(aValue).toUpperCase();
	}

	/** ----
	 * @return the int written in aString once its characters other than digits and '-' are
	 *         removed ("V1.4.0" gives 140), aDefault if none is left
	 */
	public static int cleandedStrToInt(String aString, int aDefault) {
		if (aString == null) return aDefault;
		// Only digits and '-' stay. "1-2" keeps its dash and fails to parse, as do an empty result
		// and a value beyond the int range, and all three give aDefault.
		String wDigits = aString.replaceAll("[^0-9-]", "");
		try {
			return Integer.parseInt(wDigits);
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}
}
