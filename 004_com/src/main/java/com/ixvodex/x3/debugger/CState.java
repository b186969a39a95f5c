/*
 * Holds one debugger state entry: an upper-cased id with an optional index suffix, a label looked
 * up from a small fixed table, and the raw value text. The constructor derives the id and then the
 * label from it, so the label is fixed once the object exists. toString and toStringDescr format
 * all three fields.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.util.CStringFacilities;

public class CState {
	
	/**
	 * Label returned by idToLib for any key that matches none of the known keys.
	 */
	static String UNKNOWN = "???";	
	
	static String STR_0_KEY = "DBGSTR(0)";
	static String STR_0_LIB = "Default classe list";
	
	static String STR_1_KEY = "DBGSTR(1)";
	static String STR_1_LIB = "Default mask list";	
	
	static String STR_2_KEY = "DBGSTR(2)";
	static String STR_2_LIB = "Default file list";
	
	static String LONG_6_KEY = "DBGLONG(6)";
	static String LONG_6_LIB = "Fichiers Utilisees";
	
	/** key. */
	private String pId;
	
	/** Lib. */
	private String pLib;
	
	/** Value. */
	private String pValue;
	
	/** 
	 * Constructeur CState().
	 * @param aId 
	 * @param aValue 
	 */
	public CState(String aId, int aNum, String aValue) {
		super();
		// The name is upper-cased before the key is built, so ("dbgstr", 0) becomes "DBGSTR(0)"
		// and matches STR_0_KEY. A null aId throws NullPointerException here.
		pId = buildKey(aId.toUpperCase(), aNum);
		pLib = idToLib(pId);
		pValue = aValue;
	}
	
	/**
	 * A negative aNum returns the bare id with no suffix; otherwise the index goes in parentheses,
	 * e.g. ("DBGSTR", 2) gives "DBGSTR(2)".
	 */
	private static String buildKey(String aId, int aNum) {
		if (aNum < 0) {
			return aId;
		}
		StringBuilder wSB = new StringBuilder(32);
		wSB.append(aId).append('(').append(aNum).append(')');
		return wSB.toString();
	} 
	
	/** @return pId */
	public String getId() {
		return pId;
	}
	
	/** @return pLib */
	public String getLib() {
		return pLib;
	}
	
	/** @return pValue */
	public String getValue() {
		return pValue;
	}
	
	/**
	 * @param aId 
	 * @return Lib for id
	 */
	private String idToLib(String aId) {
		// Matching is exact and case-sensitive on the full key, so only DBGSTR(0), DBGSTR(1) and
		// DBGSTR(2) get a label.
		if (aId.equals(STR_0_KEY)) {
			return STR_0_LIB;
		}
		if (aId.equals(STR_1_KEY)) {
			return STR_1_LIB;
		}
		if (aId.equals(STR_2_KEY)) {
			return STR_2_LIB;
		}
		return UNKNOWN;
	}
	
	/** @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return toStringDescr();
	}
	
	/** @return self as descr. */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(64);
		// The id passes through alignStringToLeft with width 10 before it is added.
		CStringFacilities.addInStringDescr(wSB, "Id", CStringFacilities.alignStringToLeft(pId, 10));
		CStringFacilities.addInStringDescr(wSB, "Value", pValue);
		CStringFacilities.addInStringDescr(wSB, "Lib", pLib);
		return wSB.toString();
	} // toStringDescr
	
}
