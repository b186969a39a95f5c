/*
 * Gives access to the localized texts of this package. The constructor hands a fixed resource id
 * and the requested language to CResources, and the constants name keys looked up in that
 * resource.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.util.CResources;

/**------------------------------------------------------------
 * Class CX3ImpResources
 *------------------------------------------------------------
 */
public class CX3ImpResources extends CResources
{
	
	/**------------------------------------------------------------
	 * Constantes
	 *------------------------------------------------------------
	 */
	/** resource Id */
	static final String RES_ID 	= "com.ixvodex.x3.comm.client.printsrv.CX3Imp";
	
	/** labels à exploiter */
	static final String LABEL_CLIENT_INFOS 					= "client.infos";
	static final String KEYMESS_ERROR_NOTCONNECTED 			= "error.not.connected";
	
	/**------------------------------------------------------------
	 * Constructeur CX3ImpResources
	 *------------------------------------------------------------
	 */
	CX3ImpResources(String aLang) 
	{
		// aLang is passed on unchanged; how an unknown language is resolved is left to CResources.
		super(RES_ID, aLang);
	}
}
