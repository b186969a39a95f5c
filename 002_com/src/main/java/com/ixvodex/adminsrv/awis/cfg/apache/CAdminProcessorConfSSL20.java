/*
 * Adapts the shared SSL configuration steps to the ssl.conf of Apache 2.0: the parent class drives
 * the steps and calls these hooks. The certificate and key hooks change nothing. They look up
 * their directive, resolve a relative path against the install folder, and log the result, warning
 * when the file is missing. The mutex hook rewrites its directive only on Windows, and the
 * post-init hook only logs.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

/**
 * The SSL configuration of Apache 2.0 (conf/ssl.conf): on Windows its mutex is "default"; its
 * certificate and key are those its directives name.
 */
public class CAdminProcessorConfSSL20 extends CAdminProcessorConfSSL {

	private static final String CONF_SSL = "conf/ssl.conf";

	/**
	 * Returned by getConfOriginalNames: the default copy first, then ssl.conf itself.
	 */
	private static final String[] CONF_SSL_ALTERNATES_DEFAULT = { "conf/ssl.default.conf", CONF_SSL };

	CAdminProcessorConfSSL20(CAdminContext aContext, CXFileDir aDirInstall) throws Exception {
		super(aContext, aDirInstall, CONF_SSL);
	}

	/** ----
	 * Warns if the file named by the directive aDirectiveId is missing.
	 */
	private void checkSSLFile(String aDirectiveId) throws Exception {
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines(aDirectiveId);
		// A missing directive is not an error, so nothing is checked or warned.
		if (wNumLine == -1) return;
		String wPath = new CAdminApacheconfDirective(getContext(), getLineOfApacheCfg(wNumLine)).getAllDatas();
		CXFile wFile = new CXFile(wPath);
		// A relative path, e.g. conf/x.crt, is resolved against getInstallDir(); an absolute path
		// is kept as written.
		if (!wFile.isAbsolute()) wFile = new CXFile(getInstallDir(), wPath);
		logWrite("%s=[%s] exists=[%b]", aDirectiveId, wFile.getAbsolutePath(), wFile.exists());
		if (!wFile.exists()) addMsgWarning("cfg.apache.ssl.nofile", wFile.getAbsolutePath());
	}

	@Override
	String[] getConfOriginalNames() {
		return CONF_SSL_ALTERNATES_DEFAULT;
	}

	@Override
	String getSSLConfName() {
		return CONF_SSL;
	}

	@Override
	void initSSLCertFile(CAdminConfigAwis aCurrentConfig) throws Exception {
		checkSSLFile("SSLCertificateFile");
	}

	@Override
	void initSSLKeyFile(CAdminConfigAwis aCurrentConfig) throws Exception {
		checkSSLFile("SSLCertificateKeyFile");
	}

	@Override
	void initSSLMutex(CAdminConfigAwis aCurrentConfig) throws Exception {
		int wNumLine = getApacheConfigLines().findStartTextInCfgLines(CONF_DIRECTVE_SSLMUTEX);
		// Only an existing directive is rewritten, and only on Windows; on other systems the file
		// keeps its value.
		if (wNumLine > -1 && aCurrentConfig.isSystemWindows()) {
			rewriteDirective(wNumLine, new CAdminApacheconfDirective(getContext(), CONF_DIRECTVE_SSLMUTEX, "default"), "windows mutex");
		}
	}

	/** ----
	 * Nothing more for this version.
	 */
	@Override
	void postInitSSLConf(CAdminConfigAwis aCurrentConfig, String aOldApacheRoot) throws Exception {
		logWrite("postInitSSLConf: nothing more for Apache 2.0");
	}
}
