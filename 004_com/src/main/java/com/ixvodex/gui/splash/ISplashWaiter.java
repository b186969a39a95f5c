package com.ixvodex.gui.splash;

/** An application shown once its splash ends. */
public interface ISplashWaiter {

	/** called on the event thread once the splash is closed */
	void doWhenSpashEnded();

	/** @return true once the application is ready: the splash can close */
	boolean isSpashWaiterReady();
}
