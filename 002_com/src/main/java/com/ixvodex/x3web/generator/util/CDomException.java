/*
 * Exception carrying a numeric cause code from the constants below; whyToString turns each of
 * these codes into its label and hands any other code to CException's own mapping.
 */
package com.ixvodex.x3web.generator.util;

import com.ixvodex.util.CException;

public class CDomException extends CException
{
	private static final long serialVersionUID = 4120854339217535793L;
	public static final int CANT_GET = 101;	
	public static final int CANT_PROC_XSL = 102;		
	public static final int URL_EXCEPT = 103;	
	public static final int EXCEPT = 104;	
	public static final int TRANSFORM = 105;	
	public static final int CANT_PARSE_XML = 201;	
	public static final int CANT_GET_NODES = 202;
	/**
	 * aWhy should be one of the constants above so that whyToString can label it.
	 */
	public CDomException( int aWhy ) { super(aWhy); }
	public CDomException( int aWhy, String aMessage ) { super(aWhy,aMessage); }
	public String whyToString( int aCause ) {
		switch( aCause )
		{
			case CANT_PROC_XSL: 	return "CANT_PROC_XSL";
			case CANT_PARSE_XML:	return "CANT_PARSE_XML";
			case CANT_GET_NODES:	return "CANT_GET_NODESL";
			case CANT_GET:			return "CANT_GET";
			case URL_EXCEPT: 		return "URL_EXCEPT";
			case EXCEPT: 			return "EXCEPT";
			case TRANSFORM: 			return "TRANSFORM";
		}
		// Any code not matched above, such as 1, gets the label from the parent's mapping.
		return super.whyToString( aCause );
	}


}
