/*
 * Servlet entry point for the DOM description cache pages. The constructor stores the instance in
 * a static field and builds the menu and the three page objects, which share its resources and
 * trace service. init reads the install parameters and obtains the descriptor manager from the
 * request service; the pages reach it through getWsvcCache. Each GET builds a context from the
 * request, falls back to the list tab on first access, and dispatches on the current page id
 * through switchPage. A CServletException becomes an error document; the request is traced at
 * level 1 and the document is sent.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomManager;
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

public  class CDomManagerSvc extends CServletSvc
{
 /**
  * Holds the most recently constructed instance; null until the constructor runs.
  */
 private static CDomManagerSvc sCacheSvc;
 public static CDomManagerSvc getCacheSvc() 
 {
  return sCacheSvc;
 }

//-----------------------------------------------------
 private static final long serialVersionUID = 1L;
 
 public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
 public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

 /**
  * Name of the service's script file; not referenced elsewhere in this class.
  */
 static String SVC_JS_DOMMANAGER = "DomManagerSvc.js"; 
 
//-----------------------------------------------------
//CONSTANTES
//-----------------------------------------------------
 static final String SVC_TITLE = CWebAppSvc.getResource("wsvccache.svc", "title");
 
 public static final String SVC_URL 	= "/servlet/DomManagerSvc";
 public static final String SVC_VERSION	= "X3WebJuliet";

//-----------------------------------------------------
//VARIABLES PRIVEES
//-----------------------------------------------------
 private final CDomManagerPageCleaner pPageCleaner;
 private final CDomManagerPageList pPageList;
 private final CDomManagerPageViewer pPageViewer;
 
 private ITracer pTracer;
 private final CX3WebTraceSvc pTraceSvc;

//-----------------------------------------------------
//VARIABLES PRIVEES
//-----------------------------------------------------
 private CDescrDomManager pWsvcCache;

//-----------------------------------------------------
//Construction
//-----------------------------------------------------
 public  CDomManagerSvc()
 {
  // The menu is passed to super before the fields are set; the pages read it back through getMenu.
  super(SVC_TITLE,new CDomManagerMenu(), CWebAppSvc.getWebAppResources());
  // The static instance is published before the rest of construction completes.
  sCacheSvc = this;

  setVersion(SVC_VERSION);
  // The servlet URL is the web application's virtual path followed by /servlet/DomManagerSvc; the
  // list page uses it as the base of its refresh URL.
  setUrl(CWebAppSvc.getVirtualPath() + SVC_URL);

  pTraceSvc = CX3WebTraceSvc.getX3WebTraceSvc();
  
  // Each page constructor calls getResources on this, so it depends on super having set up the
  // resources passed above.
  pPageList = new CDomManagerPageList(this, pTraceSvc, getMenu());
  pPageCleaner = new CDomManagerPageCleaner(this, pTraceSvc, getMenu());
  pPageViewer = new CDomManagerPageViewer(this, pTraceSvc, getMenu());

 }
//-----------------------------------------------------
//Libération du service
//-----------------------------------------------------
 public void destroy()
 {
  super.destroy();
  log(CServletFacilities.buildLigneEnd(getTitle()));
 }

//-----------------------------------------------------
//Traitement d'une requête
//-----------------------------------------------------
 public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
 {
  long wMemoTime = System.currentTimeMillis();
  
  CDomManagerContext wContext = new CDomManagerContext(request);
  // The current page comes from the request through the base context and is 0 when no page is yet
  // recorded.
  int wCurrent = wContext.getCurrent();

  //premier accès à la servlet => wCurrent = 0
  if (wCurrent == 0)
   {wCurrent = CDomManagerContext.PAGE_CACHE_LIST; //init
    // First access defaults to the list tab, both for dispatch and as the context's choice.
    wContext.setChoice(wCurrent);
   }

  CServletResponse wDocument;
  // Only CServletException is turned into an error page; other exceptions propagate to the
  // container.
  try
  {wDocument = switchPage(wCurrent, wContext);
  }
  catch (CServletException e)
  {wDocument = genDocError(wContext, e);
  }
  
  // The elapsed milliseconds cover context building and page generation, but not sending.
  String wDuration = new Long(System.currentTimeMillis() - wMemoTime).toString();

  if (pTraceSvc.traceLevelFilter(1))
   {CTraceBuffer wSB = pTraceSvc.popTraceBuffer();
    wSB.appendMethodName("doGet");
    wSB.appendDescr("Current",wCurrent);  //typage
    wSB.appendDescr("Duration",new String[]{wDuration});
    wSB.appendDescr("Params", new String[]{request.getQueryString()});
    pTraceSvc.trace(this ,1,wSB);
    pTraceSvc.pushTraceBuffer(wSB);
   }

  // The document is sent after tracing, so the traced duration does not include writing the
  // response.
  wDocument.send(response);
 }

