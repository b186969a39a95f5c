/*
 * Watches a worker thread: run loops while the thread passed to the constructor is alive, sleeping
 * 200 ms per turn and logging the time since run began, then logs the total. The worker must
 * already be started when run begins, since Thread.isAlive is false for an unstarted thread and
 * the loop would end at once.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;

class CPatchSupervisor extends CAdminObject implements Runnable { 

	// /////////////////////////////////////////////////////////////////////
	// Fields and constants
	// /////////////////////////////////////////////////////////////////////
	private Thread pThreadRunner;

	// /////////////////////////////////////////////////////////////////////
	// Constructor
	// /////////////////////////////////////////////////////////////////////
	CPatchSupervisor(CAdminContext aContext, Thread aThreadRunner)
			throws Exception {
		super(aContext);

		pThreadRunner = aThreadRunner;
	}

	// /////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////
	private boolean getContinue() {
		return pThreadRunner.isAlive();
	}

	// /////////////////////////////////////////////////////////////////////
	// Protected / Private methods
	// /////////////////////////////////////////////////////////////////////
	public void run() {

		logBeginStep("runSupervisor");

		long wDuration = 0;
		long wStartTime = System.currentTimeMillis();
		while (getContinue()) {
			tempo(200);
			wDuration = System.currentTimeMillis() - wStartTime;
			logWrite("Wait since [%d] millisecs", wDuration);
		}
		wDuration = System.currentTimeMillis() - wStartTime;
		logWrite("Total duration [%d] millisecs", wDuration);

		pThreadRunner = null;

		logEndStep();
	}

	/**
	 * Any exception from sleep, including an interrupt, is swallowed, so only the worker's end
	 * stops the watch loop.
	 */
	private void tempo(long aMillisecs) {
		try {
			Thread.sleep(aMillisecs);
		} catch (Throwable t) {
		}
	}

}
