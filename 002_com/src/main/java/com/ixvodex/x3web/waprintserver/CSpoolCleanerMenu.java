/*
 * Builds the spool cleaner tab menu with two tabs, the cleaner view and the shared info page, each
 * labelled through getLabelNoWrap from the web application resources.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CSpoolCleanerMenu extends CMenu {
	private static final long serialVersionUID = 1170895384476150086L;

	private static final String ONGLET_ABOUT = "pageinfos.onglet";

	private static final String ONGLET_VIEW = "cleaner.onglet.view";

	public CSpoolCleanerMenu() { // Constructor
		super();
		CResources wResources = CWebAppSvc.getWebAppResources();
		
		// The cleaner view tab is added first, so it appears before the info tab.
		addItem(CSpoolCleanerContext.PAGE_CLEANER_VIEW, wResources.getLabelNoWrap(ONGLET_VIEW));
				
		addItem(CContext.PAGE_INFO, wResources.getLabelNoWrap(ONGLET_ABOUT));
	}

}
