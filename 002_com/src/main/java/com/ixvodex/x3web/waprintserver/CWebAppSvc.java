/*
 * Builds the web app's resources lazily, once, under the class lock, taking the language straight
 * from the install parameters and keeping it in a static field. The virtual path is read from the
 * install parameters on every call. The constructor only passes the web app's name to the base
 * servlet.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

/**
 * The init servlet of the web app WAPRINTSERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language and the
 * virtual path of the web app.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the first getWebAppResources call; later changes to the install language
	 * are not seen.
	 */
	private static CWebAppResources sWebAppResources = null;

	/** ----
	 * @return the virtual path of the web app ("/WAPRINTSERVER"), the install parameter
	 *         "print.cserverpool.virtualpath"
	 */
	public static String getVirtualPath() {
		return getInstallParams().getProperty(CInstallParams.PRINTVIRTUALPATH);
	}

	public static synchronized CWebAppResources getWebAppResources() {
		if (sWebAppResources == null) {
			sWebAppResources = new CWebAppResources(getInstallParams().getLanguage());
		}
		return sWebAppResources;
	}

	public CWebAppSvc() {
		super("WAPRINTSERVER");
	}
}
