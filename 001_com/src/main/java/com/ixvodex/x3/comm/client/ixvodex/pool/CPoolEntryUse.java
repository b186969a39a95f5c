/*
 * Tracks whether one pool entry is free and when that flag last changed, and puts a free entry on
 * error once it has sat idle too long. setFree flips the flag and restarts the clock; updateState
 * compares that clock with a limit in milliseconds.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CObject;
import com.ixvodex.x3.comm.util.CCommException;

public class CPoolEntryUse extends CObject
{
	/**
	 * A new record counts as free until setFree(false) is called.
	 */
	private boolean pFree = true;
	private long pTime = System.currentTimeMillis();
	private CPoolEntry pEntry = null;
	private ITracer pTracer = null;

	public CPoolEntryUse(ITracer aTracer, CPoolEntry aEntry)
	{
		super();
		this.pTracer = aTracer;
		this.pTime = System.currentTimeMillis();
		this.pEntry = aEntry;
	}

	/*****************************************************************************************
	 * Purpose: So give entry on free to use (true) or not (false)
	 ****************************************************************************************/
	public synchronized void setFree(boolean aInUse)
	{
		// Repeating the current value leaves pTime unchanged, so idle time keeps accumulating
		// across such calls.
		if (pFree != aInUse) {
			pFree = aInUse;
			this.pTime = System.currentTimeMillis();
			// The buffer is borrowed from the tracer and pushed back once the trace is written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendDescr("PoolEntryUse ", new String[]{".Use entry"});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public boolean isFree()
	{
		return this.pFree;
	}

	IPoolEntriesLogger getEntriesLogger()
	{
		if (getEntry() != null) {
			return getEntry().getEntriesLogger();
		}
		return null;
	}

	public CPoolEntry getEntry()
	{
		return this.pEntry;
	}

	public void updateState(long aMawUnUse)
	{
		// The idle check and the error marking run under the entry's lock, then this object's: the
		// order in which CPoolEntry.setFree takes them, so the two cannot deadlock.
		synchronized (pEntry) { synchronized (this) {
			long wLastTimeEntry = pTime;
			long wLastTime = System.currentTimeMillis();
			// Example: pTime 1000, now 7000, limit 5000 gives 6000 > 5000, so a free entry goes on
			// error; a busy entry is never marked whatever its age.
			if ((Math.abs(wLastTimeEntry - wLastTime) > aMawUnUse) && pFree) {
				this.pEntry.setOnError(new CCommException(CCommException.MAX_UNUSE_TIME, "MaxUnUseTime exception"));
				logDoSuicideEntry(aMawUnUse);
			}
		} }
	}

	private void logDoSuicideEntry(long aMaxUnuseTime)
	{
		IPoolEntriesLogger wLogger = this.getEntriesLogger();
		if (wLogger.isInfoLoggable()) {
			wLogger.logRequestInfo(this, "AskSuicide ", "Time unuse set entry on error " + getEntry().getId()
					+ " (maxUnuseTime : " + aMaxUnuseTime + ")");
		}
	}
}
