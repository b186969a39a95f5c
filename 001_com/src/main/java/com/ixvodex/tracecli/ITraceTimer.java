package com.ixvodex.tracecli;

/** A timer measuring a duration in milliseconds. */
public interface ITraceTimer {

	/** @return the measured duration in milliseconds (up to now while running) */
	double getDuration();

	/** starts (or restarts) the measure */
	void start();

	/** stops the measure */
	void stop();
}
