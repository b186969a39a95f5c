/*
 * Tab menu for the pool servlet with three items in this order: pool state, pool definition and
 * page info, each labelled from the webapp resources without wrapping.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CConnPoolMenu extends CMenu {
	
	// ---------------------------------------------------------------------

	private static final long serialVersionUID = 1374545295214568735L;

	// ---------------------------------------------------------------------
	// Les libellés du menu

	private static final String ONGLET_DEF = "pool.onglet.def";
	private static final String ONGLET_STATE = "pool.onglet.state";
	
	/////////////////////////////////////
	// Methodes

	public CConnPoolMenu() {
		// Item ids are the page constants of CConnPoolContext and CContext, so the order of these
		// addItem calls sets the tab order.
		CResources wResources = CWebAppSvc.getWebAppResources();
		this.addItem(CConnPoolContext.PAGE_POOL_STATE, wResources.getLabelNoWrap ( CConnPoolMenu.ONGLET_STATE));
		this.addItem(CConnPoolContext.PAGE_POOL_DEF, wResources.getLabelNoWrap ( CConnPoolMenu.ONGLET_DEF));
		this.addItem(CContext.PAGE_INFO, wResources.getLabelNoWrap ( "pageinfos.onglet"));
	}
}
