/*
 * Cache-server log service: it builds on CLogSvc, hands it the cache trace service, and reads its
 * settings from the install parameters during init. The constructor records the instance in a
 * static field, which getFormatedLog then returns. That field stays null until an instance exists.
 * The constructor reads CCacheTraceSvc.getCacheTraceSvc(), which is only set by the CCacheTraceSvc
 * constructor, so the trace service should be built first.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CCacheLogSvc extends CLogSvc {

	private static final long serialVersionUID = 1;

	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	/**
	 * Resolved once, when the class loads, so the web app resources must already be reachable
	 * then.
	 */
	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("cachelog.svc");

	public static final String SVC_URL = "/servlet/CacheLogSvc";

	private static final String LOG_PATH_NIV02 = "WACACHESERVER";

	// L'instance du singleton
	private static CLogSvc sLogSvc;

	/**
	 * L'initialisation de la gestion des logs du serveur de cache
	 */
	public CCacheLogSvc() {
		super(SVC_TITLE, CCacheTraceSvc.getCacheTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());
		// Each new instance replaces the previous one as the value returned by getFormatedLog.
		sLogSvc = this;
		setVersion(SVC_VERSION);
		// If getVirtualPath returned "/x3", the url would be "../../x3/servlet/CacheLogSvc".
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		// Any failure here is logged and swallowed, so init still returns normally; the finally
		// block always writes the closing banner.
		try {
			// Initialisation avec les donnees en paramtres, avec un seul prefix : CacheServer
			final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			final Properties wConfig = new Properties();
			// The prefix combines the CacheServer prefix with this class's name, so only
			// parameters under that prefix are copied into wConfig.
			final String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_CACHESERVER, CStringFacilities
					.getClasseName(getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
			super.initLogSvc(wConfig);
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
		} catch (final Exception e) {
			// Pas de recuperation exceptions
			log(CException.eInString(e));
		} finally {
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
    }

	static CLogSvc getFormatedLog() {
		return sLogSvc;
	}

}
