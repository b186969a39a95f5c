/*
 * The base of the managers that the list of managers builds and caches. Each manager has a fixed
 * id and answers two requests: get info and reset config. Reply elements made with createElmt need
 * setDom to be called first with an element of the reply document.
 */
package com.ixvodex.adminsrv.commons;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A manager of one part of the admin server (configuration, services, targets...): it gives its
 * infos and resets its part; it builds its reply elements in the document set by setDom.
 */
public abstract class CAdminAbstractManager extends CAdminObject {

	private Document pDom = null;
	private final String pId;

	public CAdminAbstractManager(CAdminContext aContext, String aId) throws Exception {
		super(aContext);
		pId = aId;
	}

	/** ----
	 * Appends &lt;aTagName status="yes|no"/&gt; to aElmt.
	 *
	 * @return the element appended
	 */
	public Element addInfoHeader(Element aElmt, String aTagName, boolean aStatus) {
		// Created in the document that owns aElmt, not the one from setDom, so this works without
		// setDom.
		Element wElmt = aElmt.getOwnerDocument().createElement(aTagName);
		wElmt.setAttribute("status", aStatus ? "yes" : "no");
		aElmt.appendChild(wElmt);
		return wElmt;
	}

	/** @return a new element of the document of setDom */
	public Element createElmt(String aTagName) {
		// Uses the document kept by setDom; before the first setDom, pDom is null and this call
		// throws NullPointerException.
		return pDom.createElement(aTagName);
	}

	public String getID() {
		return pId;
	}

	/** ----
	 * Adds the infos of the manager for the profile aProfileId to aElmt.
	 */
	public abstract void mgrGetInfo(String aProfileId, Element aElmt) throws Exception;

	/** ----
	 * Resets what the verbs aListOfResetVerb ask of the manager.
	 */
	public abstract void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception;

	/** ----
	 * The elements are built in the document of aElmt.
	 */
	public void setDom(Element aElmt) {
		pDom = aElmt.getOwnerDocument();
	}
}