//-----------------------------------------------------
//Accès au gestionnaire des descriptions de Dom
//-----------------------------------------------------
 CDescrDomManager getWsvcCache()
 {return pWsvcCache;}

//-----------------------------------------------------
//Initialisation de la servlet
//-----------------------------------------------------
 public void init(ServletConfig config) throws ServletException
 { 
  // The base init runs first, so the servlet configuration is in place before logging and
  // parameter reading.
  super.init(config);

  log(CServletFacilities.buildLigneBegin(getTitle()));
  // The tracer must be set before CConfig is built with it.
  pTracer = CX3WebTraceSvc.getX3WebTraceSvc().getTracer();
  try
  {//Récupére les paramètres d'installation
   CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
   
   //init de la config
   CConfig wConfig = new CConfig(pTracer);

   //Calcul le préfixe des paramètres de configuration  
   String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_NATIVESERVER, 
                                                                 CStringFacilities.getClasseName(getClass()));
   // The prefix is built from the native-server prefix and this class's name; parameters carrying
   // it are copied into the config.
   log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));

   //extraire les paramètres préfixés non standards indiqués par le préfixe et on vire le préfixe
   wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
   // Logs how many prefixed parameters were copied into the config.
   log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
   
   // initialisation du cache
   initCache(wInstallParams);
   
  }
  catch(Exception e)
  {log(CException.eInString(e));
  }
  finally
  { 
   // The end line is logged whether or not initialization failed. Errors are only logged, so the
   // cache manager may stay null.
   log(CServletFacilities.buildLigneEnd(getTitle()));
  }
 }
 
//-----------------------------------------------------
//Initialisation de l'accès au cache des descriptions de Dom
//-----------------------------------------------------
 private void initCache(CInstallParams aInstallParams)
 {
  try
  {//langue de base
   // Language and roots are read only to be logged; pWsvcCache is the only state this method sets.
   String wLang = aInstallParams.getLanguage();
   log(CStringFacilities.toStringDescr("lang", wLang));
 
   //Installation distante
   String wProgramRoot = aInstallParams.getProgramRoot();
   log(CStringFacilities.toStringDescr("programroot", wProgramRoot));
   //Installation locale
   String wDataRoot = aInstallParams.getDataRoot();
   log(CStringFacilities.toStringDescr("dataroot", wDataRoot));
   //recupère le proxy sur le cache
   pWsvcCache = CRequestSvc.getRequestSvc().getDescrDomManager();
   log(CStringFacilities.toStringDescr("DescrDomManager", pWsvcCache.toStringDescr()));
  }
  catch(Exception e)
  {log(CException.eInString(e));
  }
 }

//-----------------------------------------------------
//Aiguillage des requètes
//-----------------------------------------------------
 public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException
 {
  // Only the three cache page ids are handled here; any other id, such as PAGE_INFO, goes to the
  // base class.
  switch(aPageId)
  {
   case CDomManagerContext.PAGE_CACHE_LIST		:return pPageList.genDoc((CDomManagerContext)aContext); 
   case CDomManagerContext.PAGE_CACHE_VIEWER    :return pPageViewer.genDoc((CDomManagerContext)aContext);           
   case CDomManagerContext.PAGE_CACHE_CLEANER	:return pPageCleaner.genDoc((CDomManagerContext)aContext);
   default          					:return super.switchPage(aPageId, aContext);
  }
 }
}
