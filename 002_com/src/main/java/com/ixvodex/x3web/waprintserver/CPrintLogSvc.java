/*
 * Servlet that provides the print server's formatted log through its CLogSvc base. Each instance
 * stores itself in the static sLogSvc when it is constructed, and getFormatedLog hands that
 * instance to other print classes, such as the cleaner thread. init builds a parameter prefix from
 * the print server prefix and this class's name. It copies the matching installation parameters
 * into a Properties object and passes them to initLogSvc.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Service managing the log of Print Server
 * 
 */
public class CPrintLogSvc extends CLogSvc {
  private static final long serialVersionUID = 1;

  public static final String SVC_VERSION = "X3WebJuliet";
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

  /**
   * Evaluated when the class is loaded, so the web application resources must already be available
   * at that point.
   */
  private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("printlog.svc");
  private static final String SVC_URL = "/servlet/PrintLogSvc";

  private static final String LOG_PATH_NIV02 = "WAPRINTSERVER";

  private static CLogSvc sLogSvc;

  /**
   * Service managing the log of Print Server.
   */
  public CPrintLogSvc() {
    super(SVC_TITLE, CPrintTraceSvc.getPrintTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());
    // The last instance constructed replaces any earlier one, and getFormatedLog returns null
    // until an instance exists.
    sLogSvc = this;
    setVersion(SVC_VERSION);
    setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
  }

  /*
   * <br>Called by the servlet container to indicate to a servlet that the servlet is being placed into service.
   */
  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    log(CServletFacilities.buildLigneBegin(getTitle()));

    try {

      CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
      Properties wConfig = new Properties();
      String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_PRINTSERVER, CStringFacilities.getClasseName(getClass()));
      log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));

      wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
      log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));

      super.initLogSvc(wConfig);
      log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
    } catch (Exception e) {
      log(CException.eInString(e));
      return;
    } finally {
      log(CServletFacilities.buildLigneEnd(getTitle()));
    }
  }

  /**
   * @return associated @see CLogSvc
   */
  static CLogSvc getFormatedLog() {
    return sLogSvc;
  }
}
