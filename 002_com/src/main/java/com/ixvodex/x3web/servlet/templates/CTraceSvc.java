package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** CTraceSvc, Service Servlet abstrait, utilisation de la bibliothèque Trace.jar<br/>
 * Abstrait, non instanciable<br/>
 * rend de nombreux services, dont une IHM de surveillance<br/> */
abstract public class CTraceSvc extends CServletSvc implements ITracer {

   private static final long serialVersionUID = 1L;

   /** le script d'accompagnement du servlet, Pour ne pas utiliser le SEPARATOR, la déclaration doit se faire sous la forme d'un path relatif
    * S'il est nécessaire de qualifier le fichier utiliser le prefix "../"pour se déplacer dans les pages du site, ne pas utiliser ContextPath*/
   static final String SVC_JS_M = "../TraceSvc.js";

   /** clé de la propriété IP (ou DNS) du server de Trace<br/> */
   protected static final String PARAM_HOST = "trace.server.host"; //$NON-NLS-1$
   /** valeur par defaut de l'IP (ou DNS) du server de Trace<br/> */
   private static final String PARAM_HOST_DEFAULT = "localhost"; //$NON-NLS-1$

   /** clé de la valeur Port du server de trace<br/> */
   protected static final String PARAM_PORT = "trace.server.port"; //$NON-NLS-1$
   /** valeur par defaut du Port du server de trace<br/> */
   private static final String PARAM_PORT_DEFAULT = "1515"; //$NON-NLS-1$

   /** clé de l'indicateur de mise en service du client de Trace<br/> */
   protected static final String PARAM_TSVC_ON = "tracesvc.on"; //$NON-NLS-1$
   /** valeur par defaut de l'indicateur de mise en service du client de Trace<br/> */
   private static final String PARAM_TSVC_ON_DEFAULT = "off"; //$NON-NLS-1$

   /** clé du Nom du Canal du client de Trace<br/> */
   protected static final String PARAM_CANAL_NAME = "tracesvc.canal.name"; //$NON-NLS-1$

   /** clé du Niveau de trace du Canal du client de Trace<br/> */
   protected static final String PARAM_CANAL_LEVEL = "tracesvc.canal.level"; //$NON-NLS-1$
   /** valeur par defaut du niveau de trace du Canal du client de Trace<br/> */
   private static final String PARAM_CANAL_LEVEL_DEFAULT = "9"; //$NON-NLS-1$

   /** clé de l'ouverture du Canal du client de Trace<br/> */
   protected static final String PARAM_CANAL_ON = "tracesvc.canal.on"; //$NON-NLS-1$
   /** valeur par defaut l'ouverture du Canal du client de Trace<br/> */
   private static final String PARAM_CANAL_ON_DEFAULT = "off"; //$NON-NLS-1$

   /** Libellé : texte de description du ServletInfo : getServletInfo()<br/> */
   private static final String LIB_SVC_ABOUT = "trace.svc.about";//$NON-NLS-1$

   /** le nom du CTraceCli par logique appli<br/> */
   private String pClientName;

   /** trace.host<br/> */
   private String pHost;

   /** trace.port<br/> */
   private int pPortNum;

   /** le CTraceCli du service par défaut<br/>
    * à null si erreur d'initialisation<br/> */
   private CTraceCli pTraceCli = null;

   /** le CTraceCli Canal du service par défaut<br/> */
   private CTraceCliChanel pTraceChanel = null;

   /** la liste de toutes les Tracecli associées au servlet<br/> */
   private ArrayList<CTraceCli> pTraceClis = new ArrayList<>();

   /** la page de contrôle du Server solution<br/> */
   private CTracePagePilotServer pPagePilotServer;
   /** la page de contrôle des Connexions du Client<br/> */
   private CTracePagePilotConns pPagePilotConns;
   /** la page de contrôle des Canaux du Connexion<br/> */
   private CTracePagePilotChanels pPagePilotChanels;
   /** la page de recherche dans le Server<br/> */
   private CTracePageQuery pPageQuery;

