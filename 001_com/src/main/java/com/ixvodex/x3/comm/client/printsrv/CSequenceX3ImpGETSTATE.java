/*
 * Asks for a job's state: runSequence stores the job id and runs GETSTATE. The request is built
 * from that id, and replies are read through the shared path.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

class CSequenceX3ImpGETSTATE extends CSequenceX3Imp {

	/**
	 * Set at the start of runSequence; the request built for GETSTATE reads it.
	 */
	private String pJobId;

	CSequenceX3ImpGETSTATE(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSender,
			long aAllSequenceMaxTimeout, long aOneRequestMaxTimeout) {
		super(aTracer, aCommClient, aSender, aAllSequenceMaxTimeout, aOneRequestMaxTimeout);
	}

	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_GETSTATE:
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestGETSTATE(this.pTracer, this, this.pJobId)
					: null);
			break;
		default:
			super.doCurrentOrder();
			break;
		}
	}

	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_GETSTATE:
			return this.readReplyX3ImpRequest(aSegment);
		default:
			return super.doCurrentReply(aSegment);
		}
	}

	protected CX3ImpReply runSequence(String aJobId) throws CCommException {
		this.pJobId = aJobId;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(this.pTracer, ORDER_X3IMP_GETSTATE, LIB_X3IMP_GETSTATE);
		// The reply is labelled with GETSTATE so it matches the order being run.
		return (CX3ImpReply) super.runSequence(ORDER_X3IMP_GETSTATE, wX3ImpReply);
	}
}
