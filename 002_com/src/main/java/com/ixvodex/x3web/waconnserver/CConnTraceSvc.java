/*
 * Sets up the connection server's trace servlet. The constructor stores the newest instance in a
 * static reference that getConnTraceSvc returns, and builds the servlet URL from the web app's
 * virtual path. init copies the install parameters whose names start with a prefix built from the
 * connection-server prefix and this class's name into a Properties object, then hands it to the
 * superclass to set up the tracer.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CConnTraceSvc
    extends CTraceSvc  {

  private static final long serialVersionUID = 1L;

  public static final String SVC_VERSION = "X3WebJuliet";
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

  /**
   * Resolved once when the class loads, so the web app resources must already be available at that
   * point.
   */
  private static final String SVC_TITLE =
    CWebAppSvc.getWebAppResources().getTitle("conntrace.svc");

  private static final String SVC_URL = "/servlet/ConnTraceSvc";

  private static String TRACE_CLIENT_NAME = "SCONN";

  /** Reference statique vers le service ConnTraceSvc */
  private static CConnTraceSvc sCacheTraceSvc = null;

  /**
   * Default constructor.
   */
  public CConnTraceSvc() {
    super(SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources());
    // Each new instance replaces the previous one, so the getter returns the latest instance, or
    // null if none has been built yet.
    sCacheTraceSvc = this;
    setVersion(SVC_VERSION);
    setUrl("../.." +
           CWebAppSvc.getVirtualPath() +
           SVC_URL);
  }

  public static CConnTraceSvc getConnTraceSvc() {
    return sCacheTraceSvc;
  }

  /**
   * Init the CConnTraceSvc: Reade the preference file via CInstallParams,
   *  intialises the tracer.
   * @param config
   * @throws ServletException
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    log(CServletFacilities.buildLigneBegin(getTitle()));
    try {
      CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

      //
      // Build a Properties from parameters, and then initialise the tracer.
      Properties wConfig = new Properties();

      // config de la trace
      String wFullPrefixParam =
          CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_CONNSERVER,
                                              CStringFacilities.getClasseName(this.getClass()));
      log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
      wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
      log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams",
                                          wConfig.size()));
      super.initTraceSvc(wConfig);
      log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));

    } catch (Exception e) {
      // Failures are only logged and init still returns normally, so the servlet stays up even if
      // its tracer was never configured.
      log(CException.eInString(e));
    } finally {
      // Runs on success and failure alike, so every begin line in the log gets a matching end
      // line.
      log(CServletFacilities.buildLigneEnd(getTitle()));
    }
  }

}
