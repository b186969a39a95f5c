package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

/**
 * A GETDESCROBJ request with no keys, no XML and no line count.
 */
public class CTsvcRequestObjectFormDescr extends CTsvcRequest {

    /**
     * @param aCtx
     * @param aCaller
     * @param aHeaderCtx
     * @param aPublicName
     * @throws Exception
     */
	CTsvcRequestObjectFormDescr(CTsvcContext     aCtx, 
                  CTsvcCaller       aCaller,
                  CTsvcHeaderCtx    aHeaderCtx, 
                  String            aPublicName) throws Exception {
		super(aCtx,aCaller,ACTION_GETDESCR_OBJ,aHeaderCtx,aPublicName);
	} // CTsvcRequestObjectFormDescr()

} // Fin class CTsvcRequestObjectFormDescr
