/*
 * Servlet for server administration. The constructor publishes the instance in a static field and
 * builds three page views and a CAdministrator, all sharing one tracer and menu. init reads the
 * install parameters carrying this class's prefix into a CAdminConfig and logs them. doGet builds
 * a CAdminContext from the request, defaults to the view page when none is current, dispatches
 * through switchPage and sends the result, falling back to an error page. The pages reach the
 * administrator, resources and config through this object.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CAdminSvc extends CServletSvc {
	// Style utilisés
	static final String CSS_TERROR = "TError";
	/**
	 * CSS class names written into the generated HTML by this servlet's pages.
	 */
	static final String CSS_TSCELL = "TScell";
	static final String CSS_TSCELLHEADER = "TScellHeader";
	static final String CSS_TSCELLINPUT = "TScellInput";
	static final String CSS_TSCELLINPUTLOCK = "TScellInputLock";
	static final String CSS_TSCELLLINK = "TScellLink";
	static final String CSS_TSCELLVALUE = "TScellValue";
	static final String CSS_TSLINE = "TSline";
	static final String CSS_TSTABLE = "TStable";
	//
	private static CAdminSvc sAdminSvc;
	private static final long serialVersionUID = 1L;
	final static public String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	final static public String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	static final String SVC_FORM_PILOT = "oPilotForm";
	/**
	 * Paths of the scripts and stylesheet, relative to the servlet URL.
	 */
	static final String SVC_JS = "../" + "AllSvc.js";
	static final String SVC_JS_ADMIN = "../" + "AdminSvc.js";
	static final String SVC_STYLE = "../" + "Server.css";
	/**
	 * The title is resolved from the web application resources when the class is initialised.
	 */
	static final String SVC_TITLE = CWebAppSvc.getResource("admin.svc",
														   "title");
	private static final String SVC_URL = "/servlet/AdministratorSvc";
	final static public String SVC_VERSION = "X3WebJuliet";

	/**
	 * @return
	 */
	public static CAdminSvc getAdminSvc() {
		// Returns null until an instance has been constructed, and afterwards the most recently
		// constructed one.
		return sAdminSvc;
	}

	/**
	 * Stays null until init builds it, and stays null if init fails before that point.
	 */
	private CAdminConfig pConfig = null;
	private final CAdministrator pAdministrator;
	private final CAdminPageConfig pAdminPageConfig;
	private final CAdminPageSession pAdminPageDo;
	private final CAdminPageView pAdminPageView;
	private final CX3WebTraceSvc pTraceSvc;

	{
		// The instance initializer runs before the constructor body. With a virtual path "/x3",
		// the URL becomes "../../x3/servlet/AdministratorSvc".
		setVersion(SVC_VERSION);
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
	}

	public CAdminSvc() {
		super(SVC_TITLE,
			  new CAdminMenu(),
			  CWebAppSvc.getWebAppResources());
		// The static reference is published before the pages and the administrator are built.
		sAdminSvc = this;
		pTraceSvc = CX3WebTraceSvc.getX3WebTraceSvc();
		pAdminPageConfig = new CAdminPageConfig(this,
												pTraceSvc,
												getMenu());
		pAdminPageDo = new CAdminPageSession(this,
											 pTraceSvc,
											 getMenu());
		pAdminPageView = new CAdminPageView(this,
											pTraceSvc,
											getMenu());
		// The administrator is created after the page views; CAdminPageView's constructor uses
		// only getResources, not getAdministrator.
		pAdministrator = new CAdministrator(pTraceSvc.getTracer());
		pTraceSvc.getTracer().trace(this,
									1,
									"<constructor>\tEnd");
	}

	/**
	 * @see
	 * com.ixvodex.x3web.servlet.templates.CServletSvc#buildUsage(java.lang.String)
	 */
	public String buildUsage() {
		// The usage text is built from the servlet path alone.
		StringBuilder wSB = new StringBuilder(64);
		wSB.append(SVC_URL);
		wSB.append("");
		return super.buildUsage(wSB.toString());
	}

	@Override
	public void destroy() {
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * Choisit la page à générer selon le choix courant (20 par défaut) et
	 * renvoie une page d'erreur en cas de CServletException.
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */

	public void doGet(HttpServletRequest request,
					  HttpServletResponse response) throws IOException,
														   ServletException {

		CAdminContext wContext = new CAdminContext(request);
		int wCurrent = wContext.getCurrent();
		// A current page of 0 means the request named no page, so it is forced to the session
		// view.
		if (wCurrent == 0) {
			wCurrent = CAdminContext.PAGE_ADMIN_VIEW;
			wContext.setChoice(wCurrent);
		}
		CServletResponse wDocument;
		try {
			wDocument = switchPage(wCurrent,
								   wContext);
		} catch (CServletException e) {
			// Only CServletException is handled here. If generating the error page also fails, the
			// raw exception text is sent in a pre block; any other exception propagates to the
			// container.
			wContext.forceChoice(CContext.PAGE_ERROR);
			try {
				wDocument = genDocError(wContext,
										e);
			} catch (Exception e1) {
				wDocument = new CServletResponse(1,
												 CHtmlDoc.genTag("pre",
																 CException.eInString(e1)));
			}
		}
		wDocument.send(response);
	}

	/**
	 * @see
	 * com.ixvodex.x3web.servlet.templates.CServletSvc#genError(java.lang.String)
	 */
	protected String genError(String aError) {
		StringBuilder wSB = new StringBuilder();
		// The error text is wrapped in a span styled TError.
		wSB.append(CHtmlDoc.genTag("span",
								   CSS_TERROR,
								   aError));
		return wSB.toString();
	}

	/**
	 * @return
	 */
	public CAdministrator getAdministrator() {
		return pAdministrator;
	}

	/**
	 * @return la configuration lue à l'init, null si elle a échoué
	 */

	CAdminConfig getConfig() {
		return pConfig;
	}

	/**
	 * @see
	 * com.ixvodex.x3web.servlet.templates.CServletSvc#getServletInfo()
	 */
	public String getServletInfo() {
		StringBuilder wStrBuff = new StringBuilder();

		wStrBuff.append(getTitle()).
			append(' ').
			append(SVC_VERSION);

		return super.getServletInfo(wStrBuff.toString());
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so that log and getTitle can be used below.
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		//
		try {
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			Properties wConfig = new Properties();
			// The prefix combines the native-server prefix with this class's name; matching
			// install parameters are copied into wConfig.
			String wFullPrefixParam = CInstallParams.
				buildFullPrefixParam(CInstallParams.PREFIX_NATIVESERVER,
									 CStringFacilities.
									 getClasseName(this.getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters",
												wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam,
														 wConfig,
														 false);
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams",
												wConfig.size()));
			pConfig = new CAdminConfig(pTraceSvc,
									   wInstallParams.
									   getProgramRoot(),
									   wConfig);
			//
			log("---" + CAdminConfig.class.getSimpleName() +
				":");
			// The full description is split on newlines so that each entry becomes its own servlet
			// log line.
			StringTokenizer wST1 = new StringTokenizer(pConfig.toStringDescrFull(","),
													   "\n");
			while (wST1.hasMoreTokens()) {
				log(wST1.nextToken());
			}
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath",
												getUrl()));
			// Trace de la config dans le fichier log
			StringBuilder wSB = new StringBuilder();
			wSB.append("START ADMIN SVC\u00ef\u00bf\u00bd");
			wSB.append(pConfig.toStringDescr());
			wSB.append("<br>");
			CStringFacilities.addInStringDescr(wSB,
											   "WebAppPath",
											   getUrl());
			CX3WebLogSvc.getFormatedLog().logLine(this,
												  wSB.toString());
		} catch (Exception e) {
			// The failure goes to the servlet log, the tracer and the formatted log.
			// Initialisation does not fail as a result, so getConfig may return null afterwards.
			logErrOnInit(e);
			pTraceSvc.getTracer().trace(this,
										".init",
										e);
			CX3WebLogSvc.getFormatedLog().logErr(this,
												 "START ADMIN SVC\u00ef\u00bf\u00bd",
												 CException.eInString(e));
		}
		// The closing banner is written whether or not the configuration loaded.
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/**
	 * @param aPageId
	 * @param aContext
	 */
	@Override
	public CServletResponse switchPage(int aPageId,
									   CContext aContext) throws CServletException {
		// Page ids handled by this servlet each go to their own page view; every other id, such as
		// the error page, is left to the superclass.
		switch (aPageId) {
			case CAdminContext.PAGE_ADMIN_VIEW:
				return pAdminPageView.genDoc((CAdminContext) aContext);
			case CAdminContext.PAGE_ADMIN_SESSION:
				return pAdminPageDo.genDoc((CAdminContext) aContext);
			case CAdminContext.PAGE_ADMIN_CONFIG:
				return pAdminPageConfig.genDoc((CAdminContext) aContext);
			default:
				return super.switchPage(aPageId,
										aContext);
		}
	}
}
