/*
 * Checks that the admin server can run on this machine. It writes the command version and then one
 * element per checked path into the output data, each with an exists attribute, and adds a warning
 * for every missing path. A missing path never fails the request, and execute always returns true.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminAbstractFileContext;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Request "testadxadmin": checks the admin server can run here: its version, and for its tools
 * folder, its data folder and its install file whether they exist.
 */
public class CAdminReqValid extends CAdminAbstractRequest {

	public CAdminReqValid(CAdminContext aContext, String aID, Element aParams, Element aResults) throws Exception {
		super(aContext, aID, aParams, aResults);
	}

	/**
	 * A null file counts as missing and is written as an empty path, so the output always holds
	 * one element per check, in call order.
	 */
	private void addCheck(String aTagName, File aFile) {
		boolean wExists = aFile != null && aFile.exists();
		Element wElmt = CXDomUtils.appendTextChildElmt(getOutputDataElmt(), aTagName, aFile != null ? aFile.getAbsolutePath() : "");
		wElmt.setAttribute("exists", wExists ? "yes" : "no");
		logWriteDescr(aTagName, wExists);
		if (!wExists) addMsgWarning("req.valid.missing", aTagName, aFile != null ? aFile.getAbsolutePath() : "");
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminAbstractFileContext wFiles = getContext().getFileContext();
		CXDomUtils.appendTextChildElmt(getOutputDataElmt(), "version", getContext().getResources().getCommandVers());
		addCheck("tools", wFiles.getAdxComponantBinDir());
		addCheck("data", wFiles.getAdxComponantDataDir());
		// Whatever getFileConfigInstall(false) returns, a null or absent file only turns into a
		// warning here.
		addCheck("install", wFiles.getFileConfigInstall(false));
		logEndStep();
		return true;
	}
}
