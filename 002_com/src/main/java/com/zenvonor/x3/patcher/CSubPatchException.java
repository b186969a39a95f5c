/*
 * Exception for the patch module. It carries a numeric reason code from 100 to 110 and, at the
 * call sites shown, a message key taken from ESubPatchResult. whyToString maps a code to a
 * readable name for the parent servlet exception.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.x3web.servlet.CServletException;

public class CSubPatchException extends CServletException {

	private static final long serialVersionUID = 5651589703575677127L;
	
	/**
	 * Codes start at 100; any code not matched in whyToString is handed to the parent class.
	 */
	public final static int MAN_FILE_NOTFOUND 			= 100;
	public final static int MAN_VERSION_NOTFOUND 		= 101;
	public final static int MAN_XML_ERROR 				= 102;
	public final static int VERSION_CANT_ZIP 			= 103;
	public final static int INVALIDE_VERSION 			= 104;
	public final static int ENTRY_NOT_FOUND 			= 105;
	public final static int MAN_ENTRY_NOT_FOUND 		= 106;
	public final static int UPLOAD_PUT_FILEERROR 		= 107;
	public final static int UPLOAD_INVALID_CONTENT 		= 108;
	public final static int UPLOAD_FILE_EXIST	 		= 109;
	public final static int ZIP_FILE_NOT_FOUND	 		= 110;

	
	public CSubPatchException(int aWhy)  {
		super(aWhy);
	}

	public CSubPatchException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}

	public CSubPatchException(int aWhy, Throwable aCause)  {
		super(aWhy, aCause);
	}

	public CSubPatchException(int aWhy, Throwable aCause, String aMessage) {
		super(aWhy, aCause, aMessage);
	}
	
	@Override
	public String whyToString(int pWhy) {
		// Only the first four codes get a name here; codes 104 to 110 fall through to
		// super.whyToString.
		switch (pWhy) {
		case CSubPatchException.MAN_FILE_NOTFOUND: 		return "MAN_FILE_NOTFOUND";	
		case CSubPatchException.MAN_VERSION_NOTFOUND: 	return "MAN_VERSION_NOTFOUND";	
		case CSubPatchException.MAN_XML_ERROR: 			return "MAN_XML_ERROR";	
		case CSubPatchException.VERSION_CANT_ZIP: 		return "VERSION_CANT_ZIP";	
		default: return super.whyToString(pWhy);
		}
	}

}
