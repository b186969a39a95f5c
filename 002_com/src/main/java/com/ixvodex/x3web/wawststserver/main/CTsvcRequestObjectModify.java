package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import java.util.Properties;

/**
 * A MODIFY request carrying both keys and update XML. Its line count stays zero.
 */
public class CTsvcRequestObjectModify extends CTsvcRequest {

    /**
     * @param aCtx
     * @param aCaller
     * @param aHeaderCtx
     * @param aPublicName
     * @param aKeys
     * @param aInputUpdateXml
     * @throws Exception
     */
	CTsvcRequestObjectModify(CTsvcContext     aCtx, 
                      CTsvcCaller      aCaller,
                      CTsvcHeaderCtx   aHeaderCtx, 
                      String           aPublicName, 
                      Properties       aKeys,
                      String           aInputUpdateXml) throws Exception {
		super(aCtx,aCaller,ACTION_MODIFY,aHeaderCtx,aPublicName,aKeys, aInputUpdateXml);
	} // CTsvcRequestObjectModify()

} // Fin class CTsvcRequestObjectModify
