/*
 * Servlet exception carrying the generator-specific reason codes 100, 110 and 120, which
 * whyToString names.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CServletException;

public class CGeneratorSvcException extends CServletException {

	private static final long serialVersionUID = 8838631181004195359L;
	public static final int CANT_INSTANCIATE			= 100;
	public static final int SEQ_ERROR 					= 110;
	public static final int TIMEOUT 					= 120;

	/**
	 * Constructeur 
	 * @param why
	 */
	public CGeneratorSvcException(int why) {
		super( why );
	}  

	/**
	 * Constructeur 
	 * @param why
	 * @param detail
	 */
	public CGeneratorSvcException(int why, String detail) {
		super( why, detail );
	}  

	/**
	 * @param why int
	 * @return String 
	 */
	public String whyToString(int why) {
		// Maps only the three codes declared here to their names and leaves every other code to
		// the superclass, so a new code needs a case here to get its own name.
		switch( why ) { 
		case CANT_INSTANCIATE:
			return "CANT_INSTANCIATE";
		case SEQ_ERROR:
			return "SEQ_ERROR";
		case TIMEOUT:
			return "TIMEOUT";
		default :
			return super.whyToString(why);   
		}
	}

}
