package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import java.util.Properties;

/**
 * An object action whose code is passed in, so isObjectActionX() holds only for one-character
 * codes. It takes keys and XML but no line count.
 */
public class CTsvcRequestObjectActionX extends CTsvcRequest {

	/**
	 * @param aCtx
	 * @param aCaller
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aActionCode
	 * @param aKeys
	 * @param aInputXml
	 * @throws Exception
	 */
	CTsvcRequestObjectActionX(CTsvcContext     aCtx, 
				  CTsvcCaller      aCaller,
				  CTsvcHeaderCtx   aHeaderCtx, 
				  String           aPublicName, 
				  String           aActionCode, 
				  Properties       aKeys, 
				  String           aInputXml) throws Exception {
		super(aCtx,aCaller,aActionCode,aHeaderCtx,aPublicName,aKeys,aInputXml);
	} // CTsvcRequestObjectActionX()

} // Fin class CTsvcRequestObjectActionX
