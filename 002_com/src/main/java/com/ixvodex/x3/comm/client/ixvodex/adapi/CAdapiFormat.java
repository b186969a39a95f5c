/*
 * Adapts the shared format stub to this client, supplying a null tracer when none is given.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.formater.CFormatStub;

public class CAdapiFormat extends CFormatStub {

	static public CAdapiFormat newEmptyFormat(int aFormaterKind) {
		// An empty pattern string gives a format of the requested kind with no pattern.
		return new CAdapiFormat(aFormaterKind, "");
	}

	public CAdapiFormat(int aFormaterKind, String aFormat) {
		this(CTracerNull.getInstance(), aFormaterKind, aFormat);
	}

	public CAdapiFormat(ITracer aTracer, int aFormaterKind, String aFormat) {
		super(aTracer, aFormaterKind, aFormat);
	}

}
