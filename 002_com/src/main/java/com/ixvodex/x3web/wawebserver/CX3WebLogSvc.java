/*
 * Sets up the web app's log servlet and its activity logger. The constructor registers the
 * instance statically and sets its title, version and URL. init then reads the install parameters
 * prefixed for this class into Properties, hands them to the base log service and builds the
 * activity logger that CRequestServer writes to. Failures in init are logged, not thrown, so the
 * servlet still runs; the activity logger can then stay null, and callers check for that. destroy
 * disposes the logger only when it is opened.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * The log servlet of the web app WAWEBSERVER: the formatted log of its services and the activity
 * log of its requests (CX3WebActivityLogger, on when "http.cx3weblogsvc.activitylog.on").
 */
public class CX3WebLogSvc extends CLogSvc {

	private static final long serialVersionUID = 1L;

	public static final String SVC_VERSION = "X3WebJuliet";

	/**
	 * Evaluated when the class loads, so the WAWEBSERVER resources and install parameters must be
	 * reachable by then.
	 */
	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("x3weblog.svc");
	public static final String SVC_URL = "/servlet/X3WebLogSvc";

	private static final String LOG_PATH_NIV02 = "WAWEBSERVER";

	private static CX3WebActivityLogger sActivityLogger;
	private static CX3WebLogSvc sLogSvc;

	/** ----
	 * @return the activity logger, made by init
	 */
	static CX3WebActivityLogger getActivityLogger() {
		return sActivityLogger;
	}

	/** ----
	 * @return the log servlet, null until it is built
	 */
	static CLogSvc getFormatedLog() {
		return sLogSvc;
	}

	public CX3WebLogSvc() {
		super(SVC_TITLE, CX3WebTraceSvc.getX3WebTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());
		sLogSvc = this;
		setVersion(SVC_VERSION);
		// Example: a virtual path of "/WAWEBSERVER" gives the URL
		// "../../WAWEBSERVER/servlet/X3WebLogSvc".
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
	}

	@Override
	public void destroy() {
		if (sActivityLogger != null && sActivityLogger.isOpened()) sActivityLogger.dispose();
		super.destroy();
	}

	@Override
	public void init(ServletConfig aConfig) throws ServletException {
		super.init(aConfig);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			Properties wConfig = new Properties();
			// The prefix is built from the native server prefix and this class's name, and only
			// the parameters under it are copied into wConfig.
			String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_NATIVESERVER, CStringFacilities.getClasseName(getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
			// The base log is configured first; the activity logger is built after it, from the
			// same install parameters.
			super.initLogSvc(wConfig);
			sActivityLogger = new CX3WebActivityLogger(this, CWebAppSvc.getWebAppResources(), wInstallParams);
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
		} catch (Exception e) {
			log(CException.eInString(e));
		} finally {
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}
}
