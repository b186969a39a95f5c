/*
 * Servlet that serves the web-service tester. doGet wraps each request in an SSO-aware tester
 * context, picks the page from the context's current id, and lets that page build the response. It
 * then traces the request and sends the result. The constructor builds one instance of each page
 * and publishes itself in a static field for getTsvcTesterSvc. init then creates the session map
 * and the server that the subprogram page calls. The tracer comes from the trace servlet's static
 * instance, so that servlet must be constructed before this one.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;
import com.ixvodex.x3web.wawststserver.main.CTsvcServer;
import com.ixvodex.x3web.wawststserver.sso.CTsvcTesterContextSso;
import com.ixvodex.x3web.wawststserver.sso.CTsvcTesterPageHeaderSso;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CTsvcTesterSvc extends CServletSvc {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the constructor to the last instance created; null until then.
	 */
	private static CTsvcTesterSvc sTsvcTesterSvc;

	/* --------------------------------------------------------------------------------------------- */
	static public CTsvcTesterSvc getTsvcTesterSvc() {
		return sTsvcTesterSvc;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	/* --------------------------------------------------------------------------------------------- */
	static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("tsvctester.svc");

	public static final String SVC_URL = "/servlet/TsvcTesterSvc";

	/* --------------------------------------------------------------------------------------------- */
	private IFormatedLog pFormatedLog;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcTesterPageHeader pPageHeader;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcTesterPageHeaderSso pPageHeaderSso;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcTesterPageObjectList pPageList;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcTesterPageObjectForm pPageObject;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcTesterPageSpgm pPageSpgm;

	/* --------------------------------------------------------------------------------------------- */
	private ITracer pTracer;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcServer pTsvcServer;

	/* --------------------------------------------------------------------------------------------- */
	private CTsvcSessionsMap pTsvcSessionsMap;

	/* --------------------------------------------------------------------------------------------- */
	static final String LIB_METHOD = "method";

	/* --------------------------------------------------------------------------------------------- */
	static final String LIB_NBPARAM = "NbParams";

	/* --------------------------------------------------------------------------------------------- */
	static final String LIB_HASQUERYSTRING = "hasQueryString";

	/* --------------------------------------------------------------------------------------------- */
	static final String LIB_QUERYSTRING = "QueryString";

	/* --------------------------------------------------------------------------------------------- */
	static final String LIB_CURRENT = "Current";

	/* --------------------------------------------------------------------------------------------- */
	public CTsvcTesterSvc() {
		super(SVC_TITLE, new CTsvcTesterMenu(), CWebAppSvc.getWebAppResources());
		sTsvcTesterSvc = this;
		setVersion(SVC_VERSION);
		// Relative URL built from the web application virtual path: for a virtual path /app it
		// gives ../../app/servlet/TsvcTesterSvc.
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
		// Needs CTsvcTraceSvc to have been constructed first; the tracer is read again in init.
		pTracer = CTsvcTraceSvc.getTsvcTraceSvc().getTracer();
		// Pages are created after the menu exists, and each receives this servlet so it can reach
		// the resources and the server.
		pPageHeaderSso = new CTsvcTesterPageHeaderSso(this, getMenu());
		pPageHeader = new CTsvcTesterPageHeader(this, getMenu());
		pPageSpgm = new CTsvcTesterPageSpgm(this, getMenu());
		pPageList = new CTsvcTesterPageObjectList(this, getMenu());
		pPageObject = new CTsvcTesterPageObjectForm(this, getMenu());
	}

	/* --------------------------------------------------------------------------------------------- */
	public void destroy() {
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/* --------------------------------------------------------------------------------------------- */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException,
			ServletException {
		CServletResponse wDocument;
		long wMemoTime = System.currentTimeMillis();
		// Set before the context reads any parameter so form values are decoded as UTF-8.
		req.setCharacterEncoding("UTF-8");
		CTsvcTesterContext wContext = new CTsvcTesterContextSso(this, req);
		int wCurrent = wContext.getCurrent();
		// Aucune page demandée : page d'en-tête par défaut
		if (wCurrent == 0) {
			wCurrent = CTsvcTesterContext.PAGE_TESTER_HEADER;
			wContext.setChoice(wCurrent);
		}
		try {
			wDocument = switchPage(wCurrent, wContext);
		}
		catch (CServletException e) {
			// A page failure becomes an error document instead of propagating, so a response is
			// still traced and sent.
			wDocument = genDocError(wContext, e);
		}

		// Elapsed milliseconds covering context creation and page generation.
		String wDuration = new Long((System.currentTimeMillis() - wMemoTime)).toString();

		// Traces only when the tracer's level filter accepts level 1; the buffer is taken from the
		// tracer and handed back once used.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wSB = pTracer.popTraceBuffer();
			wSB.appendMethodName("doGet");
			wSB.appendDescr(LIB_METHOD, req.getMethod());
			wSB.appendDescr(LIB_CURRENT, wContext.pageIdToString(wCurrent));
			wSB.appendDescr("Duration", wDuration);
			wSB.appendDescr(LIB_NBPARAM, wContext.getNbParameters());
			boolean wHasQueryString = (req.getQueryString() != null);
			wSB.appendDescr(LIB_HASQUERYSTRING, wHasQueryString);
			if (wHasQueryString)
				wSB.appendDescr(LIB_QUERYSTRING, req.getQueryString());
			pTracer.trace(this, 1, wSB);
			pTracer.pushTraceBuffer(wSB);
		}

		// Sending comes after tracing, so the logged duration excludes writing the response.
		wDocument.send(res);
	}

	/* --------------------------------------------------------------------------------------------- */
	ITracer getTracer() {
		return pTracer;
	}

	/* --------------------------------------------------------------------------------------------- */
	CTsvcSessionsMap getTsvcSessionsMap() {
		return pTsvcSessionsMap;
	}

	/* --------------------------------------------------------------------------------------------- */
	CWebAppResources getWebAppResources() {
		// Relies on the resources given to the superclass in the constructor being a
		// CWebAppResources.
		return (CWebAppResources) super.getResources();
	}

	/* --------------------------------------------------------------------------------------------- */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		// Reassigns the tracer read in the constructor, taking the trace servlet's tracer as it is
		// at init time.
		pTracer = CTsvcTraceSvc.getTsvcTraceSvc().getTracer();
		pFormatedLog = CTsvcLogSvc.getFormatedLog();
		// Any failure, errors included, is only logged: the servlet still starts, but the session
		// map or server may stay null, and getTsvcServer then returns null.
		try {
			pTsvcSessionsMap = CTsvcSessionsMap.newTsvcSessionsMap(pTracer);
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			// The server is built from the install parameters with the same tracer and formatted
			// log.
			pTsvcServer = CTsvcServer.newTsvcServer(pFormatedLog, pTracer, wInstallParams);
			log(CStringFacilities.toStringDescr("TsvcServer", pTsvcServer.toStringDescr()));
		}
		catch (Throwable e) {
			log(CException.eInString(e));
		}
		finally {
			// The end line is logged whether or not setup failed.
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}

	/* --------------------------------------------------------------------------------------------- */
	public CTsvcServer getTsvcServer() {
		return pTsvcServer;
	}

	/* --------------------------------------------------------------------------------------------- */
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {
		switch (aPageId) {
		case CTsvcTesterContext.PAGE_TESTER_HEADER:
			// Both header ids render the SSO header page.
			return pPageHeaderSso.genDoc((CTsvcTesterContext) aContext);
		case CTsvcTesterContext.PAGE_TESTER_SPGM:
			return pPageSpgm.genDoc((CTsvcTesterContext) aContext);
		case CTsvcTesterContext.PAGE_TESTER_LIST:
			return pPageList.genDoc((CTsvcTesterContext) aContext);
		case CTsvcTesterContext.PAGE_TESTER_OBJECT:
			return pPageObject.genDoc((CTsvcTesterContext) aContext);
		case CTsvcTesterContext.PAGE_TESTER_HEADER_SSO:
			return pPageHeaderSso.genDoc((CTsvcTesterContext) aContext);
		}
		// Ids not matched above go to the base servlet.
		return super.switchPage(aPageId, aContext);
	}
	/* --------------------------------------------------------------------------------------------- */
}
