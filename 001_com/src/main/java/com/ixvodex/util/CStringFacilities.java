/*
 * Static string helpers with no shared state. They cover descriptions " Label=[value]" for the
 * describers of the package, XML attributes and parameters, padding, hexadecimal views of binary
 * text, grouping of digits, a minimal "%s" formatter, and dates and times. Every date and time
 * goes through formatTime, which uses the default time zone and locale of the JVM. All padding
 * funnels into padLeft, and several time formats build on padNumString and sprintf.
 */
package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers: descriptions " Label=[value]" for the toString methods, XML attributes,
 * formatting of times and numbers, and a "%s" formatter.
 */
public class CStringFacilities {

	private final static String DESCR_VALUE_START = "=[";
	private final static char DESCR_VALUE_END = ']';

	/** ----
	 * Appends " Label=[value]" in aSB, one "[value]" per value: ( " Id=[12]", " Def=[1][2][3]" ).
	 *
	 * @return aSB completed
	 */
	public static StringBuilder addInStringDescr(StringBuilder aSB, String aLabel, Object... aValues) {
		// Example: ("Def", 1, 2, 3) appends " Def=[", then "1]", "[2]" and "[3]", giving "
		// Def=[1][2][3]".
		aSB.append(' ').append(aLabel).append(DESCR_VALUE_START);
		if (aValues == null) {
			// A null array, as from an explicit (Object[]) null, is written as one null value. A
			// single null String argument arrives as an array holding null and gives "[null]" the
			// same way.
			aSB.append((Object) null).append(DESCR_VALUE_END);
			return aSB;
		}
		for (int wI = 0; wI < aValues.length; wI++) {
			if (wI > 0) aSB.append('[');
			aSB.append(aValues[wI]).append(DESCR_VALUE_END);
		}
		return aSB;
	}

	/** ----
	 * Appends the name of the class of aObject without its package and its hash code in hexa
	 * ("CFormaterJava_1b6d3586").
	 *
	 * @return aSB completed
	 */
	public static StringBuilder addClasseNameAndCodeInSB(StringBuilder aSB, Object aObject) {
		// aObject must not be null. The code is its hashCode in lowercase hexadecimal.
		return aSB.append(getClasseName(aObject.getClass())).append('_').append(Integer.toHexString(aObject.hashCode()));
	}

	/** ----
	 * Appends an XML attribute ' name="value"' in aSB (used when building a tag).
	 */
	public static StringBuilder addInStringAttributs(StringBuilder aSB, String aName, Object aValue) {
		return aSB.append(' ').append(aName).append("=\"").append(aValue).append('"');
	}

	/** ----
	 * Appends a context parameter "key=value;" in aSB.
	 */
	public static StringBuilder addInStringParams(StringBuilder aSB, String aKey, String aValue) {
		return aSB.append(aKey).append('=').append(aValue).append(';');
	}

	/** ----
	 * Appends the current date "AAAA", "MM", "JJ" separated by aSep (e.g. "2004_03_31").
	 */
	public static StringBuilder addTimeAAAAMMJJinSB(StringBuilder aSB, char aSep) {
		// The separator is quoted in the pattern, so a letter such as 'T' is printed as is instead
		// of being read as a date field.
		return aSB.append(formatTime("yyyy'" + aSep + "'MM'" + aSep + "'dd", System.currentTimeMillis()));
	}

	/** ----
	 * Appends the current time "HH", "MM", "SS" separated by aSep, then '.' and the millis.
	 */
	public static StringBuilder addTimeHHMMSSmmmInSB(StringBuilder aSB, char aSep) {
		return aSB.append(time2StringSepHHMMSSmmm(System.currentTimeMillis(), aSep));
	}

	/** ----
	 * @return aString padded on its right with spaces up to aSize characters
	 */
	public static String alignStringToLeft(String aString, int aSize) {
		// A string already aSize long or longer is returned unchanged and never cut.
		StringBuilder wSB = new StringBuilder(aString);
		while (wSB.length() < aSize) wSB.append(' ');
		return wSB.toString();
	}

	/** ----
	 * @return aString padded on its left with spaces up to aSize characters
	 */
	public static String alignStringToRight(String aString, int aSize) {
		return padLeft(aString, aSize, ' ');
	}

