/*
 * Builds the web app's resources lazily, once, under the class lock, from the install language and
 * keeps them in a static field. The virtual path is read from the install parameters on every
 * call. The constructor only passes the web app's name to the base servlet.
 */
package com.ixvodex.x3web.waworkflow;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

/**
 * The init servlet of the web app WAWKFSERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language and the
 * virtual path of the web app.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the first getWebAppResources call; after that the language is fixed.
	 */
	private static CWebAppResources sWebAppResources = null;

	/** ----
	 * @return the virtual path of the web app ("/WAWKFSERVER"), the install parameter
	 *         "wkf.server.workflowvirtualpath"
	 */
	public static String getVirtualPath() {
		return getInstallParams().getProperty(CInstallParams.WORKFLOWVIRTUALPATH);
	}

	public static synchronized CWebAppResources getWebAppResources() {
		if (sWebAppResources == null) {
			sWebAppResources = new CWebAppResources(getInstallLang());
		}
		return sWebAppResources;
	}

	public CWebAppSvc() {
		super("WAWKFSERVER");
	}
}
