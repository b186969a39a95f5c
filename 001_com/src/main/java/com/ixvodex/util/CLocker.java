/*
 * Pairs the wait of one thread with the work of another. The worker polls canContinue and keeps
 * trying while the inherited pWaiting flag is set, then calls breakWaitingReply when the step is
 * done. The waiting side can clear the flag with stopWaiting or, on failure, also interrupt the
 * worker with killThreadAfterWait. stopWaiting and canContinue read and write the flag under the
 * monitor of the locker. The optional thread only shows in the two descriptions and is the one
 * killThreadAfterWait interrupts.
 */
package com.ixvodex.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * The locker a thread waits on for the next step of a work run by another thread (pThread, the
 * one that breaks the wait, or NO_THREAD).
 */
public class CLocker extends CLockerBase implements IDescriber, ITraceDescriber {

	/**
	 * A null thread: the descriptions then leave out the Thread label, and killThreadAfterWait
	 * interrupts nothing.
	 */
	public static final Thread NO_THREAD = null;

	private final Thread pThread;

	public CLocker(ITracer aTracer) {
		this(aTracer, NO_THREAD);
	}

	public CLocker(ITracer aTracer, Thread aThread) {
		super(aTracer);
		pThread = aThread;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Waiting", isWaiting());
		if (pThread != null) CStringFacilities.addInStringDescr(aSB, "Thread", pThread.getName());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Waiting", isWaiting());
		if (pThread != null) aTB.appendDescr("Thread", pThread.getName());
		return aTB;
	}

	public int getLengthOfDescr() {
		return 64;
	}

	/** ----------------------------------
	 * The awaited step is done: wakes up the waiting thread.
	 */
	public void breakWaitingReply() {
		breakWaiting();
	}

	/** ----------------------------------
	 * The awaited step is under way: a wait not started yet no longer blocks, a started one runs
	 * on at the next breakWaitingReply (or its time out).
	 */
	public synchronized void stopWaiting() {
		// Written under the same monitor that canContinue reads it under, so the worker sees the
		// cleared flag at its next check.
		pWaiting = false;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/** ----------------------------------
	 * @return true while the waiting thread waits: the worker goes on with its tries
	 */
	public synchronized boolean canContinue() {
		return pWaiting;
	}

	/** ----------------------------------
	 * The wait failed: stops the wait and interrupts the worker thread (pThread) if it still runs.
	 */
	public void killThreadAfterWait() {
		stopWaiting();
		// isAlive skips a thread that has already ended. interrupt only sets the thread's flag or
		// wakes it from a blocking call, so the worker must still react to it.
		if (pThread != null && pThread.isAlive()) pThread.interrupt();
	}
}
