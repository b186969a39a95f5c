/*
 * Client-side technical infos bean extending the server class. It adds its own traceRequestSize
 * field, which the overridden getter returns in place of the parent's value, and isBusy, which
 * returns getBusy.
 */
package com.ixvodex.awss.stubs;

/**
 * The technical infos of a web-service reply as the client reads them: the bean of the server
 * side, with the size of the trace kept apart from its text.
 */
public class CAdxTechnicalInfos extends com.zenvonor.x3.bundle.shared.web.webservice.CAdxTechnicalInfos {

	private int traceRequestSize;

	@Override
	public int getTraceRequestSize() {
		return traceRequestSize;
	}

	public void setTraceRequestSize(int aTraceRequestSize) {
		traceRequestSize = aTraceRequestSize;
	}

	public boolean isBusy() {
		return getBusy();
	}
}
