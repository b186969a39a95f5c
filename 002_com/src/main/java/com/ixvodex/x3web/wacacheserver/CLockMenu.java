/*
 * Menu for the lock pages with two items, the lock view page id 21 and page id 1 under the about
 * resource key, each labelled from the web application's resources.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CLockMenu extends CMenu {

	private static final long serialVersionUID = 5434330815405611947L;
	
	private static final String ONGLET_ABOUT		= "pageinfos.onglet";
	private static final String ONGLET_LOCK_VIEW	= "lock.onglet.view";
		
	public CLockMenu(){
		super();
		CResources wResources	= CWebAppSvc.getWebAppResources();
		addItem(CLockContext.PAGE_LOCK_VIEW			,wResources.getLabelNoWrap(ONGLET_LOCK_VIEW) );
		// about page
		addItem(1				,wResources.getLabelNoWrap(ONGLET_ABOUT) );
	}

}
