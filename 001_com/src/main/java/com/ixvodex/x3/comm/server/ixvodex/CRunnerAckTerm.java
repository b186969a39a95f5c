/*
 * Ends the session when the termination action arrives: traces the segment, asks the session to
 * remove itself, and returns true.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;

public class CRunnerAckTerm extends CRunnerAction {
	/**
	 * @param aTracer
	 * @param aIxvodexSession
	 */
	CRunnerAckTerm(ITracer aTracer, CSession aIxvodexSession) {
		// Builds its id from server action code 1077, the same code the call runner uses.
		super(aTracer, aIxvodexSession, buildId(1077));
	}

	@Override
	public boolean execAction(CSegmentAction aSegmentAction) throws Exception {
		traceExecAction(aSegmentAction);
		pIxvodexSession.removeMe();
		return true;
	}

	@Override
	public boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception {
		// Ignores the timer so both entry points share one behaviour.
		return execAction(aSegmentAction);
	}

}
