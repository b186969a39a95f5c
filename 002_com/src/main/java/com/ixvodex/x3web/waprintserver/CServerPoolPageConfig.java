/*
 * Renders the page that shows the server pool configuration. genDoc marks this page as current and
 * clears the action. It then either returns a redirect or builds the body: a title, the menu tabs,
 * any error or message from the context, a form carrying the context, a fieldset listing the
 * configuration, and the time taken. The configuration comes from the CServerRequestSvc passed to
 * the constructor.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CServerPoolPageConfig extends CPage {
	private final static String PAGE_TITLE = "pool.config"; // page title tag in the i18n file

	final static String LIB_FLDSET_INSTALL_PARAM = "pool.config.legend"; 
	final static String LIB_NB_PARAMS = "pool.config.nbparams"; 
	final static String LIB_DURATION = "pool.config.duration"; 
	/**
	 * Has two %s slots, a name shown in green and a value shown in blue; for example, a label
	 * "count" with value 3 gives count=[3] in those colours.
	 */
	private final static String FORMAT_DESCR = "<font color=green>%s</font>=[<font color=blue>%s</font>]";

	/**
	 * Wraps the same name and value pattern in a list item, so each configuration entry becomes
	 * one bullet of the list.
	 */
	private final static String FORMAT_LINE = "<li>" + FORMAT_DESCR + "</li>";

	private CResources pResources;

	private CServerRequestSvc pServerPool;

	public CServerPoolPageConfig(CServerPoolSvc aServerPoolSvc, CPrintTraceSvc aTraceSvc, CMenu aMenu, CServerRequestSvc aServerPool) { // Constructor
		super(aServerPoolSvc, aMenu, aServerPoolSvc.getResources().getTitle(PAGE_TITLE));
		pResources = aServerPoolSvc.getResources();
		pServerPool = aServerPool;
	}

	protected CServletResponse genDoc(CContext aContext) throws CServletException {
		// Taken before any work so that the reported duration covers the whole page generation.
		long wStartTime = System.currentTimeMillis();

		aContext.setCurrent(CServerPoolContext.PAGE_POOL_CONFIG);
		// Clears the action so that no action from the request carries over into the form or links
		// of this page.
		aContext.razAction();

		// *** REDIRECT ***
		if (aContext.mustRedirect()) {
			// A redirect returns at once and no HTML body is built.
			return redirect(aContext);
		}
		// *** CLIENT ***
		aContext.setCurrent(CServerPoolContext.PAGE_POOL_CONFIG);

		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));

		wBody.append(genMenu(CServerPoolContext.PAGE_POOL_CONFIG));

		if (aContext.hasError()) {
			wBody.append(genError(aContext.getError()));
		}
		if (aContext.hasMessage()) {
			wBody.append(genMessage(aContext.getMessage()));
		}
			
		StringBuilder wForm = new StringBuilder();
		wForm.append(aContext.toHtml());
		// The form "oPilotForm" posts to this servlet's URL, and its content is the context's own
		// HTML, so the page state travels with the next request.
		wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));
		wBody.append(genInfos());

		// Elapsed milliseconds since wStartTime, shown with a localized label.
		wBody.append(genPageDuration(pResources.getLabel(LIB_DURATION), System.currentTimeMillis()-wStartTime));
		
		return new CServletResponse(getTitle(), genHeader(), wBody.toString());
	}

	private String genInfos() {
		return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_INSTALL_PARAM), genInfosPoolConfig());
	}

	private String genInfosPoolConfig() {
		StringBuilder wSB = new StringBuilder(512);
		// Read on each page generation, so the page shows whatever the shared pool holds at
		// request time.
		CServerPoolConfig wServerPoolConfig = pServerPool.getServerPoolConfig();

		// The paragraph gives the number of configuration entries, using the value of size().
		wSB.append(CHtmlDoc.genParagraph(CStringFacilities.sprintf(FORMAT_DESCR, pResources.getLabel(LIB_NB_PARAMS), String
		        .valueOf(wServerPoolConfig.size()))));
		wSB.append(CHtmlDoc.genUList(wServerPoolConfig.toStringFormated(FORMAT_LINE)));
		return wSB.toString();
	}

}
