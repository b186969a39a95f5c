/*
 * Describes one method to run on a service, parsed from "id:method" text or from a service
 * element, where the id is "type" or "type/subtype". Two instances are equal when they share type,
 * sub type, method name ignoring case and parameters, which lets CAdminServiceMethods drop
 * duplicates. The text form rebuilds "id:method(params)" from the same separators.
 */
package com.ixvodex.adminsrv.commons;

import java.util.Objects;

import org.w3c.dom.Element;

/**
 * A method (start, stop, install, uninstall) to run on a service: its type ("http", "sc", or "*"
 * for all), its sub type, its parameters. A service id is "type" or "type/subtype".
 */
public class CAdminServiceMethod {

	/**
	 * The name of a method.
	 */
	public static class CMethod {
		private final String pName;

		public CMethod(String aName) {
			pName = aName;
		}

		public String getMethodName() {
			return pName;
		}
	}

	private static final char ID_SEP = '/';
	private static final char METHOD_SEP = ':';

	/** @return "aType/aSubType", or aType if there is no sub type */
	public static String buildID(String aType, String aSubType) {
		// Example: ("sc", "x") gives "sc/x"; ("http", null) and ("http", "") both give "http".
		return aSubType == null || aSubType.length() == 0 ? aType : aType + ID_SEP + aSubType;
	}

	/** ----
	 * @return the method written "id:method" in aText ("http:stop")
	 */
	public static CAdminServiceMethod fromText(String aText) {
		// aText must contain ':'; otherwise wPos is -1 and substring throws
		// StringIndexOutOfBoundsException.
		int wPos = aText.indexOf(METHOD_SEP);
		String wId = aText.substring(0, wPos);
		// Example: "http/a:stop" gives type "http", sub type "a", method "stop" and null
		// parameters; only the first ':' splits, so the method keeps any later ':'.
		return new CAdminServiceMethod(idToType(wId), idToSubType(wId), aText.substring(wPos + 1), null);
	}

	/** @return the sub type of the service id aID, "" if it has none */
	public static String idToSubType(String aID) {
		int wPos = aID.indexOf(ID_SEP);
		// Only the first '/' splits: "a/b/c" gives sub type "b/c".
		return wPos < 0 ? "" : aID.substring(wPos + 1);
	}

	/** @return the type of the service id aID */
	public static String idToType(String aID) {
		int wPos = aID.indexOf(ID_SEP);
		return wPos < 0 ? aID : aID.substring(0, wPos);
	}

	private final CMethod pMethod;
	private final String pParams;
	private final String pSubType;
	private final String pType;

	/** ----
	 * The method of the element &lt;service id="http" method="start" params="..."/&gt;.
	 */
	public CAdminServiceMethod(Element aServiceElmt) {
		// A missing id or method attribute reads as ""; a missing params attribute becomes null
		// instead of "", so it stays unequal to an empty params="".
		this(idToType(aServiceElmt.getAttribute("id")), idToSubType(aServiceElmt.getAttribute("id")), aServiceElmt.getAttribute("method"),
				aServiceElmt.hasAttribute("params") ? aServiceElmt.getAttribute("params") : null);
	}

	public CAdminServiceMethod(String aType, String aSubType, CMethod aMethod, String aParams) {
		pType = aType;
		pSubType = aSubType;
		pMethod = aMethod;
		pParams = aParams;
	}

	public CAdminServiceMethod(String aType, String aSubType, String aMethod, String aParams) {
		this(aType, aSubType, new CMethod(aMethod), aParams);
	}

	/** ----
	 * Same type, sub type, method (any case) and parameters.
	 */
	@Override
	public boolean equals(Object aObj) {
		if (!(aObj instanceof CAdminServiceMethod)) return false;
		CAdminServiceMethod wOther = (CAdminServiceMethod) aObj;
		// A null sub type and an empty one compare equal, so "http" built from an element (sub
		// type "") matches one built with null.
		return pType.equals(wOther.pType) && Objects.equals(getSubTypeOrEmpty(), wOther.getSubTypeOrEmpty())
				&& getMethodName().equalsIgnoreCase(wOther.getMethodName()) && Objects.equals(pParams, wOther.pParams);
	}

	public CMethod getMethod() {
		return pMethod;
	}

	public String getMethodName() {
		return pMethod.getMethodName();
	}

	public String getParams() {
		return pParams;
	}

	public String getSubType() {
		return pSubType;
	}

	private String getSubTypeOrEmpty() {
		return pSubType == null ? "" : pSubType;
	}

	public String getType() {
		return pType;
	}

	@Override
	public int hashCode() {
		// Uses only the type and the lower-cased method name, so objects equal under the
		// case-insensitive equals share a hash.
		return Objects.hash(pType, getMethodName().toLowerCase());
	}

	/** @return "id:method", with "(params)" if it has parameters */
	@Override
	public String toString() {
		// Example: type "http", sub type "a", method "stop", params "x" gives "http/a:stop(x)".
		return buildID(pType, pSubType) + METHOD_SEP + getMethodName() + (pParams != null ? "(" + pParams + ')' : "");
	}
}
