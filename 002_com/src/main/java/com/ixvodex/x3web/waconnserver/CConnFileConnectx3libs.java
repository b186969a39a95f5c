/*
 * Fixes the file id "connectx3libs" for a file located through the SolLib path rules of its
 * superclass.
 */
package com.ixvodex.x3web.waconnserver;

public class CConnFileConnectx3libs extends CConnFileSolLib {

	// ---------------------------------------------------------------------

	static final String FILE_ID = "connectx3libs";

	// ---------------------------------------------------------------------
	// methods

	CConnFileConnectx3libs(CConnBaseObject aFather, String aApplicationId) {
		super(aFather, aApplicationId, FILE_ID);
	}

}
