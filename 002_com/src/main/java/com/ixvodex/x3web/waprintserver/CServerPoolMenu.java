/*
 * Builds the tab menu for the server pool servlet. The constructor adds three tabs, each linking a
 * page number to a label from the web application resources: the pool view, the pool configuration
 * and the shared info page.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CServerPoolMenu extends CMenu {
	private static final long serialVersionUID = 4335591755738343906L;

	static final String ONGLET_POOL_VIEW = "pool.onglet.view";

	static final String ONGLET_POOL_CONFIG = "pool.onglet.config";

	/**
	 * Tabs appear in the order they are added, so the view tab comes first.
	 */
	public CServerPoolMenu() { // Constructor
		super();
		CResources wResources = CWebAppSvc.getWebAppResources();
		
		addItem(CServerPoolContext.PAGE_POOL_VIEW, wResources.getLabel(ONGLET_POOL_VIEW));
		addItem(CServerPoolContext.PAGE_POOL_CONFIG, wResources.getLabel(ONGLET_POOL_CONFIG));
		addItem(CContext.PAGE_INFO, wResources.getLabel("pageinfos.onglet"));
	}

}
