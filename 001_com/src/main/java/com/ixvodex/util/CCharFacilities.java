package com.ixvodex.util;

/**
 * Character constants.
 */
public class CCharFacilities {

	/** number of bytes of a char in UTF-16BE */
	public final static int LEN_OF_CHAR_UTF16BE = 2;
}