   /** Constructeur par défaut du Servlet Service, sans utilisation du fichier .properties<br/>
    * @param aTitle le titre du module<br/>
    * @param aClientName le nom du client de connexion<br/> */
   public CTraceSvc(String aTitle, String aClientName) {
      // Without resources the menu and pages get a null CResources.
      this(aTitle, aClientName, null);
   }

   /** Constructeur prévu pour l'utilisation du fichier .properties<br/>
    * @param aTitle le titre du module<br/>
    * @param aClientName le nom du client de connexion<br/>
    * @param aResources les descriptions en langue, peut être null<br/> */
   public CTraceSvc(String aTitle, String aClientName, CResources aResources) {
      // The menu must exist before the page objects are built, because each page is given
      // getMenu().
      super(aTitle, new CTraceMenu(aResources), aResources);

      pClientName = aClientName;

      pPagePilotServer = new CTracePagePilotServer(this, getMenu());
      pPagePilotConns = new CTracePagePilotConns(this, getMenu());
      pPagePilotChanels = new CTracePagePilotChanels(this, getMenu());
      pPageQuery = new CTracePageQuery(this, getMenu());
   }

   /** en particulier pour des clé de session différentes<br/> */
   public boolean addTraceCli(CTraceCli aTraceCli) {
      // ArrayList accepts duplicates, so a client added twice has destroyAllChanels called twice
      // by destroyAllTraceClis.
      return pTraceClis.add(aTraceCli);
   }

   /** il faut ici detruire les autres clients créés dans ce service<br/>
    * ne doit pas générer d'exception<br/> */
   @Override
   public void destroy() {
      // Parent teardown runs first. The references are nulled last so hasDefaultTraceCli() is
      // false from then on and every trace call becomes a no-op.
      super.destroy();
      destroyAllTraceClis();
      pTraceChanel = null; // définitivement
      pTraceCli = null; // définitivement
   }

   /** pour tous les CTraceCli, avec tous ses CTraceChanels<br/>
    * ne doit pas générer d'exception<br/> */
   void destroyAllTraceClis() {
      // The default client is in this list after initTraceSvc succeeds, so it is destroyed here
      // along with the extra clients.
      Iterator<CTraceCli> wIterator = pTraceClis.iterator();
      while (wIterator.hasNext()) {
         CTraceCli wTraceCli = wIterator.next();
         destroyOneTraceCli(wTraceCli);
      }
      // Cleared only after every client has been visited, so the loop never changes the list it
      // iterates.
      pTraceClis.clear();
   }

   /** ne doit pas générer d'exception<br/>
    * @param aTraceCli le CTraceCli à  détruire avec tous ses CTraceChanels<br/> */
   void destroyOneTraceCli(CTraceCli aTraceCli) {
      aTraceCli.destroyAllChanels();
   }

   /** récupère le HTML du menu du service : le titre du service.<br/>
    * @return String */
   @Override
   public String genPageMenuContent() {
      return CHtmlDoc.genTitle(getTitle(), 2);
   }

   /** @return la description du service, en langue si les ressources existent */
   @Override
   public String getServletInfo() {
      String wS = null;
      if (hasResources()) {
         wS = getResources().getLabel(LIB_SVC_ABOUT);
      } else {
         wS = "This service can dynamicly open trace connection(s) and/or trace channel(s)."; //$NON-NLS-1$
      }
      return super.getServletInfo(wS);
   }

   @Override
   public int getLevel() {
      // 0 is returned whenever the default client or its channel is missing.
      return hasDefaultTraceCli() ? pTraceCli.getLevel() : 0;
   }

   @Override
   public CTraceCli getTraceCli() {
      // Null until initTraceSvc has created the client, and after destroy().
      return pTraceCli;
   }

   /** @return true si le CTraceCli par défaut existe */
   @Override
   public boolean hasTraceCli() {
      return pTraceCli != null;
   }

   /* ITracer : abstract implementation : 
    * done with (hasDefaultTraceCli()) test + call on pTraceChanel
    **/

