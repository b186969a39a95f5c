/*
 * Client connection that reads node-kind segments, with tracing of this connection switched on
 * when it is built.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

// -----------------------------------------------------------------------------
public class CConnClientBinary extends CConnClient {

	//-------------------------------------------------
	// Constructeurs
	//-------------------------------------------------
	public CConnClientBinary(ITracer aTracer, IConnConfig aConnConfig, String aHost, int aPort, String aConnectionUsage) {
		super(aTracer, ESegmentKind.SEGNODE, aConnConfig, aHost, aPort, aConnectionUsage);
		setTraceThisConnectionOn();
	}

}
