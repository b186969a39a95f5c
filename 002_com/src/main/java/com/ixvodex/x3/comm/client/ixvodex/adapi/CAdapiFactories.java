/*
 * Parses the leading integer of a comma-separated value, where the text before the first comma is
 * the type number.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;

public class CAdapiFactories {

	static final String LIB_METHOD_EXTRACTTYPE = "extactType";

	static int extactType(ITracer aTracer, String aValue) { 
		int wPos;
		try {
			wPos = aValue.indexOf(',');
			// For "12,abc" this returns 12; with no comma indexOf gives -1, substring throws, and
			// the method traces the error and returns -1.
			return Integer.parseInt(aValue.substring(0, wPos));
		} catch (Exception e) {
			aTracer.trace(CAdapiFactories.class, LIB_METHOD_EXTRACTTYPE, e);
			return -1;
		}
	}
}
