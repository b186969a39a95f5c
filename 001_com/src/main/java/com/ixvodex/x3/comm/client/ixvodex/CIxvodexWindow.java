/*
 * Holds a window id, its function id and a timestamp kept as a string; instances are built only
 * inside this package and read through getters.
 */
package com.ixvodex.x3.comm.client.ixvodex;

public class CIxvodexWindow {

	private String pFunctionId;
	
	private String pWindowId;
	
	private String pTimeStamp;
	
	CIxvodexWindow(String aWindowId, String aFunctionId, String aTimeStamp) {
		super();
		pFunctionId = aFunctionId;
		pWindowId = aWindowId;
		pTimeStamp = aTimeStamp;
	}

	public String getId() {
		return pWindowId;
	}

	public String getTimeStampInString() {
		return pTimeStamp;
	}

	public String getFunctionId() {
		return pFunctionId;
	}
}
