/*
 * Pairs an id with a value, both strings set by the constructor.
 */
package com.ixvodex.x3.comm.client.ixvodex;

class CProperty {

	String pId;
	String pValue;

	CProperty(final String aId, final String aValue) {
		pId = aId;
		pValue = aValue;
	}

	String getId() {
		return pId;
	}

	String getValue() {
		return pValue;
	}
}
