/*
 * Servlet that serves the scheduler pages and owns a CSchedulerLauncher. The constructor builds
 * the launcher and the add and view pages that share it, init reads the install roots and starts
 * the launcher, and destroy stops it. A GET builds a CSchedulerContext and picks a page id, using
 * the view page when none is asked. It then sends the document that switchPage returns, or the one
 * from genDocError on any exception. The first instance built is kept in a static field so package
 * code can reach it through getSchedulerSvc, and the scheduler file path is only real once init
 * has set the program root.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

 public class CSchedulerSvc extends CServletSvc
 {
	private static final long serialVersionUID = 7137459900535230579L;

	public static final String SVC_VERSION                   = "X3WebJuliet"       ;
	public static final String SVC_BUILD_DATE                = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM                 = "Juliet-2008,01,01-12:00:00";

	private static final String SVC_TITLE                     =  "SchedulerSvc";
	private static final String SVC_URL                       =  "/servlet/SchedulerSvc";
	/**
	 * Set by the first constructor call only; later instances leave it pointing at the first, and
	 * it stays null until one is built.
	 */
	public static CSchedulerSvc sSchedulerSvc                 = null;

	/**
	 * Built in the constructor but started only in init and stopped in destroy; both pages receive
	 * this same instance.
	 */
	CSchedulerLauncher pLauncher	= null;
	CCacheTraceSvc	 pTraceSvc;

	private CSchedulerPageAdd  pSchedulerPageAdd ;
	private CSchedulerPageView pSchedulerPageView;

	private static final String PATH                          =  "CACHESERVER";
	private static final String FILENAME                      =  "SchedulerSvc.xml";


	/**
	 * Both roots hold the placeholder "???" until init replaces them from the install parameters;
	 * pAppRoot takes the data root.
	 */
	String pAppRoot = "???";
	String pProgramRoot = "???";

	public CSchedulerSvc()
	{
		super(SVC_TITLE,new CSchedulerMenu()) ;
		setVersion(SVC_VERSION);
		setUrl( "../.." + CWebAppSvc.getVirtualPath() + SVC_URL);

		if (sSchedulerSvc == null)
		{
			sSchedulerSvc = this;
		}

		// The launcher must exist before the pages, since both page constructors are handed it.
		pLauncher = new CSchedulerLauncher(this);
		pTraceSvc = CCacheTraceSvc.getCacheTraceSvc();

		pSchedulerPageAdd  = new CSchedulerPageAdd (this, pLauncher, getMenu());
		pSchedulerPageView = new CSchedulerPageView(this, pLauncher, getMenu());
	}

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		// super.init must run first so that log, which goes through the servlet context, works for
		// the lines below.
		super.init(config);
		log(CServletFacilities.buildLigneBegin(SVC_TITLE));

		CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
		// Reading the roots here, before startLauncher, means getSchedulerFilePath returns a real
		// path from now on instead of one under "???".
		pProgramRoot = wInstallParams.getProgramRoot();
		pAppRoot     = wInstallParams.getDataRoot()   ;
		try
		{
			pLauncher.startLauncher();
		}
		catch (Exception e)
		{
			// Any start failure aborts servlet init; only the exception's toString text is carried
			// into the message.
			throw new ServletException("CSchedulerSvc.init : Can't start Launcher ERR=[" + e.toString() + "]");
		}

		log(CServletFacilities.buildLigneEnd(SVC_TITLE));

	}

	@Override	public void destroy()
	{
		super.destroy() ;
		pLauncher.stopLauncher();
	}

	/**
	 * Joins program root, the CACHESERVER folder and the file name with the platform separator: a
	 * root of /opt/app on a Unix system gives /opt/app/CACHESERVER/SchedulerSvc.xml. Before init
	 * the path starts with "???".
	 */
	String getSchedulerFilePath()
	{
		final StringBuilder wSB = new StringBuilder();
		wSB.append(getProgramRoot());
		wSB.append(File.separatorChar);
		wSB.append(PATH);
		wSB.append(File.separatorChar);
		wSB.append(getSchedulerFileName());

		return wSB.toString();
	}

	String getSchedulerFileName()
	{
		return FILENAME;
	}

	String getProgramRoot()
	{
		return pProgramRoot;
	}


	static CSchedulerSvc getSchedulerSvc()
	{
		return sSchedulerSvc;
	}

	/**
	 * Falls back to a fixed text when no instance has been constructed yet, so callers never get
	 * null.
	 */
	static String getSchedulerSvcInfos()
	{
		final CSchedulerSvc wSvc = getSchedulerSvc();
		if (wSvc != null)
		{
			return wSvc.getServletInfo();
		}
		else
		{
			return "No Scheduler Svc avalaible";
		}
	}

	@Override
	public void doGet(final HttpServletRequest  request  ,final HttpServletResponse response)   throws IOException, ServletException
	{
		final CSchedulerContext wContext     = new CSchedulerContext(request);
		int                   wCurrent     = wContext.getCurrent()                        ;
		CServletResponse        wDocument;

		// no page asked : show the scheduler view
		if (wCurrent == 0)
		{
			// The default id is also written back as the context's choice, so the context agrees
			// with the id that switchPage receives.
			wCurrent = CSchedulerContext.PAGE_SCHED_VIEW ;
			wContext.setChoice(wCurrent);
		}

		try
		{
			wDocument = switchPage(wCurrent,wContext) ;
		}
		catch (Exception e)
		{
			// Any exception from page generation, not just CServletException, becomes an error
			// document, so doGet still sends a response.
			wDocument = genDocError(wContext,e) ;
		}

		wDocument.send(response);
	}

	@Override
	public CServletResponse switchPage(final int aPageId,final CContext aContext) throws CServletException
	{
		CServletResponse wDocument;

		switch(aPageId)
		{
			// Both cases cast the context to CSchedulerContext, which holds for calls from doGet;
			// any other id falls through to the base servlet's pages.
			case CSchedulerContext.PAGE_SCHED_ADD  : wDocument = pSchedulerPageAdd .genDoc( (CSchedulerContext) aContext); break;
			case CSchedulerContext.PAGE_SCHED_VIEW : wDocument = pSchedulerPageView.genDoc( (CSchedulerContext) aContext); break;

			default : wDocument =  super.switchPage(aPageId,aContext); break;
		}

		return wDocument;
	}

	/**
	 * Sends a transport ask to TransportSvc, as its launch page does.
	 */
	public void addAsk(String aServer, String aService, String aDossier,String aLanuage, String aType    , String aId) {
		// The type argument becomes the ask's method and the adapi application id is null. A stamp
		// of 0 leaves any stamp parsed from aId in place.
		CTransportSvc.getTransportSvc().addAsk(new CTransportAsk(null, aServer, aService, aDossier, aLanuage, aType, aId, 0));
	}


	public String buildUsage()
	{
		final StringBuilder wStrBuff = new StringBuilder();
		// Sample query with fixed page ids and launch parameters, handed to the base class to
		// build the usage text.
		wStrBuff.append("Batch=no&Current=21&Choice=21&What=Launch&server=x3server.example&service=1802&dossier=X3WEB&language=FRA&method=FILE&stamp=99990101240000");

		return super.buildUsage(wStrBuff.toString());
	}
 }  /* CSchedulerSvc */