	/** ----
	 * Shows the binary characters of a buffer: a control character becomes ".xHH", the others
	 * stay as they are ({'A', 1, 'B'} gives "A.x01B").
	 */
	public static String binCharInString2Hexa(byte[] aBuffer) {
		// ISO-8859-1 maps each byte to the char of the same value from 0 to 255, so each byte
		// stays one character.
		return binCharInString2Hexa(new String(aBuffer, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	/** ----
	 * Shows the binary characters of a string: a control character becomes ".xHH", the others
	 * stay as they are ("A", char 1, "B" gives "A.x01B").
	 */
	public static String binCharInString2Hexa(String aString) {
		if (aString == null) return null;
		StringBuilder wSB = new StringBuilder(aString.length() * 2);
		for (int wI = 0; wI < aString.length(); wI++) {
			char wChar = aString.charAt(wI);
			// The controls below 0x20, DEL and the range 0x80 to 0x9F are shown in hexadecimal.
			// Those codes fit in a byte, so the cast keeps their value.
			if (wChar < 0x20 || (wChar >= 0x7F && wChar < 0xA0)) {
				wSB.append(".x");
				CBytesFacilities.addByte2HexaInSB(wSB, (byte) wChar);
			} else {
				wSB.append(wChar);
			}
		}
		return wSB.toString();
	}

	/** ----
	 * @see CBytesFacilities#byteBufferBin2Hexa(byte[], int, int)
	 */
	public static String byteBufferBin2Hexa(byte[] aBuffer, int aOffset, int aLen) {
		return CBytesFacilities.byteBufferBin2Hexa(aBuffer, aOffset, aLen);
	}

	/** ----
	 * @return aLen times aChar (' ', 3 gives "   ")
	 */
	public static String buildStringFromChar(char aChar, int aLen) {
		// padLeft of an empty string appends aChar aLen times; a negative aLen gives an empty
		// string.
		return padLeft("", aLen, aChar);
	}

	/** ----
	 * @return the number of aChar in aString (0 if aString is null)
	 */
	public static int countChar(char aChar, String aString) {
		int wNb = 0;
		if (aString != null) {
			for (int wI = 0; wI < aString.length(); wI++) {
				if (aString.charAt(wI) == aChar) wNb++;
			}
		}
		return wNb;
	}

	private static String formatTime(String aPattern, long aTime) {
		// A new SimpleDateFormat is made per call, since that class is not safe to share between
		// threads.
		return new SimpleDateFormat(aPattern).format(new Date(aTime));
	}

	/** ----
	 * @return aHtml with its characters above 127 (ISO-8859 accents...) written as HTML values
	 *         ("é" gives "&#233;")
	 */
	public static String html8859ToHtmlValue(String aHtml) {
		StringBuilder wSB = new StringBuilder(aHtml.length() + 64);
		for (char wChar : aHtml.toCharArray()) {
			// Each char above 127 is written as its decimal code, so 'é' (233) gives "&#233;".
			if (wChar > 127) wSB.append("&#").append((int) wChar).append(';');
			else wSB.append(wChar);
		}
		return wSB.toString();
	}

	/** ----
	 * @return the name of the class without its package ("CCommException")
	 */
	public static String getClasseName(Class<?> aClass) {
		String wName = aClass.getName();
		// With no package, lastIndexOf gives -1 and the whole name is kept; a nested class keeps
		// its "Outer$Inner" form.
		return wName.substring(wName.lastIndexOf('.') + 1);
	}

	/** ----
	 * @return the current time "MM:SS.mmm"
	 */
	public static String getTimeStringMMSSmmm() {
		return time2StringMMSSmmm(System.currentTimeMillis());
	}

	/** ----
	 * @return the current date "AAAAMMJJ"
	 */
	public static String getValueTimeStringAAAAMMJJ() {
		return time2StringAAAAMMJJ(System.currentTimeMillis());
	}

	/** ----
	 * @return the current time "HHMMSSmmm"
	 */
	public static String getValueTimeStringHHMMSSmmm() {
		return formatTime("HHmmssSSS", System.currentTimeMillis());
	}

	private static String padLeft(String aString, int aSize, char aChar) {
		StringBuilder wSB = new StringBuilder(aSize);
		// Nothing is appended when aString is already aSize long or longer, and it is never cut:
		// ("1234", 3, '0') gives "1234".
		for (int wI = aString.length(); wI < aSize; wI++) wSB.append(aChar);
		return wSB.append(aString).toString();
	}

	/** ----
	 * @return aNum padded on its left with '0' up to aSize characters ("7", 3 gives "007")
	 */
	public static String padNum2String(String aNum, int aSize) {
		return padLeft(aNum, aSize, '0');
	}

	/** ----
	 * @return aNum (decimals) cut or padded on its right with '0' to aSize characters ("5", 3
	 *         gives "500")
	 */
	public static String padNum2StringLeft(String aNum, int aSize) {
		// Longer decimals are cut: "12345", 3 gives "123".
		if (aNum.length() >= aSize) return aNum.substring(0, aSize);
		return aNum + buildStringFromChar('0', aSize - aNum.length());
	}

	/** ----
	 * @return the integer part aNum with aSep between each group of three digits ("-1234567", ' '
	 *         gives "-1 234 567")
	 */
	public static String formatNumString(String aNum, char aSep) {
		// A leading sign is skipped, so no separator is put right after it.
		int wStart = (aNum.startsWith("-") || aNum.startsWith("+")) ? 1 : 0;
		StringBuilder wSB = new StringBuilder(aNum);
		// Inserting from the right keeps the earlier indexes valid. "-1234567" has length 8, so a
		// separator goes at 5, then at 2, giving "-1 234 567", and the next index -1 ends the
		// loop. "123" starts at 0, which is not above 0, so nothing is inserted.
		for (int wI = aNum.length() - 3; wI > wStart; wI -= 3) wSB.insert(wI, aSep);
		return wSB.toString();
	}

	/** ----
	 * @return aNum written on at least aSize digits (26, 4 gives "0026")
	 */
	public static String padNumString(long aNum, int aSize) {
		return padNum2String(String.valueOf(aNum), aSize);
	}

	/** ----
	 * @return aString without its leading white spaces and control characters
	 */
	public static String cleanStartOfString(String aString) {
		// Every char up to ' ' (0x20) counts, which covers tab, CR, LF and the other controls.
		int wStart = 0;
		while (wStart < aString.length() && aString.charAt(wStart) <= ' ') wStart++;
		return aString.substring(wStart);
	}

	/** ----
	 * @return the code of each character of aString in hexa on 2 digits ("0D0A" for "\r\n")
	 */
	public static String stringBin2Hexa(String aString) {
		StringBuilder wSB = new StringBuilder(aString.length() * 2);
		// %02X is a minimum width, so a char above 0xFF gives three or four digits.
		for (char wChar : aString.toCharArray()) wSB.append(String.format("%02X", (int) wChar));
		return wSB.toString();
	}

	/** ----
	 * @return the strings of aStrings, aSep between each
	 */
	public static String stringsToString(java.util.Collection<String> aStrings, String aSep) {
		// A null element is written as "null".
		return String.join(aSep, aStrings);
	}

	/** ----
	 * Replaces each "%s" of aFormat by the next argument (String.valueOf); "%%" gives '%'. A "%s"
	 * without argument stays as it is.
	 */
	public static String sprintf(String aFormat, Object... aArgs) {
		StringBuilder wSB = new StringBuilder(aFormat.length() + 64);
		int wArg = 0;
		int wMax = aFormat.length();
		for (int wI = 0; wI < wMax; wI++) {
			char wChar = aFormat.charAt(wI);
			// A '%' that ends the format has no next char and is copied as is.
			if (wChar == '%' && wI + 1 < wMax) {
				char wNext = aFormat.charAt(wI + 1);
				if (wNext == '%') {
					wSB.append('%');
					wI++;
					continue;
				}
				// Other conversions such as "%d" are copied unchanged. A "%s" beyond the
				// arguments, or with a null array, stays "%s", and extra arguments are ignored.
				if (wNext == 's' && aArgs != null && wArg < aArgs.length) {
					// StringBuilder.append(Object) writes String.valueOf, so a null argument gives
					// "null".
					wSB.append(aArgs[wArg++]);
					wI++;
					continue;
				}
			}
			wSB.append(wChar);
		}
		return wSB.toString();
	}

	/** ----
	 * @return aString without its trailing white spaces and control characters
	 */
	public static String stripRightWhiteAndControl(String aString) {
		// Trims by the same rule as cleanStartOfString: every char up to ' ' is removed.
		int wEnd = aString.length();
		while (wEnd > 0 && aString.charAt(wEnd - 1) <= ' ') wEnd--;
		return aString.substring(0, wEnd);
	}

	/** ----
	 * @return aString without its leading and trailing white spaces and control characters
	 */
	public static String stripString(String aString) {
		// String.trim removes every char up to ' ' at both ends, the same set the two methods
		// above use.
		return aString.trim();
	}

	/** ----
	 * @return the date of aTime "AAAAMMJJ" ("20040331")
	 */
	public static String time2StringAAAAMMJJ(long aTime) {
		return formatTime("yyyyMMdd", aTime);
	}

	/** ----
	 * @return the duration aDuration (millis) "JJJ HH:MM:SS.mmm" (days on 3 digits)
	 */
	public static String time2StringJJJHHMMSSmmm(long aDuration) {
		long wSec = aDuration / 1000;
		// Example: 90061001 ms gives wSec 90061, so days 1, hours 25 % 24 = 1, minutes 1501 % 60 =
		// 1, seconds 1 and millis 1, which gives "001 01:01:01.001".
		return sprintf("%s %s:%s:%s.%s", padNumString(wSec / 86400, 3), padNumString((wSec / 3600) % 24, 2),
				padNumString((wSec / 60) % 60, 2), padNumString(wSec % 60, 2), padNumString(aDuration % 1000, 3));
	}

	/** ----
	 * @return the minutes, seconds and millis of aTime "MM:SS.mmm"
	 */
	public static String time2StringMMSSmmm(long aTime) {
		// aTime is read as a moment in time, not a duration, so the minutes and seconds are those
		// of the local clock.
		return formatTime("mm:ss.SSS", aTime);
	}

	/** ----
	 * @return the time of aTime "HH", "MM", "SS" separated by aSep, then '.' and the millis
	 */
	public static String time2StringSepHHMMSSmmm(long aTime, char aSep) {
		return formatTime("HH'" + aSep + "'mm'" + aSep + "'ss.SSS", aTime);
	}

	/** ----
	 * @return the date and time of aTime "AAAA/MM/JJ HH:MM:SS"
	 */
	public static String timeToStringAAAAMMJJHHMMSS(long aTime) {
		return formatTime("yyyy/MM/dd HH:mm:ss", aTime);
	}

	/** ----
	 * @return "Label=[value]..." (see addInStringDescr, without the leading space)
	 */
	public static String toStringDescr(String aLabel, Object... aValues) {
		// substring(1) drops the space that addInStringDescr puts first.
		return addInStringDescr(new StringBuilder(64), aLabel, aValues).substring(1);
	}

	/** ----
	 * @return aNum with a space between each group of three digits ("1 234 567")
	 */
	public static String formatNumString(long aNum) {
		return formatNumString(String.valueOf(aNum), ' ');
	}

	/** ----
	 * @return the time aTime on 14 digits "AAAAMMJJHHMMSS"
	 */
	public static String getDate14(long aTime) {
		return formatTime("yyyyMMddHHmmss", aTime);
	}

	/** ----
	 * @return the current time "HHMMSS"
	 */
	public static String getValueTimeStringHHMMSS() {
		return formatTime("HHmmss", System.currentTimeMillis());
	}

	/** ----
	 * @return the strings of aTable separated by ',' ("FRA,ENG")
	 */
	public static String stringTableToString(String[] aTable) {
		return String.join(",", aTable);
	}

	/** ----
	 * @return aValue with '&', '<' and '>' escaped, to be the text of an HTML textarea
	 */
	public static String stringToTextAreaValue(String aValue) {
		// '&' is escaped first, so the '&' of the "&lt;" and "&gt;" made after it is not escaped
		// again.
		return aValue == null ? "" : aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** ----
	 * @return the time aTime "JJ/MM/AAAA HH:MM:SS"
	 */
	public static String timeToStringJJMMAAAAHHMMSS(long aTime) {
		return formatTime("dd/MM/yyyy HH:mm:ss", aTime);
	}

	/** ----
	 * @return the current date "AAAA/MM/JJ"
	 */
	public static String getTimeStringAAAAMMJJ() {
		return formatTime("yyyy/MM/dd", System.currentTimeMillis());
	}

	/** ----
	 * @return the current time "HH:MM:SS"
	 */
	public static String getTimeStringHHMMSS() {
		return formatTime("HH:mm:ss", System.currentTimeMillis());
	}

	/** ----
	 * @return the current date and time "JJ/MM/AAAA HH:MM:SS"
	 */
	public static String getTimeStringJJMMAAAAHHMMSS() {
		return formatTime("dd/MM/yyyy HH:mm:ss", System.currentTimeMillis());
	}

	/** ----
	 * @return a string holding binary characters, shown as binCharInString2Hexa shows them
	 */
	public static String stringBin2String(String aString) {
		return binCharInString2Hexa(aString);
	}
}
