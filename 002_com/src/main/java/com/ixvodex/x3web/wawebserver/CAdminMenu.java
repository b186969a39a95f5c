/*
 * Builds the administration sub-menu: one tab for each administration page number from
 * CAdminContext, plus the information page. Each tab is labelled from the web application
 * resources by its key, and its page number ties it to the page that handles it.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

/**
 * sous menu des fonctionnalités d'administration
 * 
 */
public class CAdminMenu extends CMenu {

	/**
	* Auto generate  serialVersionUID 
	*/
	private static final long serialVersionUID = -8784915904464491743L;

	//-----------------------------------------------------------------------------------------------------
	// Clés des libellés des onglets du sous-menu.
	//-----------------------------------------------------------------------------------------------------
	final static String ONGLET_SESSIONS = "admin.onglet.sessions";
	final static String ONGLET_SESSION = "admin.onglet.session";
	final static String ONGLET_CONFIG = "admin.onglet.config";

	/**
	 * Construit le sous-menu d'administration
	 */
	public CAdminMenu() {
		// Labels are looked up once, at construction, so the tab texts follow the resources in use
		// when the menu is built.
		CResources wResources = CWebAppSvc.getWebAppResources();
		addItem(CAdminContext.PAGE_ADMIN_VIEW, wResources.getLabel(ONGLET_SESSIONS));
		addItem(CAdminContext.PAGE_ADMIN_SESSION, wResources.getLabel(ONGLET_SESSION));
		addItem(CAdminContext.PAGE_ADMIN_CONFIG, wResources.getLabel(ONGLET_CONFIG));
		// onglet de la page d'informations
		addItem(CContext.PAGE_INFO, wResources.getLabel("pageinfos.onglet"));
	}

}
