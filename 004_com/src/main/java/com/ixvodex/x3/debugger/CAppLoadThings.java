/*
 * Splash-screen loader whose step reports progress as a percentage of the total call count given
 * at construction.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.gui.splash.CLoadThings;
import com.ixvodex.gui.splash.CSplash;
import com.ixvodex.gui.splash.ISplashWaiter;

class CAppLoadThings extends CLoadThings {
	CAppLoadThings(ISplashWaiter aSplashWaiter, CSplash aSplash, int aNbCall, long aTempoBetweenCalls) {
		super(aSplashWaiter, aSplash, aNbCall, aTempoBetweenCalls);
	}

	public void loadThing(int aNbCall) {
		// Multiplying before dividing keeps integer precision: call 3 of 4 gives 300 / 4 = 75,
		// where 3 / 4 * 100 would give 0.
		pSplash.setProgress(100 * aNbCall / pNbCall, "loading (" + aNbCall + ")");
	}
}
