/*
 * Builds the admin tab menu: four tabs, added in this order, each keyed by a page constant of
 * CAdminContext or CContext and labelled through non-wrapping labels from the web-app resources.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CAdminMenu extends CMenu {

	private static final long serialVersionUID = 2316202576277054918L;
	
	private static final String ONGLET_ABOUT 			= "pageinfos.onglet";
	
	private static final String ONGLET_X3WORLD 			= "admin.onglet.world";
	private static final String ONGLET_X3APPLICATIONS 	= "admin.onglet.apps";
	private static final String ONGLET_X3APPLICATION 	= "admin.onglet.app";
	
	public CAdminMenu() {
		CResources wResources = CWebAppSvc.getWebAppResources();
		addItem(CAdminContext.PAGE_X3APPLICATIONS, wResources.getLabelNoWrap(ONGLET_X3APPLICATIONS));
		addItem(CAdminContext.PAGE_X3APPLICATION,  wResources.getLabelNoWrap(ONGLET_X3APPLICATION));
		addItem(CAdminContext.PAGE_X3WORLD, 	   wResources.getLabelNoWrap(ONGLET_X3WORLD));
		addItem(CContext.PAGE_INFO, wResources.getLabelNoWrap(ONGLET_ABOUT));
	}
}
