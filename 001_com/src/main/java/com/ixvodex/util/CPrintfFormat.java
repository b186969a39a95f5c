/*
 * Rewrites a C printf format once in the constructor into a Formatter format, then fills it with
 * String.format at each call.
 */
package com.ixvodex.util;

/**
 * A format of the C printf ("left:%iPX;"): the conversions %i and %u are written as %d, the others
 * as java.util.Formatter does.
 */
public class CPrintfFormat {

	private final String pFormat;

	public CPrintfFormat(String aFormat) {
		// The flags and the width are kept by $1, so "%-5u" becomes "%-5d". "left:%iPX;" becomes
		// "left:%dPX;", which gives "left:12PX;" for 12.
		pFormat = aFormat.replaceAll("%([-+ 0#]*\\d*)[iu]", "%$1d");
	}

	/** @return the format with aArgs in place of its conversions */
	public String sprintf(Object[] aArgs) {
		return String.format(pFormat, aArgs);
	}
}
