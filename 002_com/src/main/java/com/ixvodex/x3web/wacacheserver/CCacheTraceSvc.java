/*
 * Cache-server trace service named "SCACHE". During init it loads its settings from the install
 * parameters under a CacheServer prefix and runs the parent trace setup. It then switches off
 * tracing for the CX3World and CSadfsqClient modules and hands its tracer to the install
 * parameters. The constructor publishes the instance through getCacheTraceSvc, which CCacheLogSvc
 * reads in its own constructor, so this service must be created before the log service.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;
import com.ixvodex.x3web.world.CX3World;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Service de trace du serveur de cache ; la configuration est lue dans les parametres d'installation
 * (prefix CacheServer). Les modules CX3World et CSadfsqClient sont desactives par defaut.
 */
public class CCacheTraceSvc extends CTraceSvc {

	private static final long serialVersionUID = 1;

	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("cachetrace.svc");

	private static final String SVC_URL = "/servlet/CacheTraceSvc";

	// Le nom du client de trace
	private static String TRACE_CLIENT_NAME = "SCACHE";

	private static CCacheTraceSvc sCacheTraceSvc;

	/**
	 * L'initialisation de la gestion des traces du serveur de cache
	 */
	public CCacheTraceSvc() {
		super(SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources());
		sCacheTraceSvc = this;
		setVersion(SVC_VERSION);
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
	}

	/**
	 * @return l'instance du service de trace
	 */
	public static CCacheTraceSvc getCacheTraceSvc() {
		// Returns null until the constructor has run once; after that it returns the most recently
		// built instance.
		return sCacheTraceSvc;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		// Exceptions are only logged, never rethrown, so a failed setup still leaves the servlet
		// in service; the closing banner is always written.
		try {
			// Initialisation avec les donnees en paramtres, avec un seul prefix : CacheServer
			final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			final Properties wConfig = new Properties();
			final String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_CACHESERVER, CStringFacilities
					.getClasseName(getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
			super.initTraceSvc(wConfig);
			// Called after initTraceSvc, so these two modules end up disabled whatever the loaded
			// configuration says.
			getTraceCli().setModuleFilter(CX3World.class.getName(), false);
			getTraceCli().setModuleFilter(CSadfsqClient.class.getName(), false);
			// From here on, the install parameters write their traces through this service's
			// tracer.
			CWebAppSvc.getInstallParams().setTracer(getTracer());
			final ITracer wTracer = getTracer();
			// The buffer is only borrowed when level 1 passes the filter; it is taken from the
			// tracer, filled, traced, then pushed back so it can be reused.
			if (wTracer.traceLevelFilter(1)) {
				final CTraceBuffer wTB = wTracer.popTraceBuffer();
				wTB.appendMethodName("init");
				// Records the resulting filter states, which should read false after the two calls
				// above.
				wTB.appendDescr("traceModuleCX3World", getTraceCli().traceModuleFilter(CX3World.class.getName()));
				wTB.appendDescr("traceModuleCSadfsqClient", getTraceCli().traceModuleFilter(CSadfsqClient.class.getName()));
				wTracer.trace(this, 1, wTB);
				wTracer.pushTraceBuffer(wTB);
			}
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
		} catch (final Exception e) {
			// Pas de recuperation exceptions
			log(CException.eInString(e));
		} finally {
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}

}
