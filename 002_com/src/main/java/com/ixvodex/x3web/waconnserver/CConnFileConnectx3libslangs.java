/*
 * Fixes the file id "connectx3libslangs" for a file located through the SolLib path rules of its
 * superclass.
 */
package com.ixvodex.x3web.waconnserver;

public class CConnFileConnectx3libslangs extends CConnFileSolLib {

	// ---------------------------------------------------------------------

	static final String FILE_ID = "connectx3libslangs";

	// ---------------------------------------------------------------------
	// methods

	CConnFileConnectx3libslangs(CConnBaseObject aFather, String aApplicationId) {
		super(aFather, aApplicationId, FILE_ID);
	}

}
