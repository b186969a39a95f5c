package com.ixvodex.util;

/**
 * Int helpers.
 */
public class CIntFacilities {

	/** ----
	 * @return aValue in hexa, upper case, prefixed by "0x" (26 gives "0x1A")
	 */
	public static String int2HexaInString(int aValue) {
		return "0x" + Integer.toHexString(aValue).toUpperCase();
	}
}
