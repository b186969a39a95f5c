/*
 * Fetches a job's result: runSequence stores the job id, points the reply at the caller's byte
 * buffer and runs GETRESULT. That order sends a request built from the id, then reads replies
 * through the shared path until the status reports it complete.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

class CSequenceX3ImpGETRESULT extends CSequenceX3Imp {

	/**
	 * Set by runSequence before the sequence starts, and read when the request is built.
	 */
	private String pJobtId;

	CSequenceX3ImpGETRESULT(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSender,
			long aAllSequenceMaxTimeout, long aOneRequestMaxTimeout) {
		super(aTracer, aCommClient, aSender, aAllSequenceMaxTimeout, aOneRequestMaxTimeout);
	}

	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (this.getOrderToSend()) {
		case ORDER_X3IMP_GETRESULT:
			this.sendX3ImpRequest(this.isNewOrderToSend() ? new CX3ImpRequestGETRESULT(this.pTracer, this, this.pJobtId)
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
		case ORDER_X3IMP_GETRESULT:
			// The shared reader repeats GETRESULT while the status says incomplete, so the result
			// can arrive over several replies.
			return this.readReplyX3ImpRequest(aSegment);
		default:
			return super.doCurrentReply(aSegment);
		}
	}

	protected CX3ImpReply runSequence(String aJobId, IBytesBuffer aBytesBuffer) throws CCommException {
		this.pJobtId = aJobId;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(this.pTracer, ORDER_X3IMP_GETRESULT, LIB_X3IMP_GETRESULT);
		// //
		// ajout du IBytesBuffer dans lequel
		// sera charge le resultat du rapport
		// //
		wX3ImpReply.initValueBin(aBytesBuffer);
		// initValueBin must run before the sequence so the reply data lands in the caller's
		// buffer.
		return (CX3ImpReply) super.runSequence(ORDER_X3IMP_GETRESULT, wX3ImpReply);
	}
}
