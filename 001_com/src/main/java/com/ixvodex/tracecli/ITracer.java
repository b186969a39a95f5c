/*
 * Declares the tracing contract every traced class writes through: a line of level N passes
 * traceLevelFilter when N is at most the tracer's level, and a module filter can narrow further.
 * Callers test traceLevelFilter or an isTrace...On flag before building a line, so unwritten text
 * is never built, as CBytesBufferFile.close does at level 9. A CTraceBuffer taken with
 * popTraceBuffer is lent and goes back through pushTraceBuffer once traced.
 */
package com.ixvodex.tracecli;

/**
 * What every class traces through. Levels: 1 calls, 5 parameters, 9 debug, 10 buffers; a line of
 * level N is written when N is lower or equal to the level of the tracer.
 */
public interface ITracer {

	/** the level of the parameters */
	int LEVEL_5 = 5;
	/** the level of the debug lines */
	int LEVEL_9 = 9;

	double getDuration();

	int getLevel();

	/** @return the trace client owning this tracer, or null */
	CTraceCli getTraceCli();

	boolean hasTraceCli();

	boolean isTraceBufferOn();

	boolean isTraceCallsOn();

	boolean isTraceDebugOn();

	boolean isTraceParametersOn();

	/** @return a buffer to fill, to give back with pushTraceBuffer once traced */
	CTraceBuffer popTraceBuffer();

	void pushTraceBuffer(CTraceBuffer aStringBuilder);

	double startTimer();

	double stopTimer();

	void trace(Object aObj, CTraceBuffer aTB, Throwable e);

	void trace(Object aObj, int aLevel, CTraceBuffer aTB);

	void trace(Object aObj, int aLevel, String aS);

	void trace(Object aObj, int aLevel, StringBuilder aSB);

	void trace(Object aObj, String aS);

	void trace(Object aObj, String aS, Throwable e);

	void trace(Object aObj, StringBuilder aSB);

	void trace(Object aObj, StringBuilder aSB, Throwable e);

	void trace(Object aObj, Throwable e);

	void trace(String aS);

	void trace(StringBuilder aSB);

	/** @return true if a line of the level aLevel is to be written */
	boolean traceLevelFilter(int aLevel);

	/** @return true if the lines of the module aModuleName are to be written */
	boolean traceModuleFilter(String aModuleName);
}
