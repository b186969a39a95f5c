package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

/**
 * A CREATE request carrying only input XML. It has no keys, and its line count stays zero.
 */
public class CTsvcRequestObjectCreate extends CTsvcRequest {

	/**
	 * @param aCtx
	 * @param aCaller
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aInputCreateXml
	 * @throws Exception
	 */
	CTsvcRequestObjectCreate(CTsvcContext     aCtx, 
                      CTsvcCaller      aCaller,
                      CTsvcHeaderCtx   aHeaderCtx, 
                      String           aPublicName, 
                      String           aInputCreateXml) throws Exception {
		super(aCtx,aCaller,ACTION_CREATE,aHeaderCtx,aPublicName,aInputCreateXml);
	} // CTsvcRequestObjectCreate()

} // Fin class CTsvcRequestObjectCreate
