/*
 * A servlet that hosts tracing for the web workflow classes. Its constructor stores the instance
 * in a static field, which CActionLink reads to get its tracer, so the servlet must be created
 * before those classes trace. init() collects the install parameters under a prefix built from the
 * workflow prefix and this class name into a Properties object, hands them to initTraceSvc, and
 * logs each step. Any error during that setup is logged rather than rethrown.
 */
package com.ixvodex.x3web.waworkflow;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Servlet GUI/admin to trace web workflow components.<br>
 */
public class CWkfTraceSvc extends CTraceSvc {

  private static final long serialVersionUID     = 1L;

  public static final String SVC_VERSION         = "X3WebJuliet";
  public static final String SVC_BUILD_DATE      = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM       = "Juliet-2008,01,01-12:00:00";

  /**
   * Computed when the class is loaded, so CWebAppSvc resources must already be available at that
   * point.
   */
  private static final String SVC_TITLE          = CWebAppSvc.getWebAppResources().getTitle("wkftrace.svc");
  private static final String SVC_URL            = "/servlet/WkfTraceSvc";

  private static String       TRACE_CLIENT_NAME  = "SWKF";

  private static CWkfTraceSvc sCacheTraceSvc;

  /**
   * sets service {@link #SVC_TITLE}, trace client {@link #TRACE_CLIENT_NAME} and version {@link #SVC_VERSION}.
   */
  public CWkfTraceSvc() {
    super(SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources());
    // Each construction replaces the shared instance, so the last servlet created is the one whose
    // tracer callers get.
    sCacheTraceSvc = this;
    setVersion(SVC_VERSION);
    // The URL is made relative by going up two levels and then into the web app's virtual path.
    setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
  }

  /**
   * @return servlet instance.
   */
  public static CWkfTraceSvc getCacheTraceSvc() {
    return sCacheTraceSvc;
  }

  /**
   * starts servlet.
   * <ul>
   * <li>call super class ;</li>
   * <li>read {@link CInstallParams} ;</li>
   * <li>call {@link CTraceSvc#initTraceSvc(Properties)} ;</li>
   * <li>log action ;</li>
   * </ul>
   */
  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    log(CServletFacilities.buildLigneBegin(getTitle()));

    try {

      CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

      Properties wConfig = new Properties();

      // The prefix combines the workflow prefix with this servlet's class name, so each trace
      // servlet reads its own parameter set.
      String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_WORKFLOW, CStringFacilities.getClasseName(getClass()));
      log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
      wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
      log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
      super.initTraceSvc(wConfig);
      log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
    }
    catch (Exception e) {
      // The exception is only logged, so the servlet still finishes init even if trace setup
      // fails.
      log(CException.eInString(e));
    }
    finally {
      // Runs in finally, so the closing log line is written whether setup succeeded or not.
      log(CServletFacilities.buildLigneEnd(getTitle()));
    }
  }
}
