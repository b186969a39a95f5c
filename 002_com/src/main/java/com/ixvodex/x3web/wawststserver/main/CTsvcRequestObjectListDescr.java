package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

/**
 * A GETDESCRLIST request with no keys, no XML and no line count.
 */
public class CTsvcRequestObjectListDescr extends CTsvcRequest {

    /**
     * @param aCtx
     * @param aCaller
     * @param aHeaderCtx
     * @param aPublicName
     * @throws Exception
     */
	CTsvcRequestObjectListDescr(CTsvcContext     aCtx, 
            CTsvcCaller       aCaller,
            CTsvcHeaderCtx    aHeaderCtx, 
            String            aPublicName) throws Exception {
		super(aCtx,aCaller,ACTION_GETDESCR_LIST,aHeaderCtx,aPublicName);
	} // CTsvcRequestObjectListDescr()

} // Fin class CTsvcRequestObjectListDescr
