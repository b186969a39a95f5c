/*
 * Init servlet of the cache web app. Its static methods give the other services the virtual path,
 * read from the install parameters on every call, and one shared resources bundle built on first
 * use.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.shared.CAdxWebResources;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

/**
 * The init servlet of the web app WACACHESERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language and the
 * virtual path of the web app.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	/** the bundle of the labels and messages of the web app */
	static final String RES_ID = "com.ixvodex.x3web.wacacheserver.CWebAppResources";

	/**
	 * Created lazily with the install language of the first call; later changes to the language do
	 * not rebuild it.
	 */
	private static CAdxWebResources sWebAppResources = null;

	/** ----
	 * @return the virtual path of the web app ("/WACACHESERVER"), the install parameter
	 *         "cache.server.cachevirtualpath"
	 */
	public static String getVirtualPath() {
		return getInstallParams().getProperty(CInstallParams.CACHEVIRTUALPATH);
	}

	/**
	 * Synchronized so that concurrent first calls build only one bundle.
	 */
	public static synchronized CAdxWebResources getWebAppResources() {
		if (sWebAppResources == null) {
			sWebAppResources = new CAdxWebResources(RES_ID, getInstallLang());
		}
		return sWebAppResources;
	}

	public CWebAppSvc() {
		super("WACACHESERVER");
	}
}
