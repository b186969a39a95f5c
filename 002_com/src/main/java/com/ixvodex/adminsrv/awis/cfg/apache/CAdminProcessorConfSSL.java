/*
 * Common steps for the Apache SSL configuration file; subclasses give its name, its original
 * copies and the SSL details: mutex, certificate, key and a final step. initConfSSL rewrites the
 * file's own settings. processNewConfigAWS and removeConfigX3Web manage the separate lines of the
 * solutions block. Every public step ends with save.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.commons.EAdminResetVerbFlag;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;

/**
 * The SSL configuration file of Apache: the install puts the root, the port and the server name
 * in it, with its mutex, certificate and key; the configuration adds the block of the solutions
 * when SSL is active.
 */
abstract class CAdminProcessorConfSSL extends CAdminProcessorConf implements IAdminProcessorConfSSL {

	/**
	 * Prefix shared by the restorable copy and the .save copy.
	 */
	static final String CONF_SSL_SVG_PREFIX = "ssl_conf_";

	CAdminProcessorConfSSL(CAdminContext aContext, CXFileDir aDirInstall, String aConfigFileName) throws Exception {
		super(aContext);
		setInstallDir(aDirInstall);
		if (aDirInstall == null || !aDirInstall.exists()) {
			CAdminError.errPost("cfg.apache.nodir", aDirInstall == null ? "NULL" : aDirInstall.getAbsolutePath());
		}
		read(aConfigFileName);
	}

	@Override
	CXFileText getFileConfig() throws Exception {
		return getFileConfig(getSSLConfName());
	}

	@Override
	CXFileText getFileConfig(String aName) throws Exception {
		return getFileTextConfig(aName, getConfOriginalNames());
	}

	@Override
	CXFileText getFileConfigRestore() throws Exception {
		return getFileConfigSvg(CONF_SSL_SVG_PREFIX, CONF_RESTORABLE_SUFFIX);
	}

	@Override
	CXFileText getFileConfigSvg() throws Exception {
		return getFileConfigSvg(CONF_SSL_SVG_PREFIX, ".save");
	}

	abstract String getSSLConfName();

	@Override
	public void initConfSSL(CAdminConfigAwis aConfigAwis, String aOldApacheRoot) throws Exception {
		logBeginStep("Initialize ssl configuration");
		String wApacheRoot = aConfigAwis.getApacheRoot().replace('\\', '/');
		// The root is replaced first, over the whole file. The Listen and VirtualHost lines are
		// rewritten only when present and are never added.
		if (aOldApacheRoot != null) replaceAllTextInCfgLines(aOldApacheRoot, wApacheRoot, false);
		String wPort = aConfigAwis.getApachePortSSL();
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines(CONF_LISTEN);
		if (wNumLine > -1) rewriteDirective(wNumLine, new CAdminApacheconfDirective(getContext(), CONF_LISTEN.trim(), wPort), "ssl port");
		wNumLine = getApacheConfigLines().findStartTextInCfgLines(CONF_VIRTUALHOST);
		// For port 8443 the line ends in "_default_:8443>".
		if (wNumLine > -1) rewriteCfgLine(wNumLine, CONF_VIRTUALHOST + "_default_:" + wPort + '>', "VirtualHost", "ssl port");
		setServerName(aConfigAwis, wPort);
		// The subclass steps run in this fixed order, after the common lines and before save.
		initSSLMutex(aConfigAwis);
		initSSLCertFile(aConfigAwis);
		initSSLKeyFile(aConfigAwis);
		postInitSSLConf(aConfigAwis, aOldApacheRoot);
		save();
		logEndStep();
	}

	abstract void initSSLCertFile(CAdminConfigAwis aCurrentConfig) throws Exception;

	abstract void initSSLKeyFile(CAdminConfigAwis aCurrentConfig) throws Exception;

	abstract void initSSLMutex(CAdminConfigAwis aCurrentConfig) throws Exception;

	abstract void postInitSSLConf(CAdminConfigAwis aCurrentConfig, String aOldApacheRoot) throws Exception;

	/** ----
	 * The block of the solutions is written only when SSL is active.
	 */
	@Override
	public void processNewConfigAWS(CAdminConfigAwis aConfigAwis, String aX3WebConfigSSLText) throws Exception {
		logBeginStep("Set ssl configuration");
		// With SSL off, an empty text is stored in place of the block text.
		storeX3WebConfigText(aConfigAwis.isApacheSSL() ? aX3WebConfigSSLText : "");
		save();
		logEndStep();
	}

	@Override
	public void removeConfigX3Web(CAdminConfigAwis aConfigAwis, CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("Remove ssl configuration");
		// The solutions lines are dropped in every case, and the file is saved even without
		// REVERT_TO_ORIGINAL, unlike the manual file.
		getX3WebConfigLines().clear();
		if (aResetVerb.hasFlag(EAdminResetVerbFlag.REVERT_TO_ORIGINAL)) {
			// Emptied first, so the saved file holds only what readOriginal loads.
			getApacheConfigLines().clear();
			readOriginal();
		}
		save();
		logEndStep();
	}
}
