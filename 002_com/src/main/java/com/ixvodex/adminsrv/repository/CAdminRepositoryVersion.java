/*
 * Collects the install version from the command arguments and writes it as attributes of a
 * repository root. The version and patch are required and reported at construction when missing;
 * the number, name and branch are optional and written only when given.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.awis.utilities.CAdminCmdArgs;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.util.CStringFacilities;

import org.w3c.dom.Element;

/**
 * The install version given to the command "setinstallinfos": -ivers and -ipatch (required),
 * -iversnum, -iversname, -ibranch.
 */
public class CAdminRepositoryVersion {

	private final String pBranch;
	private final String pPatch;
	private final String pVers;
	private final String pVersName;
	private final String pVersNum;

	public CAdminRepositoryVersion(CAdminCmdArgs aArgs) throws Exception {
		pVers = aArgs.getParamInstallVers();
		pPatch = aArgs.getParamInstallPatch();
		pVersNum = aArgs.getParamInstallVersnum();
		pVersName = aArgs.getParamInstallVersname();
		pBranch = aArgs.getParamInstallBranch();
		// Both checks run before any use, so setInElement and the getters can count on vers and
		// patch.
		if (pVers == null) CAdminError.errPost("args.notfound", aArgs.toString(), "ivers");
		if (pPatch == null) CAdminError.errPost("args.notfound", aArgs.toString(), "ipatch");
	}

	public String getPatch() {
		return pPatch;
	}

	public String getVers() {
		return pVers;
	}

	/** ----
	 * Sets the attributes vers, patch, versnum, versname and branch of aElmt.
	 */
	public void setInElement(Element aElmt) {
		aElmt.setAttribute("vers", pVers);
		aElmt.setAttribute("patch", pPatch);
		// Optional values are only set when present, so an existing attribute of the same name is
		// left untouched otherwise.
		if (pVersNum != null) aElmt.setAttribute("versnum", pVersNum);
		if (pVersName != null) aElmt.setAttribute("versname", pVersName);
		if (pBranch != null) aElmt.setAttribute("branch", pBranch);
	}

	public String toStringDescr() {
		// Gives the five values in a fixed order, Vers, Patch, VersNum, VersName, Branch,
		// separated by single spaces, including the optional ones.
		return CStringFacilities.toStringDescr("Vers", pVers) + ' ' + CStringFacilities.toStringDescr("Patch", pPatch) + ' '
				+ CStringFacilities.toStringDescr("VersNum", pVersNum) + ' ' + CStringFacilities.toStringDescr("VersName", pVersName) + ' '
				+ CStringFacilities.toStringDescr("Branch", pBranch);
	}
}
