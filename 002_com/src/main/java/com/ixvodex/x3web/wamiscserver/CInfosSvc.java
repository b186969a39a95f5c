/*
 * Information servlet. Its constructor builds the five pages with the misc trace service, and init
 * reads the program and data roots from the install parameters. doGet sends each request to a page
 * through switchPage and shows the servlet container page when no page is asked for.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet of the information pages: the servlet container (20), the JVM (21), the OS variables
 * (22), the files of the install (24) and its parameters (25). Other page ids go to the base
 * service.
 */
public class CInfosSvc extends CServletSvc {

	private static final long serialVersionUID = 1L;

	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	/**
	 * Evaluated once when the class loads, so the title is in the language the resources have at
	 * that moment.
	 */
	static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("infos.svc");
	static final String SVC_URL = "/servlet/InfosSvc";

	/** set from the install parameters by init */
	private String pAppRoot = "???";
	private final CInfosPageFiles pPageFiles;
	private final CInfosPageJvm pPageJvm;
	private final CInfosPageServer pPageServer;
	private final CInfosPageSystem pPageSystem;
	private final CInfosPageX3Web pPageX3Web;
	/**
	 * Shows "???" until init has run.
	 */
	private String pProgramRoot = "???";

	public CInfosSvc() {
		super(SVC_TITLE, new CInfosMenu(), CWebAppSvc.getWebAppResources());
		setVersion(SVC_VERSION);
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
		CMiscTraceSvc wTraceSvc = CMiscTraceSvc.getMiscTraceSvc();
		pPageServer = new CInfosPageServer(this, wTraceSvc, getMenu());
		pPageJvm = new CInfosPageJvm(this, wTraceSvc, getMenu());
		pPageSystem = new CInfosPageSystem(this, wTraceSvc, getMenu());
		pPageFiles = new CInfosPageFiles(this, wTraceSvc, getMenu());
		pPageX3Web = new CInfosPageX3Web(this, wTraceSvc, getMenu());
	}

	@Override
	public void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException, ServletException {
		CInfosContext wContext = new CInfosContext(aRequest);
		int wCurrent = wContext.getCurrent();
		// no page asked: show the servlet container
		if (wCurrent == 0) {
			wCurrent = CInfosContext.PAGE_INFOS_SERVER;
			wContext.setChoice(wCurrent);
		}
		CServletResponse wDocument;
		try {
			// A CServletException from a page becomes an error document instead of escaping doGet.
			wDocument = switchPage(wCurrent, wContext);
		} catch (CServletException e) {
			wDocument = genDocError(wContext, e);
		}
		wDocument.send(aResponse);
	}

	String getAppRoot() {
		return pAppRoot;
	}

	String getProgramRoot() {
		return pProgramRoot;
	}

	@Override
	public void init(ServletConfig aConfig) throws ServletException {
		super.init(aConfig);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
		pProgramRoot = wInstallParams.getProgramRoot();
		// pAppRoot holds the data root, and getAppRoot returns it.
		pAppRoot = wInstallParams.getDataRoot();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {
		// The casts assume a CInfosContext built by doGet; ids not listed here go to the base
		// service.
		switch (aPageId) {
		case CInfosContext.PAGE_INFOS_SERVER:
			return pPageServer.genDoc((CInfosContext) aContext);
		case CInfosContext.PAGE_INFOS_JVM:
			return pPageJvm.genDoc((CInfosContext) aContext);
		case CInfosContext.PAGE_INFOS_SYSTEM:
			return pPageSystem.genDoc((CInfosContext) aContext);
		case CInfosContext.PAGE_INFOS_FILES:
			return pPageFiles.genDoc((CInfosContext) aContext);
		case CInfosContext.PAGE_INFOS_X3WEB:
			return pPageX3Web.genDoc((CInfosContext) aContext);
		default:
			return super.switchPage(aPageId, aContext);
		}
	}
}
