/*
 * Loads the services infos file as a DOM and copies out the description of one service for a
 * reply. The lookup keys on the "id" attribute of the "service" children of the root element.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Element;

/**
 * The infos of the services (file xservicesinfos.xml): one "service" element a service id, whose
 * children describe it.
 */
public class CAdminServicesInfos extends CXDomUtils {

	public CAdminServicesInfos(CXFileText aFile) throws Exception {
		super(aFile);
	}

	/** ----
	 * Appends to aRoot a copy of the children of the service aServiceId (nothing if unknown).
	 */
	public void appendClonedServiceInfos(Element aRoot, String aServiceId) {
		// Only the first "service" with this id is used; a later one with the same id is never
		// read.
		Element wService = getFirstChildElmtByTagAndAttribut(getRootElmt(), "service", "id", aServiceId);
		if (wService == null) return;
		for (Element wElmt = getFirstChildElmt(wService); wElmt != null; wElmt = getFirstSiblingElmt(wElmt)) {
			// Each child element is handed to attachElement with aRoot as target, in document
			// order; text between elements is skipped.
			attachElement(wElmt, aRoot);
		}
	}
}
