/*
 * A CXLog built from a folder, a base name and the number of files to keep, adding no behavior of
 * its own.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXLog;

/**
 * The log file of an admin program: "aName.log" in the folder aDir, keeping aNbMax files.
 */
public class CAdminLog extends CXLog {

	public CAdminLog(CXFileDir aDir, String aName, int aNbMax) {
		super(aDir, aName, aNbMax);
	}
}
