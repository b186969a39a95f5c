/*
 * Fits the shared httpd.conf processing to the Apache 2.2 layout: it gives the file names and the
 * directive edits of each init step. Each step works on the lines from getApacheConfigLines,
 * between logBeginStep and logEndStep. enableDirective is the common tool: it leaves an active
 * line alone, uncomments a commented one and appends a missing one, so a step can run again
 * without making duplicates.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFileDir;

/**
 * The httpd.conf of Apache 2.2 (conf/httpd.conf, its original in conf/original): the SSL and the
 * manual are in conf/extra, server side includes give .shtml pages, the User and Group of a Unix
 * install are the owner of the tools.
 */
public class CAdminProcessorConfHttpd22 extends CAdminProcessorConfHttpd {

	private static final String CONF_HTTPD = "conf/httpd.conf";

	private static final String CONF_HTTPD_ORIGINAL = "conf/original/httpd.conf";

	/**
	 * The untouched copy comes first, then the working file.
	 */
	private static final String[] CONF_HTTPD_ALTERNATES = { CONF_HTTPD_ORIGINAL, CONF_HTTPD };

	private static final String CONF_MANUAL = "conf/extra/httpd-manual.conf";

	private static final String CONF_SSL = "conf/extra/httpd-ssl.conf";

	CAdminProcessorConfHttpd22(CAdminContext aContext, final CXFileDir aDirInstall) throws Exception {
		super(aContext, aDirInstall, CONF_HTTPD);
	}

	/** ----
	 * Uncomments the line holding aText (with its marker), or appends it if there is none.
	 */
	private void enableDirective(String aText, String aDirectiveId, String aComment) throws Exception {
		// The search gives -1 only when no line holds the text; the line it finds may be active or
		// commented.
		int wNumLine = getApacheConfigLines().findTextInCfgLines(aText);
		if (wNumLine == -1) {
			appendDirective(getApacheConfigLines(), aText, aDirectiveId, aComment);
			logWrite("Append the directive [%s].", aText);
		} else if (getApacheConfigLines().get(wNumLine).isComment()) {
			uncommentDirective(wNumLine, aDirectiveId, aComment);
			logWrite("Uncomment the directive [%s].", aText);
		}
	}

	@Override
	String[] getConfOriginalNames() {
		return CONF_HTTPD_ALTERNATES;
	}

	@Override
	String getHttpdConfName() {
		return CONF_HTTPD;
	}

	@Override
	String getSslConfPath() {
		return CONF_SSL;
	}

	/** ----
	 * The manual of Apache: its include is active.
	 */
	@Override
	void initExtraManual(CAdminConfigAwis aCurrentConfig) throws Exception {
		logBeginStep("initExtraManual");
		enableDirective(CONF_INCLUDE + ' ' + CONF_MANUAL, CONF_INCLUDE, "manual");
		logEndStep();
	}

	/** ----
	 * The include of the SSL configuration only counts when mod_ssl is loaded: it is put in an
	 * IfModule block (once).
	 */
	@Override
	void initExtraSSL(CAdminConfigAwis aCurrentConfig) throws Exception {
		logBeginStep("initExtraSSL");
		int wNumLine = getApacheConfigLines().findTextInCfgLines(CONF_INCLUDE + ' ' + CONF_SSL);
		// an include commented by commentIncludeSSl has its marker between it and the block's opening
		int wNumBefore = wNumLine > 0 && getLineOfApacheCfg(wNumLine - 1).startsWith(CONF_COMMENT_DIRECTIVE_COMMENT) ? wNumLine - 2 : wNumLine - 1;
		// With the include at 40, a marker at 39 and "<IfModule" with the SSL module id at 38, the
		// block is found and nothing changes. A missing include gives -2 here, and so false.
		boolean wInBlock = wNumBefore >= 0 && getLineOfApacheCfg(wNumBefore).trim().startsWith("<IfModule " + CONF_MODULEID_SSL);
		logWrite("Include of the SSL configuration at line [%d], in IfModule block=[%b]", wNumLine, wInBlock);
		// Wrapping only when the include is not already in the block keeps repeated runs from
		// nesting blocks.
		if (wNumLine > -1 && !wInBlock) markDirectiveConditional(wNumLine, CONF_MODULEID_SSL, CONF_INCLUDE, "ssl configuration");
		logEndStep();
	}

	/** ----
	 * The .shtml files are parsed for server side includes.
	 */
	@Override
	void initShtml(CAdminConfigAwis aCurrentConfig) throws Exception {
		logBeginStep("initShtml");
		enableDirective(CONF_DIRECTVE_ADDTYPE + " text/html .shtml", CONF_DIRECTVE_ADDTYPE, "shtml");
		enableDirective(CONF_DIRECTVE_ADDOUTPUTFILTER + " INCLUDES .shtml", CONF_DIRECTVE_ADDOUTPUTFILTER, "shtml");
		logEndStep();
	}

	/** ----
	 * On a Unix system the server runs as the owner of the tools (parameters
	 * all.host.ownertools and all.host.ownertools.group, when given).
	 */
	@Override
	void initUserAndGroup(CAdminConfigAwis aCurrentConfig) throws Exception {
		logBeginStep("initUserAndGroup");
		// Both values are read on every system but used only on Unix-like ones; a null or empty
		// value leaves that directive as it is.
		String wUser = aCurrentConfig.getProperty("all.host.ownertools");
		String wGroup = aCurrentConfig.getProperty("all.host.ownertools.group");
		if (aCurrentConfig.isSystemUnixLike()) {
			if (wUser != null && wUser.length() > 0) modifyOrAddOneDirective(CONF_DIRECTVE_USER, "", wUser, "initUserAndGroup");
			if (wGroup != null && wGroup.length() > 0) modifyOrAddOneDirective(CONF_DIRECTVE_GROUP, "", wGroup, "initUserAndGroup");
		}
		logEndStep();
	}
}
