/*
 * Builds the tab menu of the information pages. Each addItem call pairs a page id from
 * CInfosContext, or the base CContext about page, with a label fetched by key from the web app's
 * resources. The calls run in a fixed order, install first and about last.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

/**
 * Classe CInfosMenu. Définition du menu de la page d'informations
 */
public class CInfosMenu extends CMenu {

	
	private static final long serialVersionUID = -4421185752839326940L;
	
	
	/**
	 * Resource keys looked up in the web app resources, not display text.
	 */
	private static final String ONGLET_ABOUT         = "pageinfos.onglet";
	private static final String ONGLET_INSTALL       = "infos.onglet.install";
	private static final String ONGLET_INFOS_SERVER  = "infos.onglet.container";
	private static final String ONGLET_INFOS_JVM     = "infos.onglet.jvm";
	private static final String ONGLET_INFOS_SYSTEM  = "infos.onglet.osvar";
	private static final String ONGLET_INFOS_WINMSD  = "infos.onglet.osdiag";
	private static final String ONGLET_INFOS_FILES   = "infos.onglet.files";
	
	
	public CInfosMenu() {
		CResources wResources= CWebAppSvc.getWebAppResources();
		
		addItem(CInfosContext.PAGE_INFOS_X3WEB,     wResources.getLabelNoWrap(ONGLET_INSTALL));
		addItem(CInfosContext.PAGE_INFOS_SERVER,    wResources.getLabelNoWrap(ONGLET_INFOS_SERVER));
		addItem(CInfosContext.PAGE_INFOS_JVM,       wResources.getLabelNoWrap(ONGLET_INFOS_JVM));
		addItem(CInfosContext.PAGE_INFOS_SYSTEM,    wResources.getLabelNoWrap(ONGLET_INFOS_SYSTEM));
		addItem(CInfosContext.PAGE_INFOS_WINMSD,    wResources.getLabelNoWrap(ONGLET_INFOS_WINMSD));
		addItem(CInfosContext.PAGE_INFOS_FILES,     wResources.getLabelNoWrap(ONGLET_INFOS_FILES));
		// The about tab reuses the page id from the base CContext rather than one defined in
		// CInfosContext.
		addItem(CContext.PAGE_INFO,                                  wResources.getLabelNoWrap(ONGLET_ABOUT));
	}
}
