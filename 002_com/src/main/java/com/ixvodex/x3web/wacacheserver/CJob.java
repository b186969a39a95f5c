/*
 * Base of the cache server's job threads; subclasses supply the thread's work and advance pStep. A
 * job may open an in-memory log with initMemoLog, record text and errors through the memoLog
 * methods, and write the log out with dumpMemoLog. Errors set flags that isResultOk reads once the
 * job is done. pWaitForJobOk is shared between threads through synchronized accessors, and stopJob
 * clears it.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.servlet.CHtmlDoc;

/**
 * A job of the cache server run in its own thread as steps (pStep): it keeps in memory what it
 * logs (memoLog...) until dumpMemoLog writes it in the cache log, and tells its launcher when it
 * starts and ends.
 */
public abstract class CJob extends Thread implements IDescriber {

	/**
	 * Stays 0 until setDurationStart runs, so getDuration called earlier returns the millis since
	 * the epoch.
	 */
	private long pDurationStart = 0;
	private final IJobLauncher pJobLauncher;
	private final IJobWaiter pJobWaiter;
	/**
	 * Null until initMemoLog runs; the memoLog methods then skip the log, but memoLogErr still
	 * sets the error flag.
	 */
	private CLogMemo pLogMemo = null;
	private Exception pMemorizedException = null;
	private boolean pMemorizedTextErr = false;
	/** the current step, 0 the start */
	protected int pStep = 0;
	private boolean pWaitForJobOk = false;

	public CJob(IJobLauncher aLauncher) {
		this(aLauncher, null);
	}

	public CJob(IJobLauncher aLauncher, IJobWaiter aJobWaiter) {
		super();
		// A daemon thread does not keep the JVM running when the server stops.
		setDaemon(true);
		// The nanoTime suffix gives different names to jobs of the same class: "X3_" plus the
		// simple class name, '_' and the nanoTime value.
		setName("X3_" + getClass().getSimpleName() + '_' + System.nanoTime());
		pJobLauncher = aLauncher;
		pJobWaiter = aJobWaiter;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Job", getName());
		CStringFacilities.addInStringDescr(aSB, "Step", stepToString());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Job", getName());
		aTB.appendDescr("Step", stepToString());
		return aTB;
	}

	/** ----
	 * Writes what the job logged in the log of the cache server.
	 */
	protected void dumpMemoLog() {
		if (pLogMemo != null) pLogMemo.dumpLog(this);
	}

	/** ----
	 * @return the millis since setDurationStart
	 */
	public long getDuration() {
		// Difference of wall-clock readings, so it can go negative if the system clock is set
		// back.
		return System.currentTimeMillis() - pDurationStart;
	}

	/** ----
	 * @return the name, the step and the duration of the job as HTML lines
	 */
	public String getHtmlInfos() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genLine(CStringFacilities.toStringDescr("Job", getName())));
		wSB.append(CHtmlDoc.genLine(CStringFacilities.toStringDescr("Step", stepToString())));
		wSB.append(CHtmlDoc.genLine(CStringFacilities.toStringDescr("Duration", getDuration())));
		return wSB.toString();
	}

	public IJobLauncher getJobLauncher() {
		return pJobLauncher;
	}

	public IJobWaiter getJobWaiter() {
		return pJobWaiter;
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity of the StringBuilder that toStringDescr fills.
		return 128;
	}

	public Exception getMemorizedException() {
		return pMemorizedException;
	}

	public boolean hasJobWaiter() {
		return pJobWaiter != null;
	}

	public boolean hasMemorizedException() {
		return pMemorizedException != null;
	}

	public boolean hasMemorizedTextErr() {
		return pMemorizedTextErr;
	}

	/** ----
	 * Starts the log kept in memory, titled aTitle.
	 */
	protected void initMemoLog(String aTitle) {
		pLogMemo = new CLogMemo(aTitle);
	}

	/** ----
	 * @return true if the job logged no error
	 */
	public boolean isResultOk() {
		// Becomes false once any memoLogErr has run, even when no memory log was opened.
		return !hasMemorizedTextErr() && !hasMemorizedException();
	}

	/**
	 * Synchronized so the job thread sees a value that another thread set through stopJob.
	 */
	protected synchronized boolean isWaitForJobOk() {
		return pWaitForJobOk;
	}

	protected void memoLogErr(String aText) {
		pMemorizedTextErr = true;
		if (pLogMemo != null) pLogMemo.logErr(aText);
	}

	/** ----
	 * Logs the error aText and keeps e, the cause given to the locks released at the end.
	 */
	protected void memoLogErr(String aText, Exception e) {
		// Keeps only the last exception given.
		pMemorizedException = e;
		memoLogErr(aText);
	}

	protected void memoLogText(String aText) {
		if (pLogMemo != null) pLogMemo.logText(aText);
	}

	protected void setDurationStart() {
		pDurationStart = System.currentTimeMillis();
	}

	protected synchronized void setWaitForJobOk(boolean aOk) {
		pWaitForJobOk = aOk;
	}

	public String stepToString() {
		return stepToString(pStep);
	}

	/** ----
	 * @return "START" for the step 0, else "STEP_" and its number
	 */
	public String stepToString(int aStep) {
		// Step 0 gives "START" and step 3 gives "STEP_3".
		return aStep == 0 ? "START" : "STEP_" + aStep;
	}

	/** ----
	 * Asks the job to stop: it ends at the end of its current step.
	 */
	public void stopJob() {
		// Only clears the flag; the job ends when its own code next reads isWaitForJobOk.
		setWaitForJobOk(false);
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
