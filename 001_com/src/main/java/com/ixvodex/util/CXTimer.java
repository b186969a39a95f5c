/*
 * Measures elapsed wall-clock milliseconds; stop before any start returns the time since the
 * epoch, since pStart is 0.
 */
package com.ixvodex.util;

/**
 * Measures a duration in milliseconds: start, then stop.
 */
public class CXTimer {

	private long pStart;

	public void start() {
		pStart = System.currentTimeMillis();
	}

	/** ----
	 * @return the milliseconds since start
	 */
	public long stop() {
		return System.currentTimeMillis() - pStart;
	}
}
