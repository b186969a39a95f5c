/*
 * Exception of the file and process helpers, carrying a numeric reason code and a message up to
 * CException.
 */
package com.ixvodex.util;

/**
 * Error of the file and process facilities: 101 can't read, 103 bad image, 104 file too big,
 * 106 bad file type.
 */
public class CFacilitiesException extends CException {

	private static final long serialVersionUID = 1L;

	public CFacilitiesException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}
}
