package com.ixvodex.util;

/**
 * String helpers.
 */
public class CXStringUtils {

	/** ----
	 * @return aString with every aWhat replaced by aBy
	 */
	public static String strReplaceAll(String aString, String aWhat, String aBy) {
		return aString.replace(aWhat, aBy);
	}

	/** ----
	 * @return the int written in aString (spaces around allowed), aDefault if it is null or not
	 *         an int
	 */
	public static int strToInt(String aString, int aDefault) {
		if (aString == null) return aDefault;
		try {
			return Integer.parseInt(aString.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}
}
