/*
 * A servlet that accepts transport asks through addAsk and serves four pages that show and drive
 * its launcher. The constructor publishes the instance in a static field and builds the pages with
 * the cache trace service. init then builds the config and starts a CTransportLauncher, so addAsk
 * works only after init has succeeded. doGet routes the request's page id through switchPage and
 * shows the launcher view when no page is given. destroy kills the jobs before stopping the
 * launcher.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet of the transport of the server files to the cache: it queues the transport asks (of
 * CCacheSvc or of its launch page) in its launcher, which runs them one by one as CTransportJob.
 * Pages: 21 launch, 22 view of the launcher, 23 parameters, 24 settings.
 */
public class CTransportSvc extends CServletSvc {

	private static final long serialVersionUID = 1L;

	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	private static final String SVC_TITLE = "TransportSvc";
	private static final String SVC_URL = "/servlet/TransportSvc";

	/**
	 * Set by the constructor, so it holds the last instance built, even before init has run; its
	 * launcher may still be null.
	 */
	private static CTransportSvc sTransportSvc = null;

	public static CTransportSvc getTransportSvc() {
		return sTransportSvc;
	}

	/**
	 * Null until init succeeds.
	 */
	private CTransportLauncher pLauncher = null;
	private final CTransportPageInfos pPageInfos;
	final CTransportPageLaunch pPageLaunch;
	private final CTransportPageQuery pPageQuery;
	private final CTransportPageSet pPageSet;
	private CTransportConfig pTransportConfig = null;

	public CTransportSvc() {
		super(SVC_TITLE, new CTransportMenu(), CWebAppSvc.getWebAppResources());
		sTransportSvc = this;
		setVersion(SVC_VERSION);
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
		CCacheTraceSvc wTraceSvc = CCacheTraceSvc.getCacheTraceSvc();
		pPageLaunch = new CTransportPageLaunch(this, wTraceSvc, getMenu());
		pPageQuery = new CTransportPageQuery(this, wTraceSvc, getMenu());
		pPageInfos = new CTransportPageInfos(this, wTraceSvc, getMenu());
		pPageSet = new CTransportPageSet(this, wTraceSvc, getMenu());
	}

	/** ----
	 * Queues aAsk: the launcher runs it once the jobs before it are done.
	 */
	public void addAsk(CTransportAsk aAsk) {
		// Throws NullPointerException if init has not built the launcher.
		pLauncher.addAskToSend(aAsk);
	}

	@Override
	public void destroy() {
		super.destroy();
		// The launcher is null when init failed before building it.
		if (pLauncher != null) {
			pLauncher.killAll();
			pLauncher.stopLauncher();
		}
	}

	@Override
	public void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException, ServletException {
		CTransportContext wContext = new CTransportContext(aRequest);
		int wCurrent = wContext.getCurrent();
		// no page asked: show the launcher
		if (wCurrent == 0) {
			// setChoice records in the context the page actually shown.
			wCurrent = CTransportContext.PAGE_TRANS_VIEW;
			wContext.setChoice(wCurrent);
		}
		CServletResponse wDocument;
		try {
			wDocument = switchPage(wCurrent, wContext);
		} catch (CServletException e) {
			// A CServletException from a page is rendered as an error document; other runtime
			// exceptions still propagate.
			wDocument = genDocError(wContext, e);
		}
		wDocument.send(aResponse);
	}

	CTransportLauncher getLauncher() {
		return pLauncher;
	}

	CTransportConfig getTransportConfig() {
		return pTransportConfig;
	}

	/** ----
	 * Reads the parameters "cache.ctransportsvc.*" of the install and the ADAPI client config,
	 * then starts the launcher.
	 */
	@Override
	public void init(ServletConfig aConfig) throws ServletException {
		super.init(aConfig);
		log(CServletFacilities.buildLigneBegin(SVC_TITLE));
		try {
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			Properties wConfig = new Properties();
			// The prefix combines the cache server prefix with this class's name, so only the
			// parameters meant for this service are copied into wConfig.
			String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_CACHESERVER,
					CStringFacilities.getClasseName(getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			// The config is built from the copied parameters, the cache tracer and the program
			// root.
			pTransportConfig = new CTransportConfig(CCacheTraceSvc.getCacheTraceSvc().getTracer(), wInstallParams.getProgramRoot(), wConfig);
			log(CStringFacilities.toStringDescr("Nb parameters", pTransportConfig.size()));
			pLauncher = new CTransportLauncher(pTransportConfig);
			// Started last, once the config it needs exists.
			pLauncher.startLauncher();
		} catch (Exception e) {
			log(CException.eInString(e));
			// Any failure is logged in full and turned into a ServletException, which keeps the
			// container from putting the servlet into service.
			throw new ServletException("CTransportSvc.init : Can't start Launcher ERR=[" + e.toString() + "]");
		}
		log(CServletFacilities.buildLigneEnd(SVC_TITLE));
	}

	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {
		// The casts assume the context was built by doGet as a CTransportContext; unknown ids fall
		// back to the base service.
		switch (aPageId) {
		case CTransportContext.PAGE_TRANS_LAUNCH:
			return pPageLaunch.genDoc((CTransportContext) aContext);
		case CTransportContext.PAGE_TRANS_VIEW:
			return pPageQuery.genDoc((CTransportContext) aContext);
		case CTransportContext.PAGE_TRANS_PARAMS:
			return pPageInfos.genDoc((CTransportContext) aContext);
		case CTransportContext.PAGE_TRANS_SET:
			return pPageSet.genDoc((CTransportContext) aContext);
		default:
			return super.switchPage(aPageId, aContext);
		}
	}
}
