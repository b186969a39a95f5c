/*
 * Base of the admin server requests: subclasses do their work in execute, reading from the input
 * element and writing to the output element given at construction. The input may be null, and
 * getProfileId handles that case.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;

import org.w3c.dom.Element;

/**
 * A request of the admin server: its id, its input (the "data" element of the request, which may
 * be missing) and its output (the "data" element of its reply).
 */
public abstract class CAdminAbstractRequest extends CAdminObject {

	private final String pId;
	/**
	 * Null when the request has no "data" element; subclasses must check it before reading.
	 */
	private final Element pInputDataElmt;
	private final Element pOutputDataElmt;

	public CAdminAbstractRequest(CAdminContext aContext, String aId, Element aInputDataElmt, Element aOutputDataElmt) throws Exception {
		super(aContext);
		pId = aId;
		pInputDataElmt = aInputDataElmt;
		pOutputDataElmt = aOutputDataElmt;
	}

	/** ----
	 * Runs the request.
	 *
	 * @return true if OK
	 */
	public abstract boolean execute() throws Exception;

	public String getID() {
		return pId;
	}

	public Element getInputDataElmt() {
		return pInputDataElmt;
	}

	public Element getOutputDataElmt() {
		return pOutputDataElmt;
	}

	/** @return the attribute "profile" of the input, "" if none */
	public String getProfileId() {
		// Gives "" both when the input is missing and when it has no profile attribute, since DOM
		// getAttribute returns "" for an absent attribute.
		return pInputDataElmt != null ? pInputDataElmt.getAttribute("profile") : "";
	}
}
