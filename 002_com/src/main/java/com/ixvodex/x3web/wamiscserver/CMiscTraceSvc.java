/*
 * Servlet trace service for the misc server that gets its settings from the install parameters
 * stored under a prefix built from the misc-server prefix and its class name. The constructor
 * publishes the instance through a static field, which CMiscLogSvc's constructor reads. Init sets
 * up tracing first and then initialises the shared service registrar with this service's tracer.
 * Failures are logged, not rethrown.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.bus.CX3WebServiceRegistrar;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Le service Trace WAMISCSERVER hérite de CTraceSvc et y ajoute simplement les valeurs de paramètres décrits dans installparams.properties selon un préfixe personnalisé.<p/>
 */

public class CMiscTraceSvc extends CTraceSvc {
  private static final long serialVersionUID = 1L;

  public static final String SVC_VERSION = "X3WebJuliet"; //Nommage du projet
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
  private final static String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("misctrace.svc");

  private final static String SVC_URL = "/servlet/MiscTraceSvc";

  /**
   * Client name handed to the inherited trace service.
   */
  private static String TRACE_CLIENT_NAME = "SMISC";

  private static CMiscTraceSvc sMiscTraceSvc; //ptr sur le service créé

  public CMiscTraceSvc() {
    super(SVC_TITLE, TRACE_CLIENT_NAME,CWebAppSvc.getWebAppResources());

    // Set before anything else in the constructor. CMiscLogSvc reads it when it is constructed, so
    // this servlet must be built before the log service.
    sMiscTraceSvc = this;
    setVersion(SVC_VERSION);
    setUrl("../.."+CWebAppSvc.getVirtualPath()+SVC_URL);
  }

  /**
   * Returns null until the constructor has run.
   */
  public static CMiscTraceSvc getMiscTraceSvc() {
    return sMiscTraceSvc;
  }


  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    log(CServletFacilities.buildLigneBegin(getTitle()));

    try {
      final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
      final Properties wConfig = new Properties();
      //obtenir les paramètres préfixés de ce service
      final String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_MISCSERVER, CStringFacilities.getClasseName(this.getClass()));
      log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));

      wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
      // A value of 0 means no parameter carried the prefix.
      log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));


      super.initTraceSvc(wConfig);
      // Runs only after initTraceSvc returns, so the registrar gets the tracer that exists once
      // trace setup has run. If setup throws, the registrar is not initialised here.
      CX3WebServiceRegistrar.initRegistrar(getTracer()); //enregistreur de services initialisé avec le traceur de ce service
      log(String.format("X3WebServiceRegistrar: %s",CX3WebServiceRegistrar.getRegistrar().toStringDescr()));
      log(CStringFacilities.toStringDescr("Init ok, VirtualPath", this.getUrl()));
    }
    catch (Exception e) {
      // Exceptions are logged and swallowed, so init completes even when tracing or the registrar
      // failed.
      log(CException.eInString(e));
    }
    finally {
      // Always logged, even on failure.
      log(CServletFacilities.buildLigneEnd(getTitle()));
    }
  }

}