   /** @return this */
   public ITracer getTracer() {
      return this;
   }

   /** Retourne le CTraceCli dont l'id (clientName) est identique à celle demandé ou le CTraceCli par défaut s'il n'existe pas en mode dégradé.<br/>
    * @param aId id (clientName) du CTraceCli demandé
    * @return l'instance du CTraceCli dont l'Id (clientName) est demandé ou celle par défaut<br/> */
   public CTraceCli getTraceCli(String aId) {
      // Recherche dans les liens existants plus anciens.
      Iterator<CTraceCli> wIterator = pTraceClis.iterator();
      // This is a linear search by client name; the first match wins.
      while (wIterator.hasNext()) {
         CTraceCli wTraceCli = wIterator.next();
         if (wTraceCli.getClientName().equals(aId)) { return wTraceCli; }
      }

      // An unknown id falls back to the default client, which may itself be null.
      return pTraceCli;
   }

   /** For subclass implementation.<br/>
    * @param aTraceCliId la clé (clientName) du couple CTraceCli<br/> */
   protected void doAfterOpenTraceCli(String aTraceCliId) {
      // nothing to do, for subclass implementation
   }

   /** For subclass implementation.<br/>
    * @param aTraceCliId la clé (clientName) du couple CTraceCli<br/> */
   protected void doAfterCloseTraceCli(String aTraceCliId) {
      // nothing to do, for subclass implementation
   }

   ArrayList<CTraceCli> getTraceClis() {
      // This is the live list, not a copy, so callers that change it change this servlet's
      // clients.
      return pTraceClis;
   }

   /** la wTraceCli existe et a son wTraceChanel aussi<br/>
    * @return true sur une trace avec canal ouvert et éventuellement on<br/> */
   public boolean hasDefaultTraceCli() {
      // Both are needed: if newChanel throws, pTraceCli is set but pTraceChanel stays null, so
      // this is false while hasTraceCli() is true.
      return pTraceCli != null && pTraceChanel != null;
   }

   /** Récupère les paramètres d'initialisation du client de Trace<br/> */
   @Override
   public void init(ServletConfig config) throws ServletException {
      super.init(config);

      // Parameters are collected only when the servlet has at least one init parameter.
      if (config.getInitParameterNames().hasMoreElements()) {
         Properties wParams = new Properties();

         recupInitParam(PARAM_HOST, config, wParams);
         recupInitParam(PARAM_PORT, config, wParams);
         recupInitParam(PARAM_TSVC_ON, config, wParams);
         recupInitParam(PARAM_CANAL_NAME, config, wParams);
         recupInitParam(PARAM_CANAL_LEVEL, config, wParams);
         recupInitParam(PARAM_CANAL_ON, config, wParams);
      }
   }

   /** appelé par init(ServletConfig)<br/>
    * @param aKey la clé<br/> */
   private void recupInitParam(String aKey, ServletConfig config, Properties aParams) {
      aParams.put(aKey, config.getInitParameter(aKey));
   }

