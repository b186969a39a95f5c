/*
 * Builds the trace GUI menu: four trace pages plus the info page, each bound to its page id from
 * CTraceContext or CContext. Labels start as English defaults and are replaced from the resource
 * bundle when one is given.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CResources;

/**
Menu of the trace GUI.
*/
public class CTraceMenu extends CMenu {
	private static final long serialVersionUID = 4049080453505955381L;
	/* Item labels */
	private static String PAGE_TRACE_QUERY = "View state";
	private static String PAGE_TRACE_SERVER = "Trace server host and port";
	private static String PAGE_TRACE_CONNS = "Connection(s)";
	private static String PAGE_TRACE_CHANELS = "Channel(s)";
	/**
	 * The about label stays empty unless resources supply one.
	 */
	private static String PAGE_TRACE_ABOUT = "";

	/**  Methods */

	private void setText(CResources aResources) {
		PAGE_TRACE_QUERY = aResources.getLabel("trace.onglet.view");
		PAGE_TRACE_SERVER = aResources.getLabel("trace.onglet.client");
		PAGE_TRACE_CONNS = aResources.getLabel("trace.onglet.conns");
		PAGE_TRACE_CHANELS = aResources.getLabel("trace.onglet.chanels");
		PAGE_TRACE_ABOUT = aResources.getLabel("pageinfos.onglet");
	}

	public CTraceMenu(final CResources aResources) {
		super();
		// Null resources keep the current labels.
		if (aResources != null) {
			setText(aResources);
		}
		addItem(CTraceContext.PAGE_TRACE_QUERY, PAGE_TRACE_QUERY);
		addItem(CTraceContext.PAGE_TRACE_SERVER, PAGE_TRACE_SERVER);
		addItem(CTraceContext.PAGE_TRACE_CONNS, PAGE_TRACE_CONNS);
		addItem(CTraceContext.PAGE_TRACE_CHANELS, PAGE_TRACE_CHANELS);
		addItem(CContext.PAGE_INFO, PAGE_TRACE_ABOUT);
	}

}
