/*
 * Builds the cache servlet's tab menu: three items keyed by page id (cache list, cache control and
 * the generic info page), each labelled with text taken from the web application's resources.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CConnCacheMenu extends CMenu {
	/*************************************************************************************
	* Clef de menu
	*************************************************************************************/
	private static final long serialVersionUID = -4393243535954526111L;

	//Onglets du Menu
	private static final String	ONGLET_LIST 	= "cache.onglet.list";
	private static final String	ONGLET_CLEANER 	= "cache.onglet.control";
	
	/*************************************************************************************
	* Construction des items du menu
	*************************************************************************************/
	public CConnCacheMenu() {
		// Labels come from the application-wide resources fetched through a static call, not from
		// a servlet instance.
		CResources wResources = CWebAppSvc.getWebAppResources();
		
		//Onglets
		addItem(CConnCacheContext.PAGE_CACHE_LIST, 	wResources.getLabelNoWrap(ONGLET_LIST));
		// The control-page tab uses the resource key held in ONGLET_CLEANER.
		addItem(CConnCacheContext.PAGE_CACHE_CONTROL, wResources.getLabelNoWrap(ONGLET_CLEANER));
		// The info page id comes from CContext, and its label key is written inline instead of
		// held in a constant.
		addItem(CContext.PAGE_INFO, 	wResources.getLabelNoWrap("pageinfos.onglet"));
		
	}
}
