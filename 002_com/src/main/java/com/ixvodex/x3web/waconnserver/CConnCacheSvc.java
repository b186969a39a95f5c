/*
 * Servlet that manages the connection cache. The constructor stores the instance in a static
 * field, builds the menu and both pages, and takes its tracer from the connection trace servlet.
 * init reads prefixed install parameters into a CCacheSvcConfig, creates the CConnDataServer with
 * that config and registers it as a web service; destroy unregisters the data server and destroys
 * it. doGet builds a context from the request, defaults to the list page, dispatches through
 * switchPage, traces the request and sends the document. The pages reach the data server through
 * getConnDataServer, so they need init to have created it.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool;
import com.ixvodex.x3web.bus.CX3WebServiceRegistrar;
import com.ixvodex.x3web.bus.IX3WebServiceId;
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

/*************************************************************************************
* Servlet de gestion du cache des connexions
**************************************************************************************/
public class CConnCacheSvc extends CServletSvc {
	/*************************************************************************************
	* Propriétés
	**************************************************************************************/
	private static CConnCacheSvc sConnCacheSvc;
	
	/*************************************************************************************
	* SERIAL UID
	*************************************************************************************/
	private static final long serialVersionUID = 1L;

	//Identification de la servlet
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	/**
	 * Resolved when the class is initialised, through the static web-app resources, so those
	 * resources must be available before this class is first used.
	 */
	static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("conncache.svc");	
	public static final String SVC_URL= "/servlet/ConnCacheSvc";	
	public static final String SVC_VERSION = "X3WebJuliet";	

	//Configuration du service
	protected CCacheSvcConfig pCacheSvcConfig;
	
	//Serveur de données des connexions
	private CConnDataServer pConnDataServer;

	//Pages maitre
	private final CConnCachePageControl pPageControl;
	private final CConnCachePageList pPageList;
	/**
	 * Taken from the connection trace servlet in the constructor; CConnTraceSvc.getConnTraceSvc()
	 * must return an instance by then.
	 */
	protected final ITracer pTracer;
	
	/*************************************************************************************
	* get et set
	*************************************************************************************/
	public static CConnCacheSvc getConnCacheSvc() {
		return sConnCacheSvc;
	}
	
	/*************************************************************************************
	* Construction
	*************************************************************************************/
	public CConnCacheSvc() {
		super(SVC_TITLE, new CConnCacheMenu(), CWebAppSvc.getWebAppResources());
		
		// getConnCacheSvc returns the most recently constructed instance, which is set before the
		// pages are built.
		sConnCacheSvc = this;
		
		//Version et virtual path
		setVersion(CConnCacheSvc.SVC_VERSION);
		// The URL is two levels up, followed by the web app's virtual path and SVC_URL.
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
		
		//Construction des pages
		CConnTraceSvc wConnTraceSvc = CConnTraceSvc.getConnTraceSvc();
		// Both pages share the menu that the super constructor received.
		pPageControl = new CConnCachePageControl  (this, wConnTraceSvc, getMenu());
		pPageList = new CConnCachePageList(this, wConnTraceSvc, getMenu());
		
		//Construction d'un tracer
		pTracer = wConnTraceSvc.getTracer();
	}
	
	/*************************************************************************************
	* Destruction de la servlet
	**************************************************************************************/	
	@Override
	public void destroy(){
		log(CServletFacilities.buildLigneBegin(getTitle()));

		try {
			// The service is unregistered only when a data server exists.
			if (hasConnDataServer()){
				IX3WebServiceId wX3WebServiceId = CX3WebServiceRegistrar.getRegistrar().unregisterService(getConnDataServer());				
				log(CStringFacilities.toStringDescr("X3WebService unregistred", wX3WebServiceId.getId()));
			}
			
			// The returned count is the number of clients closed, logged next.
			int wNb = destroyConnDataServer();
			log(CStringFacilities.toStringDescr("NbClient closed", wNb));
			
		} catch (Exception e) {
			log(CException.eInString(e));
		}
		
		super.destroy();
		
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}
	
	int destroyConnDataServer(){
		// Returns the count from the data server's destroy; pConnDataServer must have been set.
		return pConnDataServer.destroy(); 
	}

