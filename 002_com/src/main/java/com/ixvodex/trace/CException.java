/*
 * Exception type of the trace server package. It adds nothing to the util CException but
 * eToString, an alias of eInString; aWhy and the message are handed to the parent unchanged.
 */
package com.ixvodex.trace;

/** The exceptions of the trace server. */
public class CException extends com.ixvodex.util.CException {

	private static final long serialVersionUID = 1L;

	/** @return the text of the throwable, its causes and its stack */
	public static String eToString(Throwable e) {
		return eInString(e);
	}

	public CException(int aWhy) {
		super(aWhy);
	}

	public CException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}
}
