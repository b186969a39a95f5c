/*
 * Runs one pool request on its assigned entry in a thread of its own, which the constructor
 * starts. The run method asks the entry for a server reply and turns any failure into an error
 * status on the request's reply. It records the server status unless the reply already has one. It
 * then frees the entry and wakes whoever waits for the reply, and it does these last two steps
 * whether the exchange succeeded or not.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqReply;
import com.ixvodex.x3.comm.util.CCommException;

public class CPoolThreadExecutor extends CPoolThread implements IDescriber,
		ITraceDescriber {
	static final String LIB_METHOD_EXECONEREQUEST = "execOneRequest";
	static final String LIB_METHOD_STARTEXEC = "startExecutor";
	public static final long TIME_MAX = 120000L;

	/**
	 * Builds the thread id from the father's id and the launch number; for example, father E1 and
	 * launch 3 give E1_3.
	 */
	private static String buildExcecutorId(final CPoolObjectBase aFather,
			final int aNumLauching) {
		return aFather.getId() + '_' + aNumLauching;
	}

	CPoolEntry pPoolEntry;
	CPoolRequest pPoolRequest;
	protected long pTimeOutReply = TIME_MAX;
	protected long pTimeoutSequence = TIME_MAX;

	CPoolThreadExecutor(final CPoolObjectBase aFather,
			final int aNumLauching, final CPoolRequest aPoolRequest)
			throws CCommException {
		super(aFather, buildExcecutorId(aFather, aNumLauching));
		pPoolRequest = aPoolRequest;
		// The execution timer and the timeouts are set before the thread starts, since run reads
		// this state at once; the constructor values replace the TIME_MAX defaults.
		pPoolRequest.getSadfsqPoolReply().timerStartExecDuration();
		pPoolEntry = aPoolRequest.getEntry();
		pTimeoutSequence = 600000L;
		pTimeOutReply = 300000L;
		traceEndConstructor();
		startPoolThread();
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Wraps an unexpected throwable as error code 18, naming the given order id and a short form
	 * of the error.
	 */
	CCommException buildUncachedError(Throwable e, String aSpgmId) {
		String wErrorInfos = CException.eMiniInString(e);
		String wMess = getPoolResources().getMessage("error.pool.exec.uncached",
				new Object[] { aSpgmId, wErrorInfos });
		return new CCommException(18, wMess);
	}

	void dispose() {
		super.traceStartDispose();
		killPoolThread(DEFAULT_JOIN_DURATION);
		pPoolEntry = null;
		pPoolRequest = null;
		super.endOfDispose();
	}

	int execOneRequestl() throws CCommException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECONEREQUEST);
			getPoolRequest().addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The returned status is taken from the reply the entry gives back.
		CSadfsqReply wSadfsqReply = pPoolEntry.askSadfsq(getPoolRequest());
		return wSadfsqReply.getStatus();
	}

	CPoolEntry getEntry() {
		return pPoolEntry;
	}

	CPoolRequest getPoolRequest() {
		return pPoolRequest;
	}

	public void run() {
		Throwable wError = null;
		// Stays -1 when execution fails before a status comes back, and that -1 is then stored as
		// the server status if the reply has none.
		int wStatus = -1;
		super.run();
		try {
			while (canContinue()) {
				wStatus = execOneRequestl();
				// Each pass executes the request once and then calls stopRunning; the loop also
				// ends on any exception.
				stopRunning();
			}
		} catch (CCommException e) {
			wError = e;
		} catch (Throwable e) {
			wError = buildUncachedError(e,
					String.valueOf(pPoolRequest.getOrderId()));
		}
		if (wError != null) {
			pTracer.trace(this, "run", wError);
			pPoolRequest.getSadfsqPoolReply().setStatusNOTOK(wError);
		}
		CSadfsqPoolReply wMainIxvodexPoolReply = pPoolRequest
				.getSadfsqPoolReply();
		boolean wMainReplyHasServerStatus = wMainIxvodexPoolReply
				.hasServerStatus();
		// A status already set on the reply is kept; only a missing one is filled in.
		if (!wMainReplyHasServerStatus)
			wMainIxvodexPoolReply.setServerStatus(wStatus);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("run");
			wTB.appendDescr("serverStatus", wStatus);
			wTB.appendDescr("abnormalServerStatus", CSadfsqPoolReply
					.isServerStatusAbnormal(wStatus));
			wTB.appendDescr("mainReplyHasServerStatus", wMainReplyHasServerStatus);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Reached on success and failure alike, since every throwable is caught above, so the
		// entry is always released and the waiting caller woken.
		pPoolRequest.getEntry().setFree();
		pPoolRequest.breakWaitingReply();
		traceEndRunning();
	}

	void startPoolThread() throws CCommException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STARTEXEC);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			pThread.setPriority(4);
			pThread.start();
		} catch (IllegalThreadStateException e) {
			String wMessages = getPoolResources().getMessage(
					"error.pool.sequence.cant.start", new Object[] { getId() });
			// Code 53 carries the start-error message naming this executor's id.
			throw new CCommException(53, wMessages);
		}
	}
}
