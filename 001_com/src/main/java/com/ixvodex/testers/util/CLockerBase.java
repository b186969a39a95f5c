/*
 * Lets one thread block until another calls breakWaiting, using the flag pWaiting and this
 * object's monitor. All the state methods are synchronized on that monitor. The flag, not the
 * notification, decides when a wait ends, so the waiting loops also cover wake-ups that arrive
 * with the flag still raised.
 */
package com.ixvodex.testers.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.tracecli.CTracerNull;

/**
 * Lets a thread wait until another one breaks the wait. prepareWaiting arms the locker before the
 * work the other thread answers is handed out, so a break arriving before startWaiting is kept
 * and the wait does not block.
 */
public class CLockerBase {

	protected ITracer pTracer;

	/**
	 * Raised only by prepareWaiting and lowered only by breakWaiting; each wait loop reads it
	 * under the monitor.
	 */
	protected boolean pWaiting = false;

	public CLockerBase(ITracer aTracer) {
		pTracer = aTracer;
	}

	/** ----------------------------------
	 * Ends the wait and wakes up the waiting thread.
	 */
	public synchronized void breakWaiting() {
		pWaiting = false;
		notifyAll();
		if (pTracer.traceLevelFilter(9)) pTracer.trace(this, 9, ".breakWaiting");
	}

	public synchronized boolean isWaiting() {
		return pWaiting;
	}

	public synchronized void prepareWaiting() {
		pWaiting = true;
	}

	/** ----------------------------------
	 * Makes it garbage collector friendly.
	 */
	public void releaseRefs() {
		// Swaps in the null tracer rather than null, so breakWaiting stays callable after the
		// release and simply traces nothing.
		pTracer = CTracerNull.getInstance();
	}

	/** ----------------------------------
	 * Waits, with no time limit, until the wait is broken.
	 */
	public synchronized void startWaiting() throws InterruptedException {
		while (pWaiting) wait();
	}

	/** ----------------------------------
	 * Waits until the wait is broken or aTimeOut milliseconds are gone.
	 */
	public synchronized void startWaiting(long aTimeOut) throws InterruptedException {
		long wEnd = System.currentTimeMillis() + aTimeOut;
		long wLeft = aTimeOut;
		// Requiring wLeft above zero keeps wait from ever getting 0, which would block with no
		// limit. For example, aTimeOut 1000 and a wake-up at 400 ms without a break waits 600
		// more. A timeout returns with no exception, so the caller checks isWaiting to tell it
		// from a break.
		while (pWaiting && wLeft > 0) {
			wait(wLeft);
			wLeft = wEnd - System.currentTimeMillis();
		}
	}
}
