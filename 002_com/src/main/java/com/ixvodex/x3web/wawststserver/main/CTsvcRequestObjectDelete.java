package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import java.util.Properties;

/**
 * A DELETE request given by keys alone. It has no input XML, so hasInputXml() is false.
 */
public class CTsvcRequestObjectDelete extends CTsvcRequest {

    /**
     * @param aCtx
     * @param aCaller
     * @param aHeaderCtx
     * @param aPublicName
     * @param aKeys
     * @throws Exception
     */
	CTsvcRequestObjectDelete(CTsvcContext     aCtx, 
                      CTsvcCaller      aCaller,
                      CTsvcHeaderCtx   aHeaderCtx, 
                      String           aPublicName, 
                      Properties       aKeys) throws Exception {
		super(aCtx,aCaller,ACTION_DELETE,aHeaderCtx,aPublicName,aKeys);
	} // CTsvcRequestObjectDelete()

} // Fin class CTsvcRequestObjectDelete
