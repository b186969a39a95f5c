/*
 * Writes the labels of a component's services infos file into a data folder through CAdminLib,
 * logging the component id first.
 */
package com.ixvodex.adminsrv.commons;

/**
 * Tools on the infos of the services (file xservicesinfos.xml) of a component.
 */
public class CAdminServicesTools extends CAdminObject {

	private final String pComponentId;

	public CAdminServicesTools(CAdminContext aContext, String aComponentId) {
		super(aContext);
		pComponentId = aComponentId;
	}

	/** ----
	 * Writes the labels of the services file aServicesFilePath in the folder aDataPath.
	 */
	public void extractLibs(String aServicesFilePath, String aDataPath) throws Exception {
		// Logs the component before extraction so the labels written can be traced to it.
		logWriteDescr("Component", pComponentId);
		CAdminLib.extractLibs(this, aServicesFilePath, aDataPath);
	}
}
