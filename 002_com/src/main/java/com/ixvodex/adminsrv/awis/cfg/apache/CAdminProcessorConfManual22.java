/*
 * Handles conf/extra/httpd-manual.conf of Apache 2.2, whose only change is the Apache root in its
 * paths. The constructor reads the file at once, so the other methods work on its lines, and each
 * change ends with save.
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
 * The configuration of the manual of Apache 2.2 (conf/extra/httpd-manual.conf): its paths follow
 * the root of Apache.
 */
public class CAdminProcessorConfManual22 extends CAdminProcessorConf implements IAdminProcessorConfManual {

	private static final String CONF_MANUAL = "conf/extra/httpd-manual.conf";

	private static final String[] CONF_MANUAL_ALTERNATES = { "conf/original/extra/httpd-manual.conf", CONF_MANUAL };

	CAdminProcessorConfManual22(CAdminContext aContext, CXFileDir aDirInstall) throws Exception {
		super(aContext);
		setInstallDir(aDirInstall);
		// A null or missing install directory is reported through CAdminError with its path, or
		// with NULL.
		if (aDirInstall == null || !aDirInstall.exists()) {
			CAdminError.errPost("cfg.apache.nodir", aDirInstall == null ? "NULL" : aDirInstall.getAbsolutePath());
		}
		read(CONF_MANUAL);
	}

	@Override
	String[] getConfOriginalNames() {
		return CONF_MANUAL_ALTERNATES;
	}

	@Override
	CXFileText getFileConfig() throws Exception {
		return getFileConfig(CONF_MANUAL);
	}

	@Override
	CXFileText getFileConfig(String aName) throws Exception {
		return getFileTextConfig(aName, CONF_MANUAL_ALTERNATES);
	}

	@Override
	CXFileText getFileConfigRestore() throws Exception {
		// The restorable copy and the .save copy share the prefix and differ only by suffix.
		return getFileConfigSvg("manual_conf_", CONF_RESTORABLE_SUFFIX);
	}

	@Override
	CXFileText getFileConfigSvg() throws Exception {
		return getFileConfigSvg("manual_conf_", ".save");
	}

	@Override
	public void initConfManual(CAdminConfigAwis aConfigAwis, String aOldApacheRoot) throws Exception {
		logBeginStep("Initialize manual configuration");
		// Every occurrence of the old root becomes the new root with '\' turned to '/', so
		// "C:\Apache" is written "C:/Apache". A null old root only saves the file.
		if (aOldApacheRoot != null) replaceAllTextInCfgLines(aOldApacheRoot, aConfigAwis.getApacheRoot().replace('\\', '/'), false);
		save();
		logEndStep();
	}

	/** ----
	 * When the root of Apache changed, its paths follow it.
	 */
	@Override
	public void processNewConfigAWS(CAdminConfigAwis aConfigAwis) throws Exception {
		logBeginStep("Set manual configuration");
		if (aConfigAwis.hasOldConfig() && aConfigAwis.isPropertyModified(CAdminConfigAwis.FLD_APACHE_ROOT)) {
			// The old root is turned to '/' too, the form initConfManual wrote, so the replacement
			// finds it in the file.
			initConfManual(aConfigAwis, aConfigAwis.getOldConfigAwis().getApacheRoot().replace('\\', '/'));
		}
		logEndStep();
	}

	@Override
	public void removeConfigX3Web(CAdminConfigAwis aConfigAwis, CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("Remove manual configuration");
		// Without REVERT_TO_ORIGINAL the file is left unchanged and not saved.
		if (aResetVerb.hasFlag(EAdminResetVerbFlag.REVERT_TO_ORIGINAL)) {
			getApacheConfigLines().clear();
			readOriginal();
			save();
		}
		logEndStep();
	}
}