   /** création du CTraceCli et du canal par défaut
    * @param aParams une collection de paramètres<br/> */
   protected void initTraceSvc(Properties aParams) {
      // Any failure in steps 1 to 9 is logged, not thrown. Trace fields set before the failure
      // keep their values; later ones stay null.
      try {
         log(CServletFacilities.buildLigneBegin(getTitle()));
         // step 1: Tracecli host
         pHost = aParams.getProperty(PARAM_HOST);
         if (pHost == null) {
            pHost = PARAM_HOST_DEFAULT;
         }

         // step 2: trace.port => pPortNum
         String wS = aParams.getProperty(PARAM_PORT);
         // Without a port, the default "1515" gives pPortNum 1515. A value such as "15x5" ends the
         // whole setup before any client exists.
         if (wS == null) {
            wS = PARAM_PORT_DEFAULT;
         }
         try {
            pPortNum = Integer.parseInt(wS);
         } catch (Exception e) {
            throw new Exception("ERROR: TraceCli PortNum not numeric:[" + wS + "]"); //$NON-NLS-1$//$NON-NLS-2$
         }

         // step 3: tracesvc.on
         wS = aParams.getProperty(PARAM_TSVC_ON);
         if (wS == null) {
            wS = PARAM_TSVC_ON_DEFAULT;
         }
         // Only "on", in any case, enables the service; "yes" or "1" leave it off.
         boolean wTraceServiceOn = (wS.equalsIgnoreCase("on"));

         // step 4: Tracecli canal
         String wCanalName = aParams.getProperty(PARAM_CANAL_NAME);
         if (wCanalName == null) {
            // By default the channel takes the client's name.
            wCanalName = pClientName;
         }

         // step 5: tracesvc.canal.level
         wS = aParams.getProperty(PARAM_CANAL_LEVEL);
         if (wS == null) {
            wS = PARAM_CANAL_LEVEL_DEFAULT;
         }
         // This start value is always overwritten by the parse or lost to the exception.
         int wLevel = 9; // défaut plutot grand
         try {
            wLevel = Integer.parseInt(wS);
         } catch (Exception e) {
            throw new Exception("ERROR: Trace Channel Level not numeric:[" + wS + "]"); //$NON-NLS-1$//$NON-NLS-2$
         }

         // step 6: tracesvc.canal.on
         wS = aParams.getProperty(PARAM_CANAL_ON);
         if (wS == null) {
            wS = PARAM_CANAL_ON_DEFAULT;
         }
         boolean wCanalOn = (wS.equalsIgnoreCase("on"));

         // step 7: Impression des paramètres
         log("---TraceConfig:"); //$NON-NLS-1$
         StringBuilder wSB = new StringBuilder(256);
         CStringFacilities.addInStringDescr(wSB, PARAM_HOST, pHost);
         CStringFacilities.addInStringDescr(wSB, PARAM_PORT, pPortNum);
         CStringFacilities.addInStringDescr(wSB, PARAM_TSVC_ON, wTraceServiceOn);
         CStringFacilities.addInStringDescr(wSB, PARAM_CANAL_NAME, wCanalName);
         CStringFacilities.addInStringDescr(wSB, PARAM_CANAL_LEVEL, wLevel);
         CStringFacilities.addInStringDescr(wSB, PARAM_CANAL_ON, wCanalOn);
         log(wSB.toString());
         // step 8 : TraceClient creation
         pTraceCli = newTraceCli(pClientName, wTraceServiceOn, pHost, pPortNum, wLevel);
         pTraceChanel = pTraceCli.newChanel(wCanalOn, wCanalName, wLevel);
         // Registration comes last, so only a client whose channel was created gets destroyed by
         // destroyAllTraceClis.
         addTraceCli(pTraceCli);

         // step 9: Impression du Trace Client
         log("---TraceClient:"); //$NON-NLS-1$
         log(pTraceCli.toStringDescrFull());

      } catch (Exception e) {
         log(CException.eInString(e));
      } finally {
         log(CServletFacilities.buildLigneEnd(getTitle()));
      }
   }

   protected CTraceCli newTraceCli(String aClientName, boolean aTraceServiceOn, String aHost, int apPortNum, int aLevel) {
      // Subclasses override this to supply their own CTraceCli.
      return new CTraceCli(aClientName, aTraceServiceOn, aHost, apPortNum, aLevel);
   }

   protected String getClientName() {
      return pClientName;
   }

   /* GET method
    * ----------
    */

   /** le process de traitement du doGet<br/>
    * cf switchPage<br/>
    * @param request
    * @param response
    * @throws IOException
    * @throws ServletException */
   @Override
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      long wMemoTime = System.currentTimeMillis();

      /* initialisation et récupération du contexte */
      CTraceContext wContext = new CTraceContext(request);
      int wCurrent = wContext.getCurrent();

