package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CWebAppBaseSvc;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * The init servlet of the web app WAPRINTSERVER (loaded first): it gives the services of the web
 * app their install parameters (config.ini of the program root that the system property
 * "ixvodex.x3web.install.progroot" gives), their resources in the install language and the
 * virtual path of the web app.
 */
public class CWebAppSvc extends CWebAppBaseSvc {

	private static final long serialVersionUID = 1L;

	private static CWebAppResources sWebAppResources = null;

	public static CInstallParams getInstallParams() {
		return CInstallParams.getInstallParams((ITracer) null, System.getProperty(CInstallParams.PARAM_SYS_PROGROOT));
	}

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

	/** ----
	 * Logs the state of the install parameters: loaded from which file, or why not.
	 */
	@Override
	public void init(ServletConfig aConfig) throws ServletException {
		super.init(aConfig);
		CInstallParams wInstallParams = getInstallParams();
		log("# %s InstallParams:%s", getTitle(), wInstallParams.toStringDescr());
		if (!wInstallParams.isLoaded()) {
			log("# %s InstallParams not loaded: %s", getTitle(), wInstallParams.getLoadMessErr());
		}
	}
}