	/*************************************************************************************
	* Point d'entrée en GET
	**************************************************************************************/
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException{	
			
		CConnCacheContext wContext;
		CServletResponse wDocument;
		long wMemoTime = System.currentTimeMillis();
		 
		//Instanciation du contexte
		wContext = new CConnCacheContext(request) ;
		
		//Récupération du choix de l'utilisateur		
		int wCurrent = wContext.getCurrent();
		// A current page of 0, meaning none is given in the request, defaults to the list page,
		// which is also recorded as the choice.
		if (wCurrent==0){
			wCurrent = CConnCacheContext.PAGE_CACHE_LIST;
			wContext.setChoice(wCurrent);
		}
		
		//Genération du document
		try{
			// A CServletException from a page becomes an error document; other exceptions
			// propagate out of doGet.
			wDocument = switchPage(wCurrent, wContext);
		}catch(CServletException e){
			wDocument = genDocError(wContext, e);
		}
		
		// Elapsed milliseconds for building the context and generating the page, not including
		// sending it.
		String wDuration = new Long(System.currentTimeMillis() - wMemoTime).toString(); 
		
		//Trace de passage
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wSB = pTracer.popTraceBuffer();
			
			wSB.appendMethodName("doGet");
			wSB.appendDescr("Current", wCurrent);			
			wSB.appendDescr("Duration", new String[]{wDuration});
			wSB.appendDescr("Params", new String[]{request.getQueryString()});
			
			pTracer.trace(this, 1, wSB);
			pTracer.pushTraceBuffer(wSB);	
		}
		
		//Envoi de la réponse
		wDocument.send(response);		
	}
	
	/*************************************************************************************
	* accesseurs get et set
	*************************************************************************************/
	public CConnDataServer getConnDataServer() {
		return pConnDataServer;
	}
	
	CSadfsqPool getpSadfsqPool(){
		// Delegates to the data server, so it requires pConnDataServer to be set.
		return pConnDataServer.getpSadfsqPool();
	}
	
	public boolean hasConnDataServer(){
		return pConnDataServer!=null;
	}
	
	boolean hasTracer(){
		return pTracer!=null;
	}
	
	/*************************************************************************************
	* Initialisations de la servlet
	**************************************************************************************/
	@Override
	public void init(ServletConfig config) throws ServletException {	
		super.init(config);
		
		log(CServletFacilities.buildLigneBegin(getTitle()));	

		try{
			log (CStringFacilities.toStringDescr("hasInstallParams", hasTracer()));
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();			
			CCacheSvcConfig wConfig = new CCacheSvcConfig(pTracer);
			
			// The prefix combines PREFIX_CONNSERVER with the runtime class name, so a subclass
			// reads parameters under its own name.
			String wFullPrefixParam = CInstallParams.buildFullPrefixParam(
				CInstallParams.PREFIX_CONNSERVER, 
				CStringFacilities.getClasseName(getClass()));
				
			log (CStringFacilities.toStringDescr("Prefix of parameters",wFullPrefixParam));
			// Copies the install parameters under that prefix into wConfig.
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			log (CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.toStringDescrFull("\n")));
			// Assigned before newCConnDataServer, which reads pCacheSvcConfig; reversing these
			// steps would hand the data server an unset config.
			pCacheSvcConfig = wConfig;
			
			IFormatedLog wLogger = CConnLogSvc.getFormatedLog();
			setConnDataServer(newCConnDataServer(wLogger, wInstallParams));
			
			log (CStringFacilities.toStringDescr("ConnDataServer",getConnDataServer().toStringDescr()));
			
			// The data server is registered as a web service only when it exists.
			if (hasConnDataServer()){
				log(getConnDataServer().toStringDescr());
				IX3WebServiceId wX3WebServiceId = CX3WebServiceRegistrar.getRegistrar().registerService(getConnDataServer());
				log(CStringFacilities.toStringDescr("X3WebService registred", wX3WebServiceId.getId()));				
			}
			
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath",getUrl()));
			
		}catch(Exception e){
			// Any exception is logged and init still finishes without rethrowing, leaving
			// pConnDataServer null if creation failed.
			log(CException.eInString(e));
		}
		
		log(CServletFacilities.buildLigneEnd(getTitle()));
	}
	
	/**
	 * A protected factory that a subclass can override to supply another data server. The cast
	 * requires getResources() to return a CWebAppResources.
	 */
	protected CConnDataServer newCConnDataServer(IFormatedLog wLogger, CInstallParams apram) throws Exception {
		return  new CConnDataServer(pTracer, wLogger, apram, pCacheSvcConfig, (CWebAppResources) getResources());
	}
	
	void setConnDataServer(final CConnDataServer aConnDataServer){
		pConnDataServer = aConnDataServer;
	}
	
	/*************************************************************************************
	* Aiguillage vers la page demandée
	*************************************************************************************/
	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {
		// Only the two cache page ids are handled here, and any other id, such as PAGE_INFO, goes
		// to the parent; aContext is cast to CConnCacheContext, which is what doGet passes.
		switch (aPageId) {
		case CConnCacheContext.PAGE_CACHE_LIST:
			return pPageList.genDoc((CConnCacheContext)aContext);	
		case CConnCacheContext.PAGE_CACHE_CONTROL:
			return pPageControl.genDoc((CConnCacheContext)aContext);			
		default:
			return super.switchPage(aPageId, aContext);
		}
	}
}
