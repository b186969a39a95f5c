package com.ixvodex.util;

/**
 * String helpers.
 */
public class CXStringUtils {

	/** ----
	 * @return the stack trace of aThrowable, as printStackTrace writes it
	 */
	public static String getExceptionStack(Throwable aThrowable) {
		return CException.eStackInString(aThrowable);
	}

	/** ----
	 * @return true if the characters of aString from aStart (included) to aEnd (excluded) are
	 *         all blanks (or there are none)
	 */
	public static boolean isTrimable(String aString, int aStart, int aEnd) {
		for (int wI = aStart; wI < aEnd; wI++) {
			if (aString.charAt(wI) > ' ') return false;
		}
		return true;
	}

	/** ----
	 * @return aString without its leading and trailing blanks
	 */
	public static String strFullTrim(String aString) {
		return aString.trim();
	}

	/** ----
	 * @return the part of aString before the first aSep, aString if there is none
	 */
	public static String strLeft(String aString, char aSep) {
		int wPos = aString.indexOf(aSep);
		return wPos < 0 ? aString : aString.substring(0, wPos);
	}

	/** ----
	 * @return the part of aString after the first aSep, aString if there is none
	 */
	public static String strRight(String aString, char aSep) {
		return strRight(aString, String.valueOf(aSep));
	}

	public static String strRight(String aString, String aSep) {
		int wPos = aString.indexOf(aSep);
		return wPos < 0 ? aString : aString.substring(wPos + aSep.length());
	}

	/** ----
	 * @return true if aString is "yes", "true" or "on" (any case), false if it is null or else
	 */
	public static boolean strToBoolean(String aString) {
		return "yes".equalsIgnoreCase(aString) || "true".equalsIgnoreCase(aString) || "on".equalsIgnoreCase(aString);
	}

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

	/** ----
	 * @return aString left-aligned on aSize characters: padded on its right with aChar, or cut
	 */
	public static String strAdjustLeft(String aString, int aSize, char aChar) {
		if (aString.length() >= aSize) return aString.substring(0, aSize);
		StringBuilder wSB = new StringBuilder(aSize).append(aString);
		while (wSB.length() < aSize) wSB.append(aChar);
		return wSB.toString();
	}

	/** ----
	 * @return aNum right-aligned on aSize characters: padded on its left with spaces
	 */
	public static String strAdjustRight(long aNum, int aSize) {
		return CStringFacilities.alignStringToRight(String.valueOf(aNum), aSize);
	}

	/** ----
	 * @return aLen times aChar
	 */
	public static String strFromChar(char aChar, int aLen) {
		return CStringFacilities.buildStringFromChar(aChar, aLen);
	}

	/** ----
	 * @return the long written in aString (spaces around allowed), aDefault if it is null or not
	 *         a long
	 */
	public static long strToLong(String aString, long aDefault) {
		if (aString == null) return aDefault;
		try {
			return Long.parseLong(aString.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}

	/** ----
	 * @return the codes of the characters of aString in hexadecimal, two digits a byte of its UTF-8
	 *         form ("\u0007" gives "07")
	 */
	public static String strtoHexadecimal(String aString) {
		StringBuilder wSB = new StringBuilder(aString.length() * 2);
		for (byte wByte : aString.getBytes(java.nio.charset.StandardCharsets.UTF_8)) CBytesFacilities.addByte2HexaInSB(wSB, wByte);
		return wSB.toString();
	}
}
