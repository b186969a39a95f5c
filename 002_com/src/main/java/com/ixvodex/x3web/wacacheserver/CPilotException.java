/*
 * Exception carrying a numeric cause code for the pilot code. whyToString turns each of the four
 * codes declared here into its name.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CException;

public class CPilotException extends CException{

	private static final long serialVersionUID = -1353025896583678303L;


	/**
	 * /1/ Parametre incorrect
	 */
	public final static int PARAM_WRONG = 1;


	public final static int CANT_INIT = 100;
	public final static int CANT_GET = 101;
	public final static int CANT_READ = 102;

	public CPilotException(int aWhy){
		super(aWhy);
	}


	public CPilotException(int aWhy, String aPrecision){
		super(aWhy,aPrecision);
	}


	@Override
	public String whyToString(int aCause){
		String wStr;

		switch(aCause){
		case PARAM_WRONG:
			wStr="PARAM_WRONG";
			break;
		case CANT_INIT:
			wStr="CANT_INIT";
			break;
		case CANT_GET:
			wStr="CANT_GET";
			break;
		case CANT_READ:
			wStr="CANT_READ";
			break;
		// Codes not declared here go to CException, so the parent's general codes keep their own
		// names.
		default:
			wStr= super.whyToString(aCause);
		}

		return wStr;
	}
}
