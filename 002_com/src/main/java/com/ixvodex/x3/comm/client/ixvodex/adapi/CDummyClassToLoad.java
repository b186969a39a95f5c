/*
 * Class with no state that COfficeType loads by name before looking up package resources.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

public class CDummyClassToLoad {

	public String getMe() {
		return getClass().getName();
	}

}
