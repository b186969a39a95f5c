package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

/**
 * A GETDESCRSPGM request with no keys or XML.
 */
public class CTsvcRequestSpgmDescr extends CTsvcRequest {

    /**
     * @param aCtx
     * @param aCaller
     * @param aHeaderCtx
     * @param aPublicName
     * @throws Exception
     */
	CTsvcRequestSpgmDescr(CTsvcContext     aCtx, 
				   CTsvcCaller     aCaller,
				   CTsvcHeaderCtx    aHeaderCtx, 
				   String        aPublicName) throws Exception {
		super(aCtx,aCaller,ACTION_GETDESCR_SPGM,aHeaderCtx,aPublicName);
	} // CTsvcRequestSpgmDescr()

} // Fin CTsvcRequestSpgmDescr
