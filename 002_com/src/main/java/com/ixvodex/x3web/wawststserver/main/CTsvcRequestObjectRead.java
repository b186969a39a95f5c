package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import java.util.Properties;

/**
 * A READ request given by keys alone, with no input XML.
 */
public class CTsvcRequestObjectRead extends CTsvcRequest {
	
	/**
	 * @param aCtx
	 * @param aCaller
	 * @param aHeaderCtx
	 * @param aPublicName
	 * @param aKeys
	 * @throws Exception
	 */
	CTsvcRequestObjectRead(CTsvcContext     aCtx, 
				    CTsvcCaller      aCaller,
				    CTsvcHeaderCtx   aHeaderCtx, 
				    String           aPublicName, 
				    Properties       aKeys) throws Exception {
		super(aCtx,aCaller,ACTION_READ,aHeaderCtx,aPublicName,aKeys);
	} // CTsvcRequestObjectRead()
	

} // Fin class CTsvcRequestObjectRead
