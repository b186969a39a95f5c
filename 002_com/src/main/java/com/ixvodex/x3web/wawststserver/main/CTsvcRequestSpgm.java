package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

/**
 * An EXEC request whose only input is the XML. It has no keys.
 */
public class CTsvcRequestSpgm extends CTsvcRequest {

    /**
     * @param aCtx
     * @param aCaller
     * @param aHeaderCtx
     * @param aPublicName
     * @param aInputSpgmXml
     * @throws Exception
     */
	CTsvcRequestSpgm(CTsvcContext     aCtx, 
                      CTsvcCaller      aCaller,
                      CTsvcHeaderCtx   aHeaderCtx, 
                      String           aPublicName, 
                      String           aInputSpgmXml) throws Exception {
		super(aCtx,aCaller,ACTION_SPGM,aHeaderCtx,aPublicName, aInputSpgmXml);
	} // CTsvcRequestSpgm()

} // Fin class CTsvcRequestSpgm