      // 0 means the panel has just been loaded. It opens on page 20, the query page, for this
      // servlet's own client.
      if (wCurrent == 0) {
         // Si 0, c'est qu'on vient juste de charger le panel
         wCurrent = CTraceContext.PAGE_TRACE_QUERY;
         wContext.setChoice(wCurrent);
         wContext.setCurrentTraceCliId(pClientName);
      }

      CServletResponse wDocument;

      try {
         wDocument = switchPage(wCurrent, wContext);
      } catch (CServletException e) {
         // A page that fails still produces a response, an error document, so send() below always
         // has a document.
         wDocument = genDocError(wContext, e);
      }

      /* result serving */
      String wDuration = (new Long(System.currentTimeMillis() - wMemoTime)).toString();
      StringBuilder wSB = new StringBuilder(128).append(".doGet\t"); //$NON-NLS-1$
      CStringFacilities.addInStringDescr(wSB, "Current", wCurrent);//$NON-NLS-1$
      CStringFacilities.addInStringDescr(wSB, "Duration", wDuration);//$NON-NLS-1$
      CStringFacilities.addInStringDescr(wSB, "Params", request.getQueryString());
      // The timing line is traced at level 1, the same level that isTraceCallsOn tests.
      trace(this, 1, wSB);
      wDocument.send(response);
   }

   public boolean removeTraceCli(CTraceCli aTraceCli) {
      // Only the first occurrence is removed. The client is not destroyed here.
      return pTraceClis.remove(aTraceCli);
   }

   @Override
   /** Redirige vers la bonne pages générée.
    * Le choix ou sélection de la page à générer est décidé <br/>
    * par la valeur current du contexte<br/>
    * - 20 : la page de recherche<br/>
    * - 21 : la page de contrôle du Server<br/>
    * - 22 : la page de contrôle des Connexions<br/>
    * - 23 : la page de contrôle des Canaux<br/>
    * @param aPageId le pageID<br/>
    * @param aContext le contexte<br/>
    * @throws CServletException si pas de génération d'un document
    * @return le document : CServletResponse lorsqu'il est généré<br/> */
   public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException {
      // Ids 20 to 23 are served here and the rest go to the parent. The casts require the context
      // built by doGet, a CTraceContext.
      switch (aPageId) {
         case CTraceContext.PAGE_TRACE_QUERY:
            return pPageQuery.genDoc((CTraceContext) aContext);

         case CTraceContext.PAGE_TRACE_SERVER:
            return pPagePilotServer.genDoc((CTraceContext) aContext);

         case CTraceContext.PAGE_TRACE_CONNS:
            return pPagePilotConns.genDoc((CTraceContext) aContext);

         case CTraceContext.PAGE_TRACE_CHANELS:
            return pPagePilotChanels.genDoc((CTraceContext) aContext);

         default:
            // fait appel au switchPage de CServletSvc
            return super.switchPage(aPageId, aContext);
      }
   }

   /* methodes supplémentaires */

   /** se sert du hasDefaultTraceCli()<br/>
    * pour évité le NPE<br/>
    * @param aObj
    * @param aS
    * @param e : Throwable                     <br/> */
   @Override
   public synchronized void trace(Object aObj, String aS, Throwable e) {
      // The trace methods all do nothing when the default client or channel is missing, so callers
      // never need a null check.
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aS, e);
      }
   }

   @Override
   public synchronized void trace(Object aObj, StringBuilder aSB, Throwable e) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aSB, e);
      }
   }

   /** rarement utilisé<br/>
    * @param aObj
    * @param aTB : CTraceBuffer
    * @param e : Throwable                     <br/> */
   @Override
   public synchronized void trace(Object aObj, CTraceBuffer aTB, Throwable e) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aTB, e);
      }
   }

   /** rarement utilisé<br/>
    * @param aObj
    * @param e : Throwable                     <br/> */
   @Override
   public synchronized void trace(Object aObj, Throwable e) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, e);
      }
   }

   /** rarement utilisé<br/>
    * @param aObj
    * @param aLevel le niveau de la demande<br/>
    * @param aS le texte à tracer<br/> */
   @Override
   public synchronized void trace(Object aObj, int aLevel, String aS) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aLevel, aS);
      }
   }

   /** utilisé pour (isTraceParametersOn)<br/>
    * @param aObj
    * @param aLevel le niveau de la demande<br/>
    * @param aSB StringBuilder préconstruit<br/> */
   @Override
   public synchronized void trace(Object aObj, int aLevel, StringBuilder aSB) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aLevel, aSB);
      }
   }

   /*
    * methodes du fil de l'eau
    * ------------------------
    */
   /** utilisé pour (isTraceBufferOn)<br/>
    * @param aObj
    * @param aLevel le niveau de la demande<br/>
    * @param  aST : CTraceBuffer                     <br/> */
   @Override
   public void trace(Object aObj, int aLevel, CTraceBuffer aST) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aLevel, aST);
      }
   }

   @Override
   public synchronized void trace(Object aObj, String aS) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aS);
      }
   }

   @Override
   public synchronized void trace(Object aObj, StringBuilder aSB) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aObj, aSB);
      }
   }

   /** @param aS : String                   <br/> */
   @Override
   public synchronized void trace(String aS) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aS);
      }
   }

   @Override
   public synchronized void trace(StringBuilder aSB) {
      if (hasDefaultTraceCli()) {
         pTraceChanel.trace(aSB);
      }
   }

   @Override
   public boolean isTraceBufferOn() {
      // Levels tested: 1 for calls, 5 for parameters, 9 for debug and 10 for buffers. All are
      // false without a default channel.
      return traceLevelFilter(10);
   }

   @Override
   public boolean isTraceCallsOn() {
      return traceLevelFilter(1);
   }

   @Override
   public boolean isTraceDebugOn() {
      return traceLevelFilter(9);
   }

   /** pour passer une chaine prEparée, la condition des paramètres doit être établi<br/> */
   @Override
   public boolean isTraceParametersOn() {
      return traceLevelFilter(5);
   }

   @Override
   public synchronized boolean traceLevelFilter(int aLevel) {
      if (hasDefaultTraceCli()) { return pTraceChanel.traceLevelFilter(aLevel); }
      return false;
   }

   /** délègue au canal par défaut<br/>
    * @param aModuleName
    * @return false sans trace par défaut<br/> */
   @Override
   public boolean traceModuleFilter(String aModuleName) {
      if (hasDefaultTraceCli()) {
         return pTraceChanel.traceModuleFilter(aModuleName);
      } else {
         return false;
      }
   }

   /** @return : double : -1.0 sans trace par défaut<br/> */
   @Override
   public double startTimer() {
      // The timer methods return -1.0 as a marker when there is no default client.
      if (hasDefaultTraceCli()) { return pTraceCli.startTimer(); }
      return -1.0;
   }

   /** @return : double : -1.0 sans trace par défaut<br/> */
   @Override
   public double stopTimer() {
      if (hasDefaultTraceCli()) { return pTraceCli.stopTimer(); }
      return -1.0;
   }

   /** @return : double : -1.0 sans trace par défaut<br/> */
   @Override
   public double getDuration() {
      if (hasDefaultTraceCli()) { return pTraceCli.getDuration(); }
      return -1.0;
   }

   /** @return : CTraceBuffer      <br/> */
   @Override
   public CTraceBuffer popTraceBuffer() {
      // The neutral values are -1.0 for the timers and a fresh buffer here.
      if (hasDefaultTraceCli()) { return pTraceCli.popTraceBuffer(); }
      // sans trace par défaut, le bufferPool du TraceCli n'existe pas : un buffer neuf
      return new CTraceBuffer(512);
   }

   /** @param aStringBuilder : CTraceBuffer      <br/> */
   @Override
   public void pushTraceBuffer(CTraceBuffer aStringBuilder) {
      if (hasDefaultTraceCli()) {
         // The buffer goes back to the default client only; without one it is left to the caller.
         pTraceCli.pushTraceBuffer(aStringBuilder);
      }
   }
}
