/*
 * Every trace overload reduces to trace(Object, int, String), the one method that subclasses
 * override to route lines elsewhere. Overloads without a level, and all those taking a Throwable,
 * send level 1. The is...On checks and traceLevelFilter compare a level against getLevel. With the
 * default level 9, calls, parameters and debug are on, but the buffer level 10 is off. Each
 * instance has its own timer and system-output switch.
 */
package com.ixvodex.tracecli;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base of the tracers: every trace call ends in trace(Object, int, String), which writes the line
 * on the standard output once setTraceSysOutOn was called. Lines given without a level are of
 * level 1.
 */
public abstract class CAbstractTracer implements ITracer {

	/** @return the text of the throwable and its stack */
	static String throwableToString(Throwable e) {
		StringWriter wSW = new StringWriter();
		// The stack trace is captured in memory rather than printed, so it can join the text of
		// one line.
		e.printStackTrace(new PrintWriter(wSW));
		return wSW.toString();
	}

	private int pLevel = 9;
	private final CTraceTimer pTimer = new CTraceTimer();
	private boolean pTraceSysOut = false;

	public double getDuration() {
		return pTimer.getDuration();
	}

	public int getLevel() {
		return pLevel;
	}

	public CTraceCli getTraceCli() {
		return null;
	}

	public boolean hasTraceCli() {
		return getTraceCli() != null;
	}

	public boolean isTraceBufferOn() {
		return traceLevelFilter(10);
	}

	public boolean isTraceCallsOn() {
		return traceLevelFilter(1);
	}

	public boolean isTraceDebugOn() {
		return traceLevelFilter(9);
	}

	public boolean isTraceParametersOn() {
		return traceLevelFilter(5);
	}

	public CTraceBuffer popTraceBuffer() {
		return new CTraceBuffer();
	}

	public void pushTraceBuffer(CTraceBuffer aStringBuilder) {
	}

	public void setLevel(int aLevel) {
		pLevel = aLevel;
	}

	public void setTraceSysOutOn() {
		pTraceSysOut = true;
	}

	/** @return the start time in milliseconds */
	public double startTimer() {
		pTimer.start();
		// Returns wall-clock time, while the timer itself counts with nanoTime, so this value and
		// the durations are not on the same scale.
		return System.currentTimeMillis();
	}

	/** @return the duration in milliseconds */
	public double stopTimer() {
		pTimer.stop();
		return pTimer.getDuration();
	}

	public void trace(Object aObj, CTraceBuffer aTB, Throwable e) {
		trace(aObj, 1, aTB.toString() + ' ' + throwableToString(e));
	}

	public void trace(Object aObj, int aLevel, CTraceBuffer aTB) {
		trace(aObj, aLevel, aTB.toString());
	}

	public void trace(Object aObj, int aLevel, String aS) {
		if (pTraceSysOut && traceLevelFilter(aLevel)) {
			// A null object gives an empty name, so such lines start with the tab.
			System.out.println(CTraceCliConn.objectName(aObj) + '\t' + aS);
		}
	}

	public void trace(Object aObj, int aLevel, StringBuilder aSB) {
		trace(aObj, aLevel, aSB.toString());
	}

	public void trace(Object aObj, String aS) {
		trace(aObj, 1, aS);
	}

	public void trace(Object aObj, String aS, Throwable e) {
		trace(aObj, 1, aS + ' ' + throwableToString(e));
	}

	public void trace(Object aObj, StringBuilder aSB) {
		trace(aObj, 1, aSB.toString());
	}

	public void trace(Object aObj, StringBuilder aSB, Throwable e) {
		trace(aObj, aSB.toString(), e);
	}

	public void trace(Object aObj, Throwable e) {
		trace(aObj, 1, throwableToString(e));
	}

	public void trace(String aS) {
		trace(null, 1, aS);
	}

	public void trace(StringBuilder aSB) {
		trace(null, 1, aSB.toString());
	}

	public boolean traceLevelFilter(int aLevel) {
		// Goes through getLevel, not the field, so an override of getLevel changes every filter
		// and every is...On check.
		return aLevel <= getLevel();
	}

	public boolean traceModuleFilter(String aModuleName) {
		return true;
	}
}
