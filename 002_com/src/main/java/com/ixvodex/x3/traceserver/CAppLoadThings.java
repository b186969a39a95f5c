/*
 * Splash loading step that reports progress as the share of pNbCall calls done so far.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.gui.splash.CLoadThings;
import com.ixvodex.gui.splash.CSplash;
import com.ixvodex.gui.splash.ISplashWaiter;

class CAppLoadThings extends CLoadThings {

  CAppLoadThings(ISplashWaiter aSplashWaiter, CSplash aSplash, int aNbCall, long aTempoBetweenCalls) {
    super(aSplashWaiter, aSplash, aNbCall, aTempoBetweenCalls);
  }

  public void loadThing(int aNbCall) {
    // Integer math multiplies before dividing, so call 3 of 12 gives 300 / 12 = 25 rather than 0.
    pSplash.setProgress(100 * aNbCall / pNbCall, "loading (" + aNbCall + ")");
  }
}
