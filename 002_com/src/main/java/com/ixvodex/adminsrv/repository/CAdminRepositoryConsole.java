/*
 * Writes a repository in the form the console reads: a "params" element with one "param" per
 * field, then a "datatypes" element. Values come from the current configuration file, and dynamic
 * data types get their values from CAdminRepositoryDataType at the time of the call. The DOM of
 * the data types comes from the file context of the admin context.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The repository as the console reads it: &lt;params&gt; (one &lt;param id datatype lib&gt; a field,
 * with valueinit, locked, expert, initbyinstall, initbyconsole and the current value) then
 * &lt;datatypes&gt; (with the values of the dynamic ones).
 */
public class CAdminRepositoryConsole extends CAdminObject {

	public CAdminRepositoryConsole(CAdminContext aContext) {
		super(aContext);
	}

	public void addRepositoryToDom(Element aRoot, CAdminRepository aRepository) throws Exception {
		addRepositoryToDom(aRoot, aRepository, true);
	}

	/** ----
	 * @param aWithValues true to add the current values (of the file config.ini)
	 */
	public void addRepositoryToDom(Element aRoot, CAdminRepository aRepository, boolean aWithValues) throws Exception {
		// Example: a field all.apache.apacheport with value 80 in config.ini gives a param with
		// id, datatype and lib attributes, the children valueinit, locked, expert, initbyinstall
		// and initbyconsole, then value "80".
		logBeginStep("addRepositoryToDom");
		Properties wValues = new Properties();
		CXFileText wConfigFile = getContext().getFileContext().getFileConfigCurrent(false);
		// Values are read only when asked for and when the config file exists; otherwise wValues
		// stays empty and no "value" child is written.
		if (aWithValues && wConfigFile != null && wConfigFile.exists()) wValues = CXListUtils.getPropertiesFromFile(wConfigFile);
		Element wParams = CXDomUtils.appendChildElmt(aRoot, "params");
		for (CAdminRepositoryField wField : aRepository.getFields().values()) {
			Element wParam = CXDomUtils.appendChildElmt(wParams, "param");
			wParam.setAttribute("id", wField.getFullName());
			wParam.setAttribute("datatype", wField.getDataType());
			wParam.setAttribute("lib", wField.getLib());
			CXDomUtils.appendTextChildElmt(wParam, "valueinit", wField.getValueInit());
			CXDomUtils.appendTextChildElmt(wParam, "locked", String.valueOf(wField.isLocked()));
			CXDomUtils.appendTextChildElmt(wParam, "expert", String.valueOf(wField.isExpert()));
			CXDomUtils.appendTextChildElmt(wParam, "initbyinstall", String.valueOf(wField.isInitByInstall()));
			CXDomUtils.appendTextChildElmt(wParam, "initbyconsole", String.valueOf(wField.isInitByConsole()));
			// Written only when the key is in the file; a key present with an empty value still
			// gives an empty "value" element.
			if (wValues.containsKey(wField.getFullName())) CXDomUtils.appendTextChildElmt(wParam, "value", wValues.getProperty(wField.getFullName()));
		}
		Element wDataTypes = CXDomUtils.appendChildElmt(aRoot, "datatypes");
		Element wDefs = getContext().getFileContext().getDomOfRepositoryDataTypes().getRootElmt();
		for (Element wDef = CXDomUtils.getFirstChildElmtByTag(wDefs, "datatype"); wDef != null; wDef = CXDomUtils.getFirstSiblingElmtByTag(wDef, "datatype")) {
			// Each data type definition is attached under "datatypes", and the dynamic values
			// below are added to the attached element, not to the source definition.
			Element wDataType = CXDomUtils.attachElement(wDef, wDataTypes);
			// A type that is not dynamic gives an empty map, so its element gets no extra values.
			for (Map.Entry<String, String> wValue : CAdminRepositoryDataType.getDynamicValues(wDef.getAttribute("id")).entrySet()) {
				CXDomUtils.appendTextChildElmt(wDataType, "value", wValue.getKey()).setAttribute("lib", wValue.getValue());
			}
		}
		// Counts all fields of the repository, which equals the number of "param" elements
		// written.
		logWriteDescr("NbParams", aRepository.getNbFields());
		logEndStep();
	}
}
