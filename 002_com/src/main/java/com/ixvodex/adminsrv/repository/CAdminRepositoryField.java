/*
 * Reads one repository parameter straight from its DOM element on each call, so values always
 * reflect the current element. Attributes give the id, data type, label and boolean flags; child
 * elements give the initial value and the lists of targets and of service methods. isForSofts
 * decides whether the field belongs to a given kind of install.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * A parameter of the repository: &lt;field id="all.apache.apacheport" datatype="port" lib="..."
 * initbyinstall="true" locked="..." expert="..." initbyconsole="..." embededsofts="yes|no"&gt;
 * with its children valueinit, targets (ids of the targets to process when it changes),
 * servicesbefore and servicesafter (methods "id:method" to run before and after).
 */
public class CAdminRepositoryField {

	/** @return the model of the value of the field aFullName: "$$aFullName$$" */
	public static String getFieldNameReplacement(String aFullName) {
		// Example: "all.apache.apacheport" gives "$$all.apache.apacheport$$".
		return "$$" + aFullName + "$$";
	}

	private static List<String> getList(Element aElmt, String aTagName) {
		ArrayList<String> wList = new ArrayList<>();
		String wText = CXDomUtils.getTextNode(CXDomUtils.getFirstChildElmtByTag(aElmt, aTagName));
		if (wText != null) {
			// Splits on spaces and commas and drops empty tokens: "http:stop, sc:stop" gives two
			// entries; a missing child gives an empty list.
			StringTokenizer wST = new StringTokenizer(wText, " ,");
			while (wST.hasMoreTokens()) wList.add(wST.nextToken());
		}
		return wList;
	}

	private final Element pElmt;

	public CAdminRepositoryField(Element aElmt) {
		pElmt = aElmt;
	}

	private boolean getBool(String aName) {
		// Each call reads the attribute again; a missing attribute reads as "" before conversion.
		return CXStringUtils.strToBoolean(pElmt.getAttribute(aName));
	}

	public String getDataType() {
		return pElmt.getAttribute("datatype");
	}

	public Element getElement() {
		return pElmt;
	}

	public String getFullName() {
		return pElmt.getAttribute("id");
	}

	public String getLib() {
		return pElmt.getAttribute("lib");
	}

	public List<String> getServicesAfter() {
		return getList(pElmt, "servicesafter");
	}

	public List<String> getServicesBefore() {
		return getList(pElmt, "servicesbefore");
	}

	public List<String> getTargets() {
		return getList(pElmt, "targets");
	}

	/** @return the initial value, "" if it has none */
	public String getValueInit() {
		// A missing valueinit child or a null text gives "", never null.
		String wValue = CXDomUtils.getTextNode(CXDomUtils.getFirstChildElmtByTag(pElmt, "valueinit"));
		return wValue != null ? wValue : "";
	}

	public boolean isExpert() {
		return getBool("expert");
	}

	/** ----
	 * @param aEmbeddedSofts "yes" if the softwares are embedded (null: any install)
	 * @return true if the field is a parameter of this kind of install (no attribute embededsofts:
	 *         of all)
	 */
	public boolean isForSofts(String aEmbeddedSofts) {
		// Example: with "yes", a field with no embededsofts attribute and one with
		// embededsofts="yes" are kept, one with "no" is not; with null, all are kept.
		return aEmbeddedSofts == null || !pElmt.hasAttribute("embededsofts")
				|| CXStringUtils.strToBoolean(pElmt.getAttribute("embededsofts")) == CXStringUtils.strToBoolean(aEmbeddedSofts);
	}

	public boolean isInitByConsole() {
		return getBool("initbyconsole");
	}

	public boolean isInitByInstall() {
		return getBool("initbyinstall");
	}

	public boolean isLocked() {
		return getBool("locked");
	}
}
