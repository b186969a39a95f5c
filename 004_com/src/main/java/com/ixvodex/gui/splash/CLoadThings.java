/*
 * Runs on its own daemon thread, which the constructor starts. The subclass's loadThing steps run
 * on this thread, and the splash is shown and closed through CSplash. The waiter's callback is
 * passed to the event thread, and the daemon flag keeps this thread from holding the JVM open.
 */
package com.ixvodex.gui.splash;

import javax.swing.SwingUtilities;

/**
 * Shows a splash while an application starts: calls loadThing aNbCall times, waiting
 * aTempoBetweenCalls before each call and after the last one, then waits for the application to
 * be ready, closes the splash and calls doWhenSpashEnded.
 */
public abstract class CLoadThings extends Thread {

	protected final int pNbCall;
	protected final CSplash pSplash;
	private final ISplashWaiter pSplashWaiter;
	private final long pTempo;

	public CLoadThings(ISplashWaiter aSplashWaiter, CSplash aSplash, int aNbCall, long aTempoBetweenCalls) {
		super("X3_CLoadThings");
		setDaemon(true);
		pSplashWaiter = aSplashWaiter;
		pSplash = aSplash;
		pNbCall = aNbCall;
		pTempo = aTempoBetweenCalls;
		start();
	}

	/** one step of the loading, aNbCall from 1 to pNbCall */
	public abstract void loadThing(int aNbCall);

	@Override
	public void run() {
		pSplash.showSplash();
		// For pNbCall 3 the sequence is wait, load 1, wait, load 2, wait, load 3, wait: four waits
		// in all. With 0 there is only one wait and no load.
		for (int wI = 0; wI <= pNbCall; wI++) {
			if (wI > 0) {
				loadThing(wI);
			}
			tempo(pTempo);
		}
		// Polls every 100 ms until the waiter is ready.
		while (!pSplashWaiter.isSpashWaiterReady()) {
			tempo(100);
		}
		pSplash.endSplash();
		SwingUtilities.invokeLater(() -> pSplashWaiter.doWhenSpashEnded());
	}

	private void tempo(long aMillisecs) {
		try {
			sleep(aMillisecs);
		} catch (InterruptedException e) {
			// the wait is only shorter
		}
	}
}
