/*
 * Manages the Apache httpd configuration for the "apache" admin target. setInstall prepares the
 * customer directories, then initializes the httpd, SSL and manual processors in that order,
 * passing the old Apache root returned by the httpd step to the other two. process builds the
 * httpd text by applying an XSL model to the world file, then substitutes $$params$$ and hands the
 * result to the httpd processor. When softwares are embedded, it also runs the SSL and manual
 * processors. unProcess removes what process wrote. Processors come fresh from
 * CAdminProcessorConfFactory on each call; the only state shared between methods is the file
 * context captured in the constructor.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.awis.main.CAdminManagerTargets;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXProcessorXsl;

import java.util.Properties;

public class CAdminTargetHttpApache extends CAdminAbstractTarget {

	/**
	 * Names of the stylesheet parameters set in generateModelHttp; each value comes from the
	 * matching CAdminConfigAwis getter.
	 */
	public static final String XSL_PARAM_WEBSERVERHOST = "WEBSERVERHOST";
	public static final String XSL_PARAM_SYSTEMTYPE = "SYSTEMTYPE";
	public static final String XSL_PARAM_INSTALLVERS = "INSTALLVERS";
	public static final String XSL_PARAM_INSTALLPATCH = "INSTALLPATCH";
	public static final String XSL_PARAM_SERVLETCONTAINER = "SERVLETCONTAINER";

	/**
	 * Folder created under _CUSTOMERS in the install data path to hold the customer copy of the
	 * httpd settings.
	 */
	private static final String CUSTOM_HTTPD_FOLDERNAME = "HTTPD";
	private static final String CONF_HTTPD_FOLDERNAME = "conf.d";
	/**
	 * Path under the Apache root whose content is copied into the customer conf.d when that folder
	 * is absent.
	 */
	private static final String CONF_HTTPD_ORIGINAL_SUBPATH = "ADXSSLDEFAULT/" + CONF_HTTPD_FOLDERNAME;

	private static final String MOD_SECURITY_FOLDERNAME = "MOD_SECURITY";
	/**
	 * Nested path created after the MOD_SECURITY copy, so that rules/enable exists even if the
	 * copied default lacks it.
	 */
	private static final String MOD_SECURITY_FULL_FOLDERNAME = MOD_SECURITY_FOLDERNAME + "/rules/enable";
	private static final String MOD_SECURITY_ORIGINAL_SUBPATH = "ADXSSLDEFAULT/" + MOD_SECURITY_FOLDERNAME;

	/**
	 * Obtained by a cast in the constructor, so a context whose file context is of another type
	 * fails there with ClassCastException.
	 */
	private CAdminFileContext pAdminFileContext;

	public CAdminTargetHttpApache(CAdminContext aContext, CAdminManagerTargets aManager) throws Exception {
		super(aContext, aManager, "apache");
		this.pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
	}

	/**
	 * The version is reduced to its generic form before it selects the XSL model, so several
	 * Apache versions share one stylesheet. Errors from the transform propagate to process.
	 */
	private String generateModelHttp(String aApacheVers, CAdminConfigAwis aConfig) throws Exception {
		String wX3WebConfigText = null;

		logBeginStep("Generate model of http from xsl file and x3world");
		CXFileText wX3World = pAdminFileContext.getFileX3World(false);
		// A missing world file is not fatal: a warning is recorded and the transform runs on the
		// empty world file instead.
		if (!wX3World.exists()) {
			addMsgWarning("targ.nox3world");
			wX3World = pAdminFileContext.getFileEmptyX3World(true);
		}

		aApacheVers = CAdminApacheUtils.getGerenicApacheVers(aApacheVers);
		CXFileText wConfXsl = pAdminFileContext.getFileModelConfHttpd(aApacheVers);

		CXProcessorXsl wProcess = new CXProcessorXsl(wConfXsl);
		Properties wXslParameters = new Properties();
		wXslParameters.put(XSL_PARAM_WEBSERVERHOST, aConfig.getWebServerHostName());
		wXslParameters.put(XSL_PARAM_SYSTEMTYPE, aConfig.getSystemType());
		wXslParameters.put(XSL_PARAM_INSTALLVERS, aConfig.getInstallVers());
		wXslParameters.put(XSL_PARAM_INSTALLPATCH, aConfig.getInstallPatch());
		wXslParameters.put(XSL_PARAM_SERVLETCONTAINER, aConfig.getServletContainerType());

		// The processor log is written before rethrowing so that the stylesheet diagnostics reach
		// the admin log; the original exception still propagates.
		try {
			wX3WebConfigText = wProcess.transformToStr(wX3World, wXslParameters);
		} catch (Exception e) {
			if (wProcess.hasLog()) {
				logWrite(wProcess.getLog());
			}
			throw e;
		}

		logConfig("MODEL OF SAGE X3WEB GENERATED HTTP CONFIGURATION ", wX3WebConfigText);
		logEndStep();
		return wX3WebConfigText;
	}

	/**
	 * No transformation is done here: the SSL model file matching the config's Apache version is
	 * read whole and returned as text.
	 */
	private String generateModelSSL(String aApacheVers, CAdminConfigAwis aConfigAwis) throws Exception {
		logBeginStep("Generate model of ssl from text file");

		CXFileText wFileModelSSL = pAdminFileContext.getFileModelConfSSL(aConfigAwis.getApacheVersion());
		String wX3WebConfigSSLtext = wFileModelSSL.readAll();

		logConfig("MODEL OF SAGE X3WEB GENERATED HTTP CONFIGURATION ", wX3WebConfigSSLtext);
		logEndStep();
		return wX3WebConfigSSLtext;
	}

	@Override
	public void process(CAdminConfig aConfig) throws Exception {
		logBeginStep("Process APACHE HTTPD configuration");

		CAdminConfigAwis wConfigAwis = (CAdminConfigAwis) aConfig;

		processConfHttpd(wConfigAwis);

		if (wConfigAwis.isEmbededSofts()) {
			processConfSSL(wConfigAwis);
			processConfManual(wConfigAwis);
		} else {
			logWrite("Softwares are not embedded  : no extra configuration to do.");
		}

		logEndStep();
	}

	/**
	 * Pipeline: XSL model, then parameter substitution, then the httpd processor writes the
	 * result.
	 */
	private void processConfHttpd(CAdminConfigAwis aConfigAwis) throws Exception {
		String wX3WebConfigHttpText = generateModelHttp(aConfigAwis.getApacheVersion(), aConfigAwis);
		wX3WebConfigHttpText = replaceparamsInModel(aConfigAwis, wX3WebConfigHttpText, "X3Web config Http text");

		IAdminProcessorConfHttpd wProcessor = CAdminProcessorConfFactory.newProcesorConfHttpd(getContext(), aConfigAwis);
		wProcessor.processNewConfigAWS(wX3WebConfigHttpText, aConfigAwis);
	}

	private void processConfManual(CAdminConfigAwis aConfigAwis) throws Exception {
		IAdminProcessorConfManual wProcessorConfManual = CAdminProcessorConfFactory.newProcesorConfManual(getContext(), aConfigAwis);
		wProcessorConfManual.processNewConfigAWS(aConfigAwis);
	}

	private void processConfSSL(CAdminConfigAwis aConfigAwis) throws Exception {
		String wX3WebConfigSSLText = generateModelSSL(aConfigAwis.getApacheVersion(), aConfigAwis);
		wX3WebConfigSSLText = replaceparamsInModel(aConfigAwis, wX3WebConfigSSLText, "X3Web config SSL text");

		IAdminProcessorConfSSL wProcessorConfSSL = CAdminProcessorConfFactory.newProcesorConfSSL(getContext(), aConfigAwis);
		wProcessorConfSSL.processNewConfigAWS(aConfigAwis, wX3WebConfigSSLText);
	}

	/**
	 * The model processor fills the $$params$$ first. On Unix-like systems every backslash in the
	 * whole result is then turned into a slash, e.g. "D:\data\conf" becomes "D:/data/conf",
	 * including any backslash that is not part of a path.
	 */
	private String replaceparamsInModel(CAdminConfigAwis aConfigAwis, String aModel, String aInfoAboutFile) throws Exception {
		logBeginStep("Replace $$params$$ in model");

		String wResult;
		CAdminProcessorMdl wProcessor = new CAdminProcessorMdl(getContext(), aConfigAwis);
		wResult = wProcessor.process(aModel, aInfoAboutFile);

		if (aConfigAwis.isSystemUnixLike()) {
			wResult = wResult.replace('\\', '/');
			logWrite("SystemUnixLike ==> replace all '\\' with '/''");
		}

		logEndStep();
		return wResult;
	}

	/**
	 * The directories must exist before the processors are initialized. The httpd init must run
	 * first because it returns the old Apache root that the SSL and manual inits need.
	 */
	public void setInstall(CAdminConfigAwis aConfigAwis) throws Exception {
		logBeginStep("Install APACHE HTTPD");

		if (aConfigAwis.isEmbededSofts()) {
			// create custom HTTPD directory files
			createCustomHttpdDirectory(aConfigAwis);
			
			IAdminProcessorConfHttpd wProcessor = CAdminProcessorConfFactory.newProcesorConfHttpd(getContext(), aConfigAwis);
			String wOldApacheRoot = wProcessor.initHttpdConf(aConfigAwis);

			IAdminProcessorConfSSL wProcessorConfSSL = CAdminProcessorConfFactory.newProcesorConfSSL(getContext(), aConfigAwis);
			wProcessorConfSSL.initConfSSL(aConfigAwis, wOldApacheRoot);

			IAdminProcessorConfManual wProcessorConfManual = CAdminProcessorConfFactory.newProcesorConfManual(getContext(), aConfigAwis);
			wProcessorConfManual.initConfManual(aConfigAwis, wOldApacheRoot);
		} else {
			logWrite("Softwares are not embedded : no installation to do.");
		}
		logEndStep();
	}

	/**
	 * Each folder is created only when absent, so a repeated install keeps existing customer
	 * content.
	 */
	private void createCustomHttpdDirectory(CAdminConfigAwis aConfigAwis) throws Exception {
		// _CUSTOMERS root directory
		CXFileDir wCustomersDir = new CXFileDir(aConfigAwis.getInstallDataPath(), "_CUSTOMERS");
		if (!wCustomersDir.exists()) {
			wCustomersDir.createHierarchy();
		}

		// HTTPD custom directory
		CXFileDir wHttpdDir = new CXFileDir(wCustomersDir, CUSTOM_HTTPD_FOLDERNAME);
		if (!wHttpdDir.exists()) {
			wHttpdDir.createHierarchy();
		}

		createCustomConfDirectory(wHttpdDir, aConfigAwis);
		createModSecurityDirectory(wHttpdDir, aConfigAwis);
	}

	/**
	 * The default conf.d is copied only if the customer folder does not exist yet, so the
	 * customer's edits survive a reinstall.
	 */
	private void createCustomConfDirectory(CXFileDir wDir, CAdminConfigAwis aConfigAwis) throws Exception {
		// conf.d
		CXFileDir wCustomDir = new CXFileDir(wDir, CONF_HTTPD_FOLDERNAME);
		if (!wCustomDir.exists()) {
			CXFileDir wFileDefault = new CXFileDir(aConfigAwis.getApacheRoot(), CONF_HTTPD_ORIGINAL_SUBPATH);
			wFileDefault.copyTo(wCustomDir, false);
			logWrite(String.format("Copy file [%s] in [%s].", wFileDefault.getAbsolutePath(), wCustomDir.getAbsolutePath()));
		} else {
			logWrite(String.format("File [%s] already exist.", wCustomDir.getAbsolutePath()));
		}
	}

	private void createModSecurityDirectory(CXFileDir wDir, CAdminConfigAwis aConfigAwis) throws Exception {
		// MOD_SECURITY
		CXFileDir wModSecDir = new CXFileDir(wDir, MOD_SECURITY_FOLDERNAME);
		CXFileDir wModSecDirfull = new CXFileDir(wDir, MOD_SECURITY_FULL_FOLDERNAME);
		// The copy must be decided before rules/enable is created: creating that path first would
		// make MOD_SECURITY exist and skip the default copy.
		if (!wModSecDir.exists()) {
			CXFileDir wFileDefault = new CXFileDir(aConfigAwis.getApacheRoot(), MOD_SECURITY_ORIGINAL_SUBPATH);
			wFileDefault.copyTo(wModSecDir, false);
			logWrite(String.format("Copy file [%s] in [%s].", wFileDefault.getAbsolutePath(), wModSecDir.getAbsolutePath()));
		} else {
			logWrite(String.format("File [%s] already exist.", wModSecDir.getAbsolutePath()));
		}
		
		if(!wModSecDirfull.exists()) {
			wModSecDirfull.createHierarchy();
		}
	}

	@Override
	public void unProcess(CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("Remove APACHE HTTPD configuration");

		CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
		CAdminConfigAwis wConfigAwis = wConfigMgr.getConfig(false);
		if (wConfigAwis != null) {
			IAdminProcessorConfHttpd wProcessor = CAdminProcessorConfFactory.newProcesorConfHttpd(getContext(), wConfigAwis);
			wProcessor.removeConfigX3Web(wConfigAwis, aResetVerb);

			if (wConfigAwis.isEmbededSofts()) {
				IAdminProcessorConfSSL wProcessorConfSSL = CAdminProcessorConfFactory.newProcesorConfSSL(getContext(), wConfigAwis);
				wProcessorConfSSL.removeConfigX3Web(wConfigAwis, aResetVerb);

				IAdminProcessorConfManual wProcessorConfManual = CAdminProcessorConfFactory.newProcesorConfManual(getContext(), wConfigAwis);
				wProcessorConfManual.removeConfigX3Web(wConfigAwis, aResetVerb);
			} else {
				logWrite("Softwares are not embedded : no configuration to remove.");
			}
		} else {
			logWrite("Current configuration is not found : nothing to remove.");
		}

		logEndStep();
	}

}
