/*
 * Formats the current clock time or date as text, using a caller-chosen separator.
 */
package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current date and time in text.
 */
public class CXDateTime {

	/** ----
	 * @return the current time "HH:MM:SS" with aSep between the parts
	 */
	public static String time2StrHHMMSS(char aSep) {
		// A new SimpleDateFormat on each call, since that class is not thread-safe. HH is the
		// 24-hour clock: ':' gives e.g. "14:05:09".
		return new SimpleDateFormat("HH" + aSep + "mm" + aSep + "ss").format(new Date());
	}

	/** ----
	 * @return the current date "JJ/MM/AAAA" with aSep between the parts
	 */
	public static String time2StrJJMMAAAA(char aSep) {
		// With '/' this gives e.g. "07/03/2021": day first, then month, then a four-digit year.
		return new SimpleDateFormat("dd" + aSep + "MM" + aSep + "yyyy").format(new Date());
	}
}
