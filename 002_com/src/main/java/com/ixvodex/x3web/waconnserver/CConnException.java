/*
 * Error type for the connection server that adds five reason codes, 100 to 104, on top of
 * CServletException and gives each one a readable name.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3web.servlet.CServletException;

public class CConnException extends CServletException {

	// ---------------------------------------------------------------------

	private static final long serialVersionUID = 2671026433764558086L;

	/**
	 * A value here that equals a superclass code would get this class's name, because this switch
	 * is checked before the superclass mapping.
	 */
	public static final int CANT_GET_STAMP = 100;
	public static final int CANT_PARSE_STAMP = 101;
	public static final int CANT_FIND_ADAPIAPP = 102;
	public static final int BAD_PARAM = 103;
	public static final int BAD_VERSION = 104;

	// ---------------------------------------------------------------------
	// Constructeurs

	public CConnException(int aWhy) {
		super(aWhy);
	}

	public CConnException(int aWhy, String s) {
		super(aWhy, s);
	}

	public CConnException(int aWhy, Throwable e) {
		super(aWhy, e);
	}

	public CConnException(int aWhy, Throwable e, String s) {
		super(aWhy, e, s);
	}

	// ---------------------------------------------------------------------
	// Methodes

	@Override
	public String whyToString(int aWhy) {
		String wString;
		switch (aWhy) {
		case CANT_GET_STAMP:
			wString = "CANT_GET_STAMP";
			break;

		case CANT_PARSE_STAMP:
			wString = "CANT_PARSE_STAMP";
			break;

		case CANT_FIND_ADAPIAPP:
			wString = "CANT_FIND_ADAPIAPP";
			break;

		case BAD_PARAM:
			wString = "BAD_PARAM";
			break;

		case BAD_VERSION:
			wString = "BAD_VERSION";
			break;

		default:
			wString = super.whyToString(aWhy);
			break;
		}

		return wString;
	}

};
