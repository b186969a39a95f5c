/*
 * Single supervisor for the startup and shutdown of the web apps whose directories come from
 * CX3WebLifecycleListener. Servlets pass themselves to the load, init, destroy and error methods.
 * The web app id is taken from the servlet's class, and the call goes on to CWebAppDefs. The
 * package-level load, init and destroy entry points catch any Throwable and log it instead of
 * rethrowing. The public report, error and OK methods read the counters and errors those calls
 * leave behind.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.bus.EWebAppId;
import com.zenvonor.x3.shared.tomcat.CX3WebLifecycleListener;
import com.zenvonor.x3.shared.tomcat.IWebAppSupervisor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class CWebAppSupervisor extends CBaseDef implements IDescriber, IWebAppSupervisor {
   private static final String LOG_PREFIX = "WebAppSupervisor: ";
   /**
    * Messages go to the logger named after Tomcat's ContainerBase class.
    */
   private static final String LOGGER_WEBAPPS_ID = "org.apache.catalina.core.ContainerBase";
   private static final String METHOD_DOS = "destroyOneServlet";
   private static final String METHOD_EOD = "errorOnDestroy";
   private static final String METHOD_EOI = "errorOnInit";
   private static final String METHOD_IOS = "initServlet";
   /**
    * Created eagerly during class initialization, so the constructor and its directory scan run
    * once, when the class is first used.
    */
   private static CWebAppSupervisor sSupervisor = new CWebAppSupervisor();

   static CWebAppSupervisor getSupervisor() {
      return sSupervisor;
   }

   private Logger pLoggerWebApps;
   private CWebAppDefs pWebAppDefs;

   /**
    * The logger and pWebAppDefs must be set before init, because init fills pWebAppDefs and logs
    * failures through the logger. A failure in init is logged, not thrown, and leaves an empty or
    * partly filled set of definitions.
    */
   private CWebAppSupervisor() {
      pLoggerWebApps = Logger.getLogger(LOGGER_WEBAPPS_ID);
      pWebAppDefs = new CWebAppDefs();
      init();
   }

   @Override
   public StringBuilder addDescrInSB(StringBuilder aSB) {
      CStringFacilities.addInStringDescr(aSB, "NbWebApp", getNbWebApp());
      return aSB;
   }

   /**
    * Any failure here, such as a servlet class with no EWebAppId or an id that init never
    * registered, is logged and not rethrown.
    */
   void destroyOneServlet(CServletBaseSvc aServletSvc) {
      try {
         logDoOneServlet(METHOD_DOS, aServletSvc);
         EWebAppId wWebAppId = retreiveWebAppId(aServletSvc);
         pWebAppDefs.destroyOneServlet(wWebAppId, aServletSvc);
      } catch (Throwable e) {
         log(e);
      }
   }

   public void errOnDestroy(CServletBaseSvc aServletSvc, Throwable aError) {
      logDoOneServlet(METHOD_EOD, aServletSvc);
      errOnEvent(EEvent.DESTROY, aServletSvc, aError);
   }

   /**
    * Shared by errOnInit and errOnDestroy; a failure in the lookup or in recording the error is
    * logged, not rethrown.
    */
   private void errOnEvent(EEvent aEvent, CServletBaseSvc aServletSvc, Throwable aError) {
      try {
         pWebAppDefs.errOnEvent(aEvent, retreiveWebAppId(aServletSvc), aServletSvc, aError);
      } catch (Throwable e) {
         log(e);
      }
   }

   public void errOnInit(CServletBaseSvc aServletSvc, Throwable aError) {
      logDoOneServlet(METHOD_EOI, aServletSvc);
      errOnEvent(EEvent.INIT, aServletSvc, aError);
   }

   public List<String> getDestroyReport() {
      return pWebAppDefs.addReportLines(newReport(), EEvent.DESTROY);
   }

   public List<String> getInitializationReport() {
      return pWebAppDefs.addReportLines(newReport(), EEvent.INIT);
   }

   private int getNbWebApp() {
      return pWebAppDefs.size();
   }

   private void init() {
      try {
         List<File> wWebAppDirs = CX3WebLifecycleListener.getSingleton().getWebAppsDirs(this);
         pWebAppDefs.init(wWebAppDirs);
      } catch (Throwable e) {
         log(e);
      }
   }

   void initOneServlet(CServletBaseSvc aServletSvc) {
      try {
         logDoOneServlet(METHOD_IOS, aServletSvc);
         EWebAppId wWebAppId = retreiveWebAppId(aServletSvc);
         pWebAppDefs.initOneServlet(wWebAppId, aServletSvc);
      } catch (Throwable e) {
         log(e);
      }
   }

   /**
    * Loads the web app from its root element and then initializes the calling servlet, both
    * through CWebAppDefs.initOneWepApp.
    */
   void initOneWepApp(CServletBaseSvc aServletSvc, Element aRootElement) {
      try {
         EWebAppId wWebAppId = retreiveWebAppId(aServletSvc);
         aServletSvc.log("# initOneWepApp WebAppName=[%s]", EWebAppId.getWebAppName(wWebAppId));
         pWebAppDefs.initOneWepApp(wWebAppId, aServletSvc, aRootElement);
      } catch (Throwable e) {
         log(e);
      }
   }

   /**
    * True only when every registered app reached the initialized state and no init error was
    * recorded; an init error makes it false even if all apps initialized.
    */
   public boolean isStartingOK() {
      return pWebAppDefs.isAllInitialized() && !hasErrorOnInit();
   }

   public boolean isStoppingOK() {
      return pWebAppDefs.isAllDestroyed() && !hasErrorOnDestroy();
   }

   /**
    * Falls back to standard output when no logger is set. The prefix is joined to the format
    * before formatting.
    */
   private void log(String aFormat, Object... aArgs) {
      String wMess = String.format(LOG_PREFIX + aFormat, aArgs);
      if (pLoggerWebApps != null) {
         pLoggerWebApps.log(Level.INFO, wMess);
      } else {
         System.out.println(wMess);
      }
   }

   private void log(Throwable e) {
      log("Exception : [%s][%s]\n%s", e.getClass(), e.getLocalizedMessage(), CException.eStackInString(e));
   }

   /**
    * Writes through the servlet's own logger a line such as "# initServlet
    * [appName.ServletClass]", with the app name taken from the servlet's class.
    */
   private void logDoOneServlet(String aMethod, IWebAppLogger aWebAppLogger) {
      EWebAppId wWebAppId = EWebAppId.classToWebAppId(aWebAppLogger.getClass());
      String wWebAppName = EWebAppId.getWebAppName(wWebAppId);
      String wServletClassName = aWebAppLogger.getClass().getSimpleName();
      aWebAppLogger.log("# %s [%s.%s]", aMethod, wWebAppName, wServletClassName);
   }

   /**
    * Each report starts with the supervisor's own line, followed by whatever CWebAppDefs adds.
    */
   private List<String> newReport() {
      List<String> wReportLines = new ArrayList<>();
      wReportLines.add(toReportLine());
      return wReportLines;
   }

   /**
    * Throws for a null service or for a class with no EWebAppId; callers catch and log these.
    */
   private EWebAppId retreiveWebAppId(CServletBaseSvc aServletSvc) throws Exception {
      if (aServletSvc == null) {
         String wMess = "Unable to find a WebAppId with a null className.";
         throw new Exception(wMess);
      }
      EWebAppId wWebAppId = EWebAppId.classToWebAppId(aServletSvc.getClass());
      if (wWebAppId == null) {
         String wMess = String.format("Unable to find a WebAppId with a null className [%s].", aServletSvc.getClass());
         throw new Exception(wMess);
      }
      return wWebAppId;
   }

   /**
    * Starts from an empty list, unlike the reports, so only per-app error lines are returned.
    */
   public List<String> getErrorsOnDestroy() {
      return pWebAppDefs.addErrorsLines(new ArrayList<>(), EEvent.DESTROY);
   }

   public List<String> getErrorsOnInit() {
      return pWebAppDefs.addErrorsLines(new ArrayList<>(), EEvent.INIT);
   }

   public boolean hasErrorOnDestroy() {
      return pWebAppDefs.hasErrOnDestroy();
   }

   public boolean hasErrorOnInit() {
      return pWebAppDefs.hasErrOnInit();
   }
}
