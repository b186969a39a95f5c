/*
 * Servlet log service for the misc server that gets its settings from the install parameters. On
 * init it builds a prefix from the misc-server prefix and its own class name, copies the matching
 * parameters into a Properties object and passes them to the inherited log setup. The constructor
 * links it to the trace service held by CMiscTraceSvc and stores itself in a static field, which
 * getFormatedLog() returns. Setup failures are logged and not rethrown.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Le service Log WAMISCSERVER hérite de CLogSvc et y ajoute simplement les valeurs de paramètres décrits dans installparams.properties selon un préfixe personnalisé.<p/>
 */
public class CMiscLogSvc extends CLogSvc {
  private static final long serialVersionUID = 1L;

  public static final String SVC_VERSION = "X3WebJuliet"; //Nommage du projet
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

  /**
   * Resolved once, when the class loads, so the web-app resources must already be reachable at
   * that point.
   */
  private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("misclog.svc");

  public static final String SVC_URL = "/servlet/MiscLogSvc";
  private final static String LOG_PATH_NIV02 = "WAMISCSERVER";

  /**
   * Holds the most recently constructed instance, or null before any construction.
   */
  private static CLogSvc sLogSvc;

  public CMiscLogSvc() {
    // The trace service is read from CMiscTraceSvc's static field at this moment, so it is null
    // unless that servlet was constructed first.
    super(SVC_TITLE, CMiscTraceSvc.getMiscTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());

    setVersion(SVC_VERSION);
    // Relative URL: with a virtual path "/app" this gives "../../app/servlet/MiscLogSvc".
    setUrl("../.."+CWebAppSvc.getVirtualPath()+SVC_URL);

    sLogSvc = this;
  }

  /**
   * Initialisation du LogSvc et définition de l'URL.<p/>
   */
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
      // A count of 0 shows that no parameter matched the prefix.
      log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));

      super.initLogSvc(wConfig);
      log(CStringFacilities.toStringDescr("Init ok, VirtualPath", this.getUrl()));
    }
    catch (Exception e) {
      // Any exception, including one from initLogSvc, is only logged, so the servlet still
      // finishes init.
      log(CException.eInString(e));
    }
    finally {
      // The end banner is written whether setup succeeded or not.
      log(CServletFacilities.buildLigneEnd(getTitle()));
    }
  }

  /**
   * Le CLogSvc créé par ce service.<br/>
   */
  public static CLogSvc getFormatedLog() {
    return sLogSvc;
  }
}
