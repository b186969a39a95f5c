/*
 * Request context for the connection cache servlet. It adds the page ids of the cache list and
 * cache control pages to CContext and can be built either from explicit values or from an HTTP
 * request.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

public class CConnCacheContext extends CContext {
	/*************************************************************************************
	* Page principales
	**************************************************************************************/
	public static final int PAGE_CACHE_LIST = 20;
	public static final int PAGE_CACHE_CONTROL = 21;
	
	/*************************************************************************************
	* contruteurs
	**************************************************************************************/
	public CConnCacheContext(
		boolean aBatch,
		int aCurrent, 
		int aChoice, 
		String aAction) {
		
		super(aBatch, aCurrent, aChoice, aAction);	
	}

	public CConnCacheContext(HttpServletRequest aRequest) {
		super(aRequest);
	}
}
