/*
 * A shared tracer that writes nothing, used where a tracer must exist, e.g. by
 * CLockerBase.releaseRefs. All filters answer false, every trace call does nothing, and the timer
 * calls return -1. popTraceBuffer still hands out a fresh buffer, so code that builds text before
 * checking a filter keeps working, and pushTraceBuffer just discards it.
 */
package com.ixvodex.tracecli;

/** The tracer that writes nothing: every filter is false. */
public class CTracerNull implements ITracer {

	/**
	 * The private constructor plus this field make it the only instance.
	 */
	private static final CTracerNull sInstance = new CTracerNull();

	public static CTracerNull getInstance() {
		return sInstance;
	}

	private CTracerNull() {
		super();
	}

	public double getDuration() {
		return -1;
	}

	public int getLevel() {
		return 0;
	}

	public CTraceCli getTraceCli() {
		return null;
	}

	public boolean hasTraceCli() {
		return false;
	}

	public boolean isTraceBufferOn() {
		return false;
	}

	public boolean isTraceCallsOn() {
		return false;
	}

	public boolean isTraceDebugOn() {
		return false;
	}

	public boolean isTraceParametersOn() {
		return false;
	}

	public CTraceBuffer popTraceBuffer() {
		return new CTraceBuffer();
	}

	public void pushTraceBuffer(CTraceBuffer aStringBuilder) {
	}

	public double startTimer() {
		return -1;
	}

	public double stopTimer() {
		return -1;
	}

	public void trace(Object aObj, CTraceBuffer aTB, Throwable e) {
	}

	public void trace(Object aObj, int aLevel, CTraceBuffer aTB) {
	}

	public void trace(Object aObj, int aLevel, String aS) {
	}

	public void trace(Object aObj, int aLevel, StringBuilder aSB) {
	}

	public void trace(Object aObj, String aS) {
	}

	public void trace(Object aObj, String aS, Throwable e) {
	}

	public void trace(Object aObj, StringBuilder aSB) {
	}

	public void trace(Object aObj, StringBuilder aSB, Throwable e) {
	}

	public void trace(Object aObj, Throwable e) {
	}

	public void trace(String aS) {
	}

	public void trace(StringBuilder aSB) {
	}

	public boolean traceLevelFilter(int aLevel) {
		return false;
	}

	public boolean traceModuleFilter(String aModuleName) {
		return false;
	}
}
