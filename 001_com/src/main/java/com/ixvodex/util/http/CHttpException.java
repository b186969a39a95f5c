/*
 * A CException for http errors, passing a reason code and a message to CException.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CException;

/**
 * Error of an http exchange: 3 the reply is not OK.
 */
public class CHttpException extends CException {

	private static final long serialVersionUID = 1L;

	public CHttpException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}
}
