/*
 * Menu for the scheduler pages: the view entry first, then the add entry, then the shared
 * information page. Each item is keyed by a page number from CSchedulerContext or CContext. The
 * label of the information page comes from the web app resources under "pageinfos.onglet".
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

public class CSchedulerMenu extends CMenu {

	private static final long serialVersionUID = 2353572773327310953L;

	private final static String PAGE_SCHED_ADD = "Add a job";
	private final static String PAGE_SCHED_VIEW = "View the schedulled job(s)";


	public CSchedulerMenu()
	{
		CResources wResources;

		wResources=CWebAppSvc.getWebAppResources();

		addItem(CSchedulerContext.PAGE_SCHED_VIEW,PAGE_SCHED_VIEW);
		addItem(CSchedulerContext.PAGE_SCHED_ADD,PAGE_SCHED_ADD);

		addItem(CContext.PAGE_INFO,wResources.getLabel("pageinfos.onglet"));

	}
}
