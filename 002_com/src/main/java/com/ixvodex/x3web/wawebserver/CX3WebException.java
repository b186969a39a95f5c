/*
 * Servlet exception carrying a numeric reason code, with helpers that sort codes into groups and
 * map them to names. Several constants share a value. 401 is shared by three session codes, 400 by
 * empty-post and unexpected-socket, and 408 by cant-read and read-timeout. A test against one of
 * these constants therefore also matches its twins. whyToString tries the local names first and
 * falls back to the parent's.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.x3web.servlet.CServletException;

class CX3WebException extends CServletException {

	static final int	CANT_FIND_APPLICATION	= 1009;

	static final int	ERR_CONFIG				= 1013;
	static final int	EXCEP_BAD_REQUEST_SYNTAX= 1002;
	static final int	EXCEP_CANT_PARSE		= 21004;
	static final int	EXCEP_CANT_CONVERT_POST	= 21006;
	static final int	EXCEP_CANT_READ_POST	= 408;
	static final int	EXCEP_INVALID_REQUEST	= 1011;
	/**
	 * Shares 401 with EXCEP_MUST_START_SESSION and EXCEP_NO_REQUESTER, so these are
	 * indistinguishable once thrown.
	 */
	static final int	EXCEP_MUST_NEW_SESSION	= 401;
	static final int	EXCEP_MUST_START_SESSION= 401;
	static final int	EXCEP_NO_REQUESTER		= 401;

	static final int	EXCEP_NO_SESSION		= 403;
	static final int	EXCEP_SERVER_LOCKED		= 1000;
	static final int	EXCEP_READ_POST_LENGTH	= 411;
	static final int	EXCEP_POST_ZERO_LENGTH	= 400;
	static final int	EXCEP_READ_POST_TIMEOUT	= EXCEP_CANT_READ_POST;
	
	static final int EXCEP_UNKONWN_ACTION		=	1001;
	static final int		 EXCEP_XML_PREF = 1004;
	static final int	EXCEP_SIMU_500	= 1008;
	static final int UNEXPECTED_SOCKET_ERROR = 400;
	static final int UNEXPECTED_SOCKET_SERVER_ERROR = 500;

	private static final long serialVersionUID = -8895746588083635001L;

	/**
	 * Matching is by value, so 401 always returns "MUST_START_SESSION" and 400 always returns
	 * "UNEXPECTED_SOCKET_ERROR". Codes with no case, such as 500, return null.
	 */
	public static String getWhyInString( int aWhy ) {

		switch (aWhy)
		{
		case EXCEP_BAD_REQUEST_SYNTAX:
			return "BAD_REQUEST_SYNTAX";

		case EXCEP_UNKONWN_ACTION:
			return "UNKONWN_ACTION";

		case ERR_CONFIG:
			return "ERR_CONFIG";

		case EXCEP_CANT_PARSE:
			return "EXCEP_CANT_PARSE";

		case EXCEP_CANT_CONVERT_POST:
			return "EXCEP_CANT_CONVERT_POST";

		case EXCEP_CANT_READ_POST:
			return "CANT_READ_POST";

		case EXCEP_INVALID_REQUEST:
			return "EXCEP_INVALID_REQUEST";

		case EXCEP_MUST_START_SESSION:
			return "MUST_START_SESSION";

		case EXCEP_NO_SESSION:
			return "NO_SESSION";

		case EXCEP_SERVER_LOCKED:
			return "SERVER_LOCKED";

		case EXCEP_READ_POST_LENGTH:
			return "READ_POST_LENGTH";

		case EXCEP_XML_PREF:
			return "EXCEP_XML_PREF";

		case CANT_FIND_APPLICATION:
			return "CANT_FIND_APPLICATION";

		case EXCEP_SIMU_500:
			return "EXCEP_SIMU_500";
			
		case UNEXPECTED_SOCKET_ERROR:
			return "UNEXPECTED_SOCKET_ERROR";
			
		default:
			return null;
		}
	}

	/**
	 * These static checks return false for null or any other Throwable type, because instanceof
	 * fails.
	 */
	static boolean isException20000( Throwable e ) {
		return e instanceof CX3WebException && ((CX3WebException)e).isException20000();
	}

	static boolean isException21000( Throwable e ) {
		return e instanceof CX3WebException && ((CX3WebException)e).isException21000();
	}

	static boolean isExceptionSimu500( Throwable e ) {
		return e instanceof CX3WebException && ((CX3WebException)e).isExceptionSimu500();
	}

	CX3WebException( int aWhy ) {
		super( aWhy );
	}

	CX3WebException( int aWhy, String s ) {
		super( aWhy, s );
	}

	CX3WebException( int aWhy, String s, Throwable e ) {
		// The parent constructor takes the cause before the message, the reverse of this
		// constructor's order.
		super( aWhy, e, s );
	}

	CX3WebException( int aWhy, Throwable e ) {
		super( aWhy, e );
	}

	/**
	 * True for 401, 403 and 500; for example, UNEXPECTED_SOCKET_SERVER_ERROR (500) counts as a
	 * session-group code.
	 */
	boolean isException20000() {

		int wWhy = getWhy();
		if (wWhy == EXCEP_NO_SESSION || wWhy == EXCEP_MUST_START_SESSION || wWhy == EXCEP_NO_REQUESTER || wWhy == EXCEP_MUST_NEW_SESSION) {
			return true;
		}
		if (wWhy == UNEXPECTED_SOCKET_SERVER_ERROR) {
			return true;
		}

		return false;
	}

	boolean isException21000() {

		int wWhy = getWhy();
		// True for 400, 411 and 408; because of the shared value, 400 also covers
		// UNEXPECTED_SOCKET_ERROR.
		if (wWhy == EXCEP_POST_ZERO_LENGTH || wWhy == EXCEP_READ_POST_LENGTH || wWhy == EXCEP_CANT_READ_POST
						|| wWhy == EXCEP_READ_POST_TIMEOUT || wWhy == EXCEP_CANT_READ_POST) {
			return true;
		}

		// Parse and conversion failures (21004, 21006) belong to the same post-reading group.
		if (wWhy == EXCEP_CANT_PARSE || wWhy == EXCEP_CANT_CONVERT_POST) {
			return true;
		}

		return false;
	}

	boolean isExceptionSimu500() {
		return getWhy() == EXCEP_SIMU_500;

	}

	@Override
	public String whyToString( int aWhy ) {
		String wStr = getWhyInString( aWhy );
		if (wStr != null) {
			return wStr;
		}
		return super.whyToString( aWhy );
	}
}
