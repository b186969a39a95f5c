/*
 * Client connection that reads flow-kind segments, with tracing of this connection switched off
 * when it is built.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

// -----------------------------------------------------------------------------
public class CConnClientFlow extends CConnClient {

	//-------------------------------------------------
	// Constructeurs
	//-------------------------------------------------
	public CConnClientFlow(ITracer aTracer, IConnConfig aConnConfig, String aHost, int aPort, String aConnectionUsage)
	{ super(aTracer,ESegmentKind.SEGFLOW, aConnConfig, aHost, aPort, aConnectionUsage);
	  setTraceThisConnectionOff();
	}

}
