/*
 * Provides a non-blocking lock: a flag plus the thread that set it. Every method is synchronized
 * on the instance. lock succeeds only when the flag is clear, and unlock clears the flag only when
 * the calling thread is the recorded one. Both methods write their traces under
 * CDefsActionsFactory's class.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

@Deprecated
class CFactoryLocker {

	static final String LIB_ALREADY = " ALREADY EXISTS";
	static final String LIB_END = " END";
	static final String LIB_START = " START";
	static final String LIB_WAIT = " WAIT";

	static final String LIB_NBDEFS = "nbDefs";
	static final String LIB_THREALOCKER = "TreadLocker";

	static final String LIB_METHOD_MAKE = "makeDefs";
	static final String LIB_METHOD_UNLOCK = "unlock";
	static final String LIB_METHOD_LOCK = "lock";

	private boolean pLock = false;
	private Thread pThread = null;

	synchronized boolean isLocked() {
		return pLock;
	}

	/**
	 * This call never waits. It returns true when this call took the lock, and false when the lock
	 * is already held, including by the same thread.
	 */
	synchronized boolean lock(ITracer aTracer, Thread aCurrentThread) {
		if (!pLock) {
			pLock = true;
			pThread = aCurrentThread;
			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_LOCK);
				wTB.appendDescr(LIB_THREALOCKER, aCurrentThread.hashCode());
				aTracer.trace(CDefsActionsFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			return pLock;
		} else {
			// Je ne bloque pas 
			return false;
		}
	}

	/**
	 * If the caller is not the recorded thread, nothing changes and the current flag is returned.
	 * After a successful unlock the result is false, and pThread still holds the caller.
	 */
	synchronized boolean unlock(ITracer aTracer, Thread aCurrentThread) {
		if (pThread == aCurrentThread) {
			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_UNLOCK);
				wTB.appendDescr(LIB_THREALOCKER, aCurrentThread.hashCode());
				aTracer.trace(CDefsActionsFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			pLock = false;
			pThread = aCurrentThread;
		}
		return pLock;
	}
}
