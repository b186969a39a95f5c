/*
 * Init servlet of the connection web app. Its static methods hand other services the virtual path,
 * re-read from the install parameters on each call, and a single resources object made on first
 * use.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

/**
 * The init servlet of the web app WACONNSERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language and the
 * virtual path of the web app.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	/**
	 * Built once, with the install language in effect at the first call.
	 */
	private static CWebAppResources sWebAppResources = null;

	/** ----
	 * @return the virtual path of the web app ("/WACONNSERVER"), the install parameter
	 *         "conn.server.connectvirtualpath"
	 */
	public static String getVirtualPath() {
		return getInstallParams().getProperty(CInstallParams.CONNECTVIRTUALPATH);
	}

	/**
	 * Synchronized so that two first calls cannot build two objects.
	 */
	public static synchronized CWebAppResources getWebAppResources() {
		if (sWebAppResources == null) {
			sWebAppResources = new CWebAppResources(getInstallLang());
		}
		return sWebAppResources;
	}

	public CWebAppSvc() {
		super("WACONNSERVER");
	}
}
