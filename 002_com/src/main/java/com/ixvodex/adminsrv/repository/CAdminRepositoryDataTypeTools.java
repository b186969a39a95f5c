/*
 * Writes the labels of a component's repository data types file into a data folder through
 * CAdminLib, logging the component id first.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.commons.CAdminObject;

/**
 * Tools on the data types of the repository (file xrepositorydatatypes.xml) of a component.
 */
public class CAdminRepositoryDataTypeTools extends CAdminObject {

	private final String pComponentId;

	public CAdminRepositoryDataTypeTools(CAdminContext aContext, String aComponentId) {
		super(aContext);
		pComponentId = aComponentId;
	}

	/** ----
	 * Writes the labels of the data types file aDataTypesFilePath in the folder aDataPath.
	 */
	public void extractLibs(String aDataTypesFilePath, String aDataPath) throws Exception {
		// Logs the component before extraction so the labels written can be traced to it.
		logWriteDescr("Component", pComponentId);
		CAdminLib.extractLibs(this, aDataTypesFilePath, aDataPath);
	}
}
