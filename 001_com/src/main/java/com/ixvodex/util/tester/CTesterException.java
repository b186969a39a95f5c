/*
 * Signals a console tester error through CException, with a numeric reason code and optionally a
 * message.
 */
package com.ixvodex.util.tester;

import com.ixvodex.util.CException;

/**
 * Error of a console tester.
 */
public class CTesterException extends CException {

	private static final long serialVersionUID = 1L;

	public CTesterException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}

	public CTesterException(int aWhy) {
		super(aWhy);
	}
}
