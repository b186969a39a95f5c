/*
 * Fixes the file id "connectx3langs" for a file located through the DosPar path rules of its
 * superclass.
 */
package com.ixvodex.x3web.waconnserver;

public class CConnFileConnectx3langs extends CConnFileDosPAr {

	// ---------------------------------------------------------------------

	static final String FILE_ID = "connectx3langs";

	// ---------------------------------------------------------------------
	// methods

	CConnFileConnectx3langs(CConnBaseObject aFather, String aApplicationId) {
		super(aFather, aApplicationId, FILE_ID);
	}

}
