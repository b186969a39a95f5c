/*
 * Measures elapsed time with System.nanoTime between start and stop and reports it in
 * milliseconds. Reading it while running gives the time so far.
 */
package com.ixvodex.tracecli;

/** A timer measuring a duration in milliseconds (nanosecond precision). */
public class CTraceTimer implements ITraceTimer {

	/** @return a new timer already started */
	public static CTraceTimer newStartedTimer() {
		CTraceTimer wTimer = new CTraceTimer();
		wTimer.start();
		return wTimer;
	}

	private long pStart = 0;
	private long pStop = 0;
	private boolean pStarted = false;

	public double getDuration() {
		long wEnd = pStarted ? System.nanoTime() : pStop;
		// For example, 12345678 ns gives 12.345678 ms, and a timer never started gives 0.
		return (wEnd - pStart) / 1000000.0;
	}

	/** @return the duration in milliseconds with 3 decimals, e.g. "12.345" */
	public String getFormatedDuration() {
		// Locale.ROOT keeps the dot as the decimal mark, whatever the default locale is.
		return String.format(java.util.Locale.ROOT, "%.3f", getDuration());
	}

	public boolean isStarted() {
		return pStarted;
	}

	public void reset() {
		pStart = 0;
		pStop = 0;
		pStarted = false;
	}

	public void start() {
		pStart = System.nanoTime();
		pStarted = true;
	}

	public void stop() {
		// Stopping a timer that is not running keeps the earlier stop time.
		if (pStarted) {
			pStop = System.nanoTime();
			pStarted = false;
		}
	}
}
