/*
 * Servlet that serves the connection pool pages. It keeps the last constructed instance as a
 * static singleton and fetches the shared pool from the connection cache service during init.
 * doGet builds a context from the request, defaults to the state page when no page is chosen, and
 * routes through switchPage to the definition or state page object created in the constructor.
 * Errors from a page become an error document, and the request is traced when the trace level
 * allows. Both page objects read the pool back through getSadfsqPool, so it is only available
 * after init has set it.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool;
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

//*********************************************************************************************
public class CConnPoolSvc extends CServletSvc
{
	/** Numero de série */
	private static final long serialVersionUID = 1L;
	public static final String SVC_VERSION     = "X3WebJuliet";
	public static final String SVC_BUILD_DATE  = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM   = "Juliet-2008,01,01-12:00:00";
	/**
	 * Resolved once when the class loads, from the web application's title resources.
	 */
	static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("wsvcpools.svc");
	public static final String SVC_URL         = "/servlet/ConnPoolSvc";

//==================
// Private variables:
//==================

	/** This servlet is a singleton. */
	private static CConnPoolSvc sPoolsSvc;

	// Memory of the single CSadfsqPool.
	private CSadfsqPool         pConnPool;
	
	// The trace service:
	private CConnTraceSvc       pTraceSvc;
	
	private CConnPoolPageDef	pPageDef;
	private CConnPoolPageState  pPageState;
	
//===============
// Public methods:
//===============

	//---------------------------------------------------
	/**Constructor.
	 */
	public CConnPoolSvc()
	{
		// Registering this service's menu with the base class lets the pages built below share it
		// through getMenu.
		super(SVC_TITLE, new CConnPoolMenu(), CWebAppSvc.getWebAppResources());
		
		// memo the instance
		sPoolsSvc = this;

		// The version constant is the name shown, not a number.
		setVersion(SVC_VERSION);
		// The URL is relative and goes up two levels before the virtual path, e.g. with virtual
		// path "/app" it becomes "../../app/servlet/ConnPoolSvc".
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
		
		// Singleton of the trace service
		pTraceSvc = CConnTraceSvc.getConnTraceSvc();
		
		// Pages are created once and reused for every request, so their cached labels persist
		// across requests.
		pPageDef = new CConnPoolPageDef(this, pTraceSvc, getMenu());
		pPageState = new CConnPoolPageState(this, pTraceSvc, getMenu());
	}

	//---------------------------------------------------
	/**Servlet, pool connections destroying service.
	 */
	@Override
	public void destroy()
	{
		super.destroy();
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}

	/** Servlet, service main entry */
	public void doGet (HttpServletRequest     request,
			HttpServletResponse    response)
	throws IOException, ServletException
	{
		// Start time for the duration that is traced at the end of the request.
		long wMemoTime = System.currentTimeMillis();
		CConnPoolContext    wContext = new CConnPoolContext(request);
		CServletResponse    wDocument;
		int wCurrent = wContext.getCurrent();
		// A current page of 0 means none was chosen; the state page becomes the default and is
		// recorded as the choice.
		if(wCurrent == 0)
		{
			wCurrent = CConnPoolContext.PAGE_POOL_STATE;
			wContext.setChoice(wCurrent);
		}

		try
		{
			// switchPage dispatches on the page id; ids it does not handle go to the base class.
			wDocument = switchPage(wCurrent, wContext);
		}
		catch (CServletException e)
		{
			// A page failure still produces a response, so send below always has a document.
			wDocument = genDocError(wContext, e);
		}
		
		// Duration in milliseconds, turned into text for the trace entry.
		String  wDuration = new Long(System.currentTimeMillis() - wMemoTime).toString();
		// The trace entry is built only when level 1 is enabled, to avoid the cost otherwise.
		if (pTraceSvc.traceLevelFilter(1))
		{
			// A trace buffer is borrowed from the trace service and handed back once written.
			CTraceBuffer  wSB=pTraceSvc.popTraceBuffer();
			wSB.appendMethodName("doGet");
			wSB.appendDescr("Current", wCurrent);
			wSB.appendDescr("Duration",new String[]{wDuration});
			wSB.appendDescr("Params",new String[]{request.getQueryString()});
			pTraceSvc.trace(this,1, wSB);
			pTraceSvc.pushTraceBuffer(wSB);
		}
		// The response is sent after tracing, so the traced duration does not include sending
		// time.
		wDocument.send(response);
	}
	

	//---------------------------------------------------
	/**To get a pointer on this servlet.
	 */
	public static CConnPoolSvc getPoolSvc()
	{
		// Returns whichever instance was constructed last, or null before any was constructed.
		return sPoolsSvc;
	}

	//---------------------------------------------------
	/**To get the singleton of the CSadfsqPool
	 */
	public CSadfsqPool getSadfsqPool()
	{
		// Null until initConnPool has succeeded; it stays null if the lookup in initConnPool
		// throws.
		return pConnPool;
	}
	
	
	//---------------------------------------------------
	/**Initialization of this servlet
	@param  config  Configuration of this servlet given by the servlet container.
	*/
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		// The base init must run first, so log and getTitle work for the lines below.
		super.init(config);
		
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try
		{ // get the current installation parameters (singleton)
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			initConnPool(wInstallParams);
		}
		catch(Exception e)
		{
			log(CException.eInString(e));
			// The finally block still logs the end line after this return.
			return;
		}
		finally
		{
			// Runs on success and failure, so the log always shows a closing line for
			// initialisation.
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}

	//---------------------------------------------------
	/**Retrieves the connection pool and logs the installation
	*parameters and the pool entries.
	 @param  aInstallParams  Singleton of the installation parameters.
	*/
	private void initConnPool(CInstallParams aInstallParams)
	{
		try {
			String wLang = aInstallParams.getLanguage();
			log(CStringFacilities.toStringDescr("pool.lang", wLang));
			String wPath = aInstallParams.getAdxConfigPath();
			log(CStringFacilities.toStringDescr("pool.def.path", wPath));
			// The pool is not created here; it is the one held by the connection cache service.
			pConnPool = CConnCacheSvc.getConnCacheSvc().getpSadfsqPool();

			log(CStringFacilities.toStringDescr("pool.entries.nb",
					pConnPool.getNbEntries() ));
			log(CStringFacilities.toStringDescr("pool.entries.names",
					pConnPool.getEntriesIds() ));
		} catch (Exception e) {
			// Errors are only logged, so init goes on and the servlet starts even without a pool.
			log(CException.eInString(e));
		}
	}

	
	//---------------------------------------------------
	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext)
			throws CServletException
	{
		// Only the state and definition pages are handled here; every other id goes to the base
		// class.
		switch (aPageId)
		{
		case CConnPoolContext.PAGE_POOL_STATE	   : 
			return pPageState.genDoc((CConnPoolContext)aContext);
		case CConnPoolContext.PAGE_POOL_DEF	   : 
			return pPageDef.genDoc((CConnPoolContext)aContext);
		}
		return super.switchPage(aPageId, aContext);
	}

}
