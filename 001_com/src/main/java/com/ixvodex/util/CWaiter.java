/*
 * Lets one thread hand work to another and block until the answer arrives. The caller sets a limit
 * with setTimeWaitMax and calls waitReply, which sleeps through CLocker.startWaiting. The working
 * thread calls breakWaitingReply with its CReply, storing it in the shared pReply and ending the
 * wait. If the limit passes first, the object is still waiting and waitReply throws.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.reply.CReply;

/**
 * A work handed out to another thread: the caller waits (waitReply) for the reply the other
 * thread fills and hands back (breakWaitingReply).
 */
public class CWaiter extends CLocker {

	private CReply pReply;

	/**
	 * Defaults to 0 until setTimeWaitMax is called; the value is passed unchanged to startWaiting.
	 */
	private long pTimeWaitMax = 0;

	public CWaiter(ITracer aTracer, Thread aThread, CReply aReply) {
		super(aTracer, aThread);
		pReply = aReply;
	}

	/** ----------------------------------
	 * Sets the reply and wakes up the waiting thread.
	 */
	protected void breakWaitingReply(CReply aReply) {
		// The reply is stored before the waiter is woken, so the woken thread finds it with
		// getReply.
		pReply = aReply;
		breakWaitingReply();
	}

	public CReply getReply() {
		return pReply;
	}

	public void setReply(CReply aReply) {
		pReply = aReply;
	}

	/** ----------------------------------
	 * @param aTimeWaitMax the longest wait of waitReply, in milliseconds
	 */
	public void setTimeWaitMax(long aTimeWaitMax) {
		pTimeWaitMax = aTimeWaitMax;
	}

	/** ----------------------------------
	 * Waits for the reply, at most the time set by setTimeWaitMax.
	 *
	 * @throws CException when the reply has not come in that time or the wait is interrupted
	 */
	public void waitReply() throws CException {
		try {
			startWaiting(pTimeWaitMax);
		} catch (InterruptedException e) {
			throw new CException(e);
		}
		// Still waiting after startWaiting returns means the time ran out without a
		// breakWaitingReply.
		if (isWaiting()) {
			throw new CException(1, "No reply after the wait of [" + pTimeWaitMax + "] milliseconds.");
		}
	}
}
