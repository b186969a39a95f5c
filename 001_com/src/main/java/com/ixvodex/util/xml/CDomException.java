/*
 * Reports DOM failures through CException: the parser raises CANT_PARSE_XML wrapping the cause,
 * and getAlwaysTextValue raises CANT_GET_NODES for a null node.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

/**
 * Error of the DOM facilities: 20x codes are for XML parsing and node lookup.
 */
public class CDomException extends CException {

	private static final long serialVersionUID = 1L;

	public static final int CANT_PARSE_XML = 201;
	public static final int CANT_GET_NODES = 202;

	public CDomException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}

	public CDomException(int aWhy, Throwable e) {
		super(aWhy, e);
	}
}
