package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import java.util.Properties;

/**
 * A LIST request. Its criteria go through the same digit-indexed key conversion, and aNbLines is
 * kept as the line count.
 */
public class CTsvcRequestObjectList extends CTsvcRequest {

	/**
	 * @param aCtx
	 * @param aCaller
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aCriterias
	 * @param aNbLines
	 * @throws Exception
	 */
	CTsvcRequestObjectList(CTsvcContext     aCtx, 
            CTsvcCaller      aCaller,
            CTsvcHeaderCtx   aHeaderCtx, 
            String           aPublicName, 
            Properties       aCriterias,
            int              aNbLines) throws Exception {
		super(aCtx,aCaller,ACTION_QUERY,aHeaderCtx,aPublicName,aCriterias,aNbLines);
	} // CTsvcRequestObjectList()

} // Fin class CTsvcRequestObjectList
