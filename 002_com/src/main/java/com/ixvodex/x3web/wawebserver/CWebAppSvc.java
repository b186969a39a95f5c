/*
 * Keeps one CWebAppResources per language in a static map, built the first time a language is
 * asked for, and serves the install language from the same cache. The constructor records the
 * servlet as the shared instance, so getInstance returns null until the container has built it.
 * The virtual path and the distributed connection ids are read from the install parameters on
 * every call, so none of them is cached here.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

import java.util.HashMap;
import java.util.Map;

/**
 * The init servlet of the web app WAWEBSERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language or in the
 * language of a user, the virtual path of the web app and the distributed connection ids.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	/** the prefix of the install parameters of the distributed connection ids: "user;email:password" */
	static final String DISTRIB_CONNECTID_PREFIX = "all.web.webserver.distrib.connectid.";

	/**
	 * Null until the constructor runs; if the servlet is built more than once, the last one wins.
	 */
	private static CWebAppSvc sInstance = null;

	private static final Map<String, CWebAppResources> sResourcesOfLang = new HashMap<>();

	public static CWebAppSvc getInstance() {
		return sInstance;
	}

	/** ----
	 * @return the label of the resources of the install language whose key is aSuffix then aKey
	 *         ("title.admin.svc" for "admin.svc", "title")
	 */
	public static String getResource(String aKey, String aSuffix) {
		return getWebAppResources().getLabel(aSuffix + '.' + aKey);
	}

	/** ----
	 * @return the resources of the web app in the language aLang
	 */
	public static synchronized CWebAppResources getResourcesOfLang(String aLang) {
		// Synchronized because the HashMap is not thread safe; computeIfAbsent builds a language's
		// resources only once, e.g. two calls with the same language return the same object.
		return sResourcesOfLang.computeIfAbsent(aLang, CWebAppResources::new);
	}

	/** ----
	 * @return the virtual path of the web app ("/WAWEBSERVER"), the install parameter
	 *         "http.server.httpvirtualpath"
	 */
	public static String getVirtualPath() {
		return getInstallParams().getProperty(CInstallParams.HTTPVIRTUALPATH);
	}

	public static CWebAppResources getWebAppResources() {
		// The install language goes through the same cache, so it shares its object with
		// getResourcesOfLang callers of that language.
		return getResourcesOfLang(getInstallParams().getLanguage());
	}

	public CWebAppSvc() {
		super("WAWEBSERVER");
		sInstance = this;
	}

	/** ----
	 * @return the distributed connection aConnectId, whose autorisation ("user;email:password") is
	 *         the install parameter DISTRIB_CONNECTID_PREFIX + aConnectId; null if it has none
	 */
	public DistribConnectionId getDistribConnectionId(String aConnectId) {
		// Example: aConnectId "abc" reads the parameter "all.web.webserver.distrib.connectid.abc";
		// without that parameter the result is null rather than an object.
		String wAutorisation = getInstallParams().getProperty(DISTRIB_CONNECTID_PREFIX + aConnectId);
		return wAutorisation != null ? new DistribConnectionId(aConnectId, wAutorisation) : null;
	}
}
