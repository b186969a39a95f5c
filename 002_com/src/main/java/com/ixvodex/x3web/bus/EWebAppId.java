/*
 * Lists the known web applications, each with a project name, a directory name, a Java package
 * name, an optional tools subdirectory and a flag for init/destroy checks. Static helpers map a
 * class's package, a directory or project name, or a case-insensitive constant name back to a
 * constant, returning null when nothing matches. switchPath rewrites a path from one web app's
 * location to another's.
 */
package com.ixvodex.x3web.bus;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXFileDir;

public enum EWebAppId {

	CACHESERVER(CWebAppId.CACHE_PRJ, "WACACHESERVER", CWebAppId.CACHE_PCK), //$NON-NLS-1$
	CONNSERVER(CWebAppId.CONN_PRJ, "WACONNSERVER", CWebAppId.CONN_PCK), //$NON-NLS-1$
	MISCSERVER(CWebAppId.MISC_PRJ, "WAMISCSERVER", CWebAppId.MISC_PCK), //$NON-NLS-1$
	PRINTSERVER(CWebAppId.PRINT_PRJ, "WAPRINTSERVER", CWebAppId.PRINT_PCK), //$NON-NLS-1$
	ROOTSERVER(CWebAppId.ROOT_PRJ, "WAROOTSERVER", CWebAppId.ROOT_PCK), //$NON-NLS-1$
	TERMSERVER(CWebAppId.TERM_PRJ, "WATERMSERVER", CWebAppId.TERM_PCK, "ADXTERM"), //$NON-NLS-1$ //$NON-NLS-2$
	WEBSERVER(CWebAppId.WEB_PRJ, "WAWEBSERVER", CWebAppId.WEB_PCK), //$NON-NLS-1$
	WORKFLOW(CWebAppId.WORKFLOW_PRJ, "WAWKFSERVER", CWebAppId.WORKFLOW_PCK), //$NON-NLS-1$
	WSTSTSERVER(CWebAppId.WSTST_PRJ, "WAWSTSTSERVER", CWebAppId.WSTST_PCK, "WSVCTESTER"), //$NON-NLS-1$ //$NON-NLS-2$
	WSVCSERVER(CWebAppId.WSVC_PRJ, "WAWSVCSERVER", CWebAppId.WSVC_PCK, "WSVCSERVER"), //$NON-NLS-1$ //$NON-NLS-2$
	X3DEBUGGER(CWebAppId.X3DBG_PRJ, "WAX3DEBUGGER", CWebAppId.X3DBG_PCK), //$NON-NLS-1$
	/**
	 * Its package is given as a literal string rather than a CWebAppId constant.
	 */
	X3TRACESERVER(CWebAppId.X3TRC_PRJ, "WAX3TRACESERVER", "com.ixvodex.x3.traceserver"), //$NON-NLS-1$ //$NON-NLS-2$
	XTENDSERVER(CWebAppId.XTEND_PRJ, "WAXTENDSERVER", CWebAppId.XTEND_PCK, "XTEND"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The only constant passing false for the init/destroy check; every other constant gets true
	 * through the shorter constructors.
	 */
	WIKISERVER(CWebAppId.WIKI_PRJ, "WAWIKISERVER", CWebAppId.WIKI_PCK, "WIKI", false);

	public static String getWebAppName(EWebAppId aWebAppId) {
		// Returns the text null for a null argument, so the result can go straight into messages.
		return (aWebAppId != null) ? aWebAppId.name() : "null"; //$NON-NLS-1$
	}

	/**
	 * Matches the exact package name only, so a class in a subpackage of a web app's package
	 * yields null.
	 */
	public static EWebAppId classToWebAppId(Class<?> aClass) {
		String wPackageName = aClass.getPackage().getName();
		for (EWebAppId wWebAppId : values()) {
			String wCurrentPN = wWebAppId.getPackageName();
			if (wCurrentPN != null && wCurrentPN.equals(wPackageName)) {
				return wWebAppId;
			}
		}
		return null;
	}

	public static EWebAppId dirNameToWebAppId(String aDirName) {
		// Each constant is tried on its directory name and then its project name before the next
		// constant, so the first in declaration order that matches either wins; for example
		// WAWEBSERVER gives WEBSERVER.
		for (EWebAppId wWebAppId : values()) {
			if (wWebAppId.getDirName().equals(aDirName)) {
				return wWebAppId;
			}
			if (wWebAppId.getProjectName().equals(aDirName)) {
				return wWebAppId;
			}
		}
		return null;
	}

	public static EWebAppId idToWebAppId(String aId) {
		for (EWebAppId wWebAppId : values()) {
			// Case-insensitive, so termserver and TermServer both give TERMSERVER.
			if (wWebAppId.name().equalsIgnoreCase(aId)) {
				return wWebAppId;
			}
		}
		return null;
	}

	// replaces the source webapp's directory name (or else its project name) in the path by the target's
	public static String switchPath(String aPath, EWebAppId aWebAppFrom, EWebAppId aWebAppTo) throws Exception {
		// String.replace changes every occurrence; for example /apps/WATERMSERVER/x switched from
		// TERMSERVER to WEBSERVER gives /apps/WAWEBSERVER/x. A null path, or one containing
		// neither name, throws CException.
		if (aPath != null) {
			String wPathPart = aWebAppFrom.getDirName();
			if (aPath.contains(wPathPart)) {
				return aPath.replace(wPathPart, aWebAppTo.getDirName());
			}
			wPathPart = aWebAppFrom.getProjectName();
			if (aPath.contains(wPathPart)) {
				return aPath.replace(wPathPart, aWebAppTo.getProjectName());
			}
		}
		throw new CException("Can't switch WebApp context [%s => %s] in path [%s]", aWebAppFrom.name(), //$NON-NLS-1$
				aWebAppTo.name(), aPath != null ? aPath : "null"); //$NON-NLS-1$
	}

	private String pDirName;
	private String pPackageName;
	private String pProjectName;
	private String pTOOLSSubDirName;
	private boolean pCheckInitDestroy;

	private EWebAppId(String aProjectName, String aDirName, String aPackageName) {
		// Leaves the tools subdirectory null.
		this(aProjectName, aDirName, aPackageName, null);
	}

	private EWebAppId(String aProjectName, String aDirName, String aPackageName, String aTOOLSSubDirName) {
		// Sets the init/destroy check to true.
		this(aProjectName, aDirName, aPackageName, aTOOLSSubDirName, true);
	}

	private EWebAppId(String aProjectName, String aDirName, String aPackageName, String aTOOLSSubDirName,
			boolean aCheckInitDestroy) {
		this.pProjectName = aProjectName;
		this.pDirName = aDirName;
		this.pPackageName = aPackageName;
		this.pTOOLSSubDirName = aTOOLSSubDirName;
		this.pCheckInitDestroy = aCheckInitDestroy;
	}

	/**
	 * Passes the given web apps directory and this constant's directory name to CXFileDir.
	 */
	public CXFileDir getDir(CXFileDir aWebAppsDir) {
		return new CXFileDir(aWebAppsDir, this.getDirName());
	}

	public String getDirName() {
		return this.pDirName;
	}

	public String getTOOLSSubDirName() {
		return this.pTOOLSSubDirName;
	}

	public boolean checkInitDestroy() {
		return this.pCheckInitDestroy;
	}

	public String getPackageName() {
		return this.pPackageName;
	}

	public String getProjectName() {
		return this.pProjectName;
	}

}
