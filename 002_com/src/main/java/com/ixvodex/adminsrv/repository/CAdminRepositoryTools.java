/*
 * Builds a repository XML file from a tab separated table, checking each data type against a data
 * types DOM, and later stamps install version infos into it. Column names from the header row
 * become attributes of each "field", except those in CHILD_COLUMNS, which become child elements.
 * Both writing methods rewrite the file whole and work on a CAdminRepository so the fields can be
 * found by id.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Tools on the repository of a component: build it from a tab separated text (one field a line,
 * the first line naming the columns), write its labels, set its install version.
 */
public class CAdminRepositoryTools extends CAdminObject {

	/** the columns written as children of the field, the others are attributes */
	private static final List<String> CHILD_COLUMNS = Arrays.asList("valueinit", "targets", "servicesbefore", "servicesafter");

	private final String pComponentId;

	public CAdminRepositoryTools(CAdminContext aContext, String aComponentId) {
		super(aContext);
		pComponentId = aComponentId;
	}

	/** ----
	 * Builds the repository aRepPath from the tab separated file aTabFile (columns id, datatype,
	 * lib, valueinit, locked, expert, initbyinstall, initbyconsole, embededsofts, targets,
	 * servicesbefore, servicesafter; id first); each data type must be one of aDataTypes.
	 */
	public CAdminRepository createRepository(String aTabFile, String aRepPath, CXDomUtils aDataTypes, String aBuildNum) throws Exception {
		logBeginStep("createRepository");
		// Splits on LF or CRLF; the first line must be the header row.
		String[] wLines = CAdminLib.getFile(aTabFile, true).readAll().split("\r?\n");
		String[] wColumns = wLines[0].split("\t");
		CXDomUtils wDom = new CXDomUtils();
		Element wRoot = wDom.setRootElmt("repository");
		wRoot.setAttribute("component", pComponentId);
		wRoot.setAttribute("build", aBuildNum != null ? aBuildNum : "");
		for (int wI = 1; wI < wLines.length; wI++) {
			// Blank or space-only rows give no field.
			if (wLines[wI].trim().isEmpty()) continue;
			// The -1 limit keeps trailing empty cells, so cells stay aligned with their columns.
			String[] wValues = wLines[wI].split("\t", -1);
			Element wField = CXDomUtils.appendChildElmt(wRoot, "field");
			// Cells beyond the header are ignored, and a short row just sets fewer columns.
			for (int wJ = 0; wJ < wColumns.length && wJ < wValues.length; wJ++) {
				if (CHILD_COLUMNS.contains(wColumns[wJ])) {
					// Empty child columns are left out, except valueinit, which is always written,
					// even empty, so setValueInit finds an element to fill.
					if (!wValues[wJ].isEmpty() || wColumns[wJ].equals("valueinit")) CXDomUtils.appendTextChildElmt(wField, wColumns[wJ], wValues[wJ]);
				} else if (!wValues[wJ].isEmpty()) wField.setAttribute(wColumns[wJ], wValues[wJ]);
			}
			String wDataType = wField.getAttribute("datatype");
			// A row with no datatype cell looks up "" and is reported like any unknown data type.
			if (CXDomUtils.getFirstChildElmtByTagAndAttribut(aDataTypes.getRootElmt(), "datatype", "id", wDataType) == null) {
				CAdminError.errPost("rep.datatype.unknown", wDataType, wField.getAttribute("id"));
			}
		}
		CXFileUtf8 wFile = new CXFileUtf8(aRepPath);
		wFile.writeAll(wDom.toXml());
		logEndStep();
		// Reloads from the written file with all fields kept, so the result matches what is on
		// disk.
		return new CAdminRepository(getContext(), wFile);
	}

	/** ----
	 * Writes the labels of the repository aRepositoryFilePath in the folder aDataPath.
	 */
	public void extractLibs(String aRepositoryFilePath, String aDataPath) throws Exception {
		logWriteDescr("Component", pComponentId);
		CAdminLib.extractLibs(this, aRepositoryFilePath, aDataPath);
	}

	/** ----
	 * Writes the version aVersion in the repository aRepPath: in its root, and as initial value of
	 * the parameters all.control.installvers and all.control.installpatch.
	 */
	public void setInstallInfos(String aRepPath, CAdminRepositoryVersion aVersion) throws Exception {
		logBeginStep("setInstallInfos");
		CXFileUtf8 wFile = new CXFileUtf8(aRepPath);
		CAdminRepository wRepository = new CAdminRepository(getContext(), wFile);
		// Edits the root of the DOM held by the repository, which is what gets written below.
		aVersion.setInElement(wRepository.getDom().getRootElmt());
		setValueInit(wRepository, "all.control.installvers", aVersion.getVers());
		setValueInit(wRepository, "all.control.installpatch", aVersion.getPatch());
		wFile.writeAll(wRepository.getDom().toXml());
		logEndStep();
	}

	private void setValueInit(CAdminRepository aRepository, String aId, String aValue) {
		CAdminRepositoryField wField = aRepository.getField(aId);
		// A repository without this field is left as it is, with nothing logged.
		if (wField == null) return;
		CXDomUtils.setTextValue(CXDomUtils.getFirstChildElmtByTag(wField.getElement(), "valueinit"), aValue);
		logWriteDescr(aId, aValue);
	}
}
