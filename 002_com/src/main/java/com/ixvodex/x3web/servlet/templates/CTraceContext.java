/*
 * Extends the page context with the id of the selected trace client. The id is read from the
 * tracecliid request parameter and written back as a hidden input by toHtml, so it survives the
 * next submit. Page ids 20 to 23 add the trace pages to those known by CContext.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;

import javax.servlet.http.HttpServletRequest;

/**
	 Context data from a submit by the GUI to a Http format.
	Translated by class CServletSvc for some services.

*/
public class CTraceContext extends CContext {
	/* constants */

	/** Trace query page. */
	public static final int PAGE_TRACE_QUERY = 20;
	/**  host server selection. */
	public static final int PAGE_TRACE_SERVER = 21;
	/**  Proxy connections. */
	public static final int PAGE_TRACE_CONNS = 22;
	/**  Proxy channels. */
	public static final int PAGE_TRACE_CHANELS = 23;

	static final String PARAM_TRACECLI_ID = "tracecliid";
	static final String BTN_SELECT = "SELECT";

	/** methods */

	public CTraceContext(boolean aBatch, int aCurrent, int aChoice, String aAction) {
		// Built without a request, so the trace client id stays null until setCurrentTraceCliId.
		super(aBatch, aCurrent, aChoice, aAction);
	}

	public CTraceContext(HttpServletRequest aRequest) {
		super(aRequest);
		pCurrentTraceCliId = aRequest.getParameter(PARAM_TRACECLI_ID);
	}

	String getCurrentTraceCliId() {
		return pCurrentTraceCliId;
	}

	boolean hasCurrentTraceCliId() {
		// Both null and empty count as no selection.
		return pCurrentTraceCliId != null && pCurrentTraceCliId.length() > 0;
	}

	void setCurrentTraceCliId(String aTraceCliId) {
		pCurrentTraceCliId = aTraceCliId;
	}

	public String toHtml() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toHtml());
		wSB.append(CHtmlDoc.genInputHidden(PARAM_TRACECLI_ID, pCurrentTraceCliId));
		return wSB.toString();
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toStringDescr());
		// The id is added to the description only when it is non-empty.
		if (hasCurrentTraceCliId()) {
			CStringFacilities.addInStringDescr(wSB, PARAM_TRACECLI_ID, getCurrentTraceCliId());
		}
		return wSB.toString();
	}
	
	/* datas */

	/** the id of the traceCli that is the current one. */
	private String pCurrentTraceCliId;
}
