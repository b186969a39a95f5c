/*
 * Runs as a daemon thread that turns queued generation requests into jobs, one at a time. Requests
 * enter a first-in first-out vector through addAskToGenerate; the run loop starts a new job only
 * when the queue is not empty and no job is registered, then waits until that job registers itself
 * through addJobs or ten seconds pass. Jobs leave the list through removeJobs when they end, and
 * the loop also drops the first registered job once its thread is no longer alive. The launcher's
 * own monitor guards both vectors and is also the object waited on and notified.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;

import java.util.Enumeration;
import java.util.Vector;

public class CGeneratorLauncher extends Thread implements IJobLauncher {
	private final static String THREAD_NAME_PREFIXE = "X3_CGeneratorLauncher_"; //$NON-NLS-1$
	/**
	 * Upper bound in milliseconds for startWaiting, that is ten seconds.
	 */
	private final static long TIME_WAIT_MAX = 10000;
	/**
	 * Queued requests in arrival order; popAskToGenerate always takes index 0.
	 */
	private final Vector<CGeneratorAsk> pAsks;
	/**
	 * Registered jobs; only the first element is treated as the current job.
	 */
	private final Vector<CJob> pJobs;
	
	
	/**
	 * Last exception caught by the run loop; it is kept without being cleared while the loop goes
	 * on.
	 */
	private Exception pRunningError = null;
	private final ITracer pTracer;
	boolean pWaitForLaunchOk;
	
	
	public CGeneratorLauncher() {
		super();
		// As a daemon this thread does not by itself keep the JVM running; the nanoTime suffix
		// gives each launcher its own thread name.
		super.setDaemon(true);
		super.setName(THREAD_NAME_PREFIXE + System.nanoTime());
		
		pAsks = new Vector<CGeneratorAsk>();
		pJobs = new Vector<CJob>();
		pTracer= CCacheTraceSvc.getCacheTraceSvc().getTracer();
	}
	
	
	protected synchronized void addAskToGenerate(CGeneratorAsk aGeneratorAsk) {
		if (pTracer.traceLevelFilter(5)) {
			final StringBuilder wSB = new StringBuilder(".addAskToGenerate:\t"); //$NON-NLS-1$
			wSB.append(aGeneratorAsk.toStringDescr());
			pTracer.trace(this, 5, wSB.toString());
		}
		pAsks.addElement(aGeneratorAsk);
	}
	
	
	@Override
	public synchronized void addJobs(CJob aJob) {
		pJobs.addElement(aJob);
		// Wakes the launcher thread that startWaiting left blocked after starting this job.
		breakWaiting();
	}
	
	private synchronized void breakWaiting() {
		if (pTracer.traceLevelFilter(1))
			pTracer.trace(this, 1, ".breakWaiting:"); //$NON-NLS-1$
		
		// notify is allowed because this method holds the launcher's monitor, the same one
		// startWaiting waits on; a notify with no waiter has no effect, so startWaiting then ends
		// by its timeout.
		notify();
	}
	
	/**
	 * True only when a job is registered and the first job's thread is alive; with no jobs it
	 * returns false.
	 */
	private boolean currentJobRunning() {
		boolean wIsAlive = false;
		if (hasJobs()) {
			final CJob wCurrentJob = pJobs.firstElement();
			wIsAlive = wCurrentJob.isAlive();
			
			if ((pTracer.traceLevelFilter(5)) && (!wIsAlive)) {
				final StringBuilder wSB = new StringBuilder(128);
				wSB.append(".currentJobRunning\tERROR\tRegistered GeneratorJob dead ?! "); //$NON-NLS-1$
				wSB.append(wCurrentJob.toStringDescr());
				pTracer.trace(this, 0, wSB.toString());
			}
		}
		return wIsAlive;
	}
	
	
	public void endLauncher() {
		
	}
	
	public String getAsksInfos(String aTitle) {
		final StringBuilder wSB = new StringBuilder();
		StringBuilder wSB1 = new StringBuilder();
		wSB1.append("Nb ").append(aTitle).append(" =[").append(pAsks.size()) //$NON-NLS-1$ //$NON-NLS-2$
			.append(']');
		wSB.append(CHtmlDoc.genLine(wSB1.toString()));


		wSB1 = new StringBuilder();

		// Numbering starts at 1 for display, so the third queued request shows as request(3).
		int wI = 0;
		StringBuilder wSB2;
		final Enumeration<CGeneratorAsk> wEnum = pAsks.elements();
		while (wEnum.hasMoreElements())
		{
			final CGeneratorAsk wAsk = wEnum.nextElement();
			wSB2 = new StringBuilder();
			wI++;
			wSB2.append("request(").append(wI).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
			wSB1.append(CHtmlDoc.genLine(wSB2.toString()));
			wSB1.append(wAsk.getHtmlInfos());
		}

		wSB.append(CHtmlDoc.genUList(wSB1.toString()));
		return wSB.toString();
	}


	public String getHtmlInfos()
	{
		final StringBuilder wSB = new StringBuilder();
		StringBuilder wSB1 = new StringBuilder();

		wSB1.append(getJobsInfos("generator job:"));
		wSB1.append(getAsksInfos("generator request(s):"));

		wSB.append(CHtmlDoc.genUList(wSB1.toString()));
		return wSB.toString();
	}

	@Override
	public String getJobsInfos(String aTitle) {
		final StringBuilder wSB = new StringBuilder();
		StringBuilder wSB1 = new StringBuilder();
		wSB1.append("Nb ").append(aTitle).append(" =[").append(pJobs.size()) //$NON-NLS-1$ //$NON-NLS-2$
			.append(']');
		wSB.append(CHtmlDoc.genLine(wSB1.toString()));


		wSB1 = new StringBuilder();
		if (hasJobs())
		{
			final Enumeration<CJob> wJobs = pJobs.elements();
			while (wJobs.hasMoreElements())
			{
				wSB1.append(wJobs.nextElement().getHtmlInfos());
			}
		}
		wSB.append(CHtmlDoc.genUList(wSB1.toString()));
		return wSB.toString();
	}

	protected synchronized int getNbAsks() {
		return pAsks.size();
	}
	
	protected CGeneratorJob getNewGeneratorJob(CGeneratorAsk wAsk) {
		return new CGeneratorJob(this, wAsk.getJobWaiter(), wAsk);
	}

	synchronized Exception getRunningError()
	{
		return pRunningError;
	}

	protected boolean hasActivity() {
		return (hasAskToGenerate() || hasJobs());
	}

	protected synchronized boolean hasAskToGenerate() {
		return (pAsks.size() > 0);
	}

	@Override
	public synchronized boolean hasJobs() {
		return (pJobs.size() > 0);
	}

	@Override
	public synchronized boolean hasNoJobs() {
		return (pJobs.size() == 0);
	}
	
	protected synchronized boolean isWaitForLaunchOk() {
		return pWaitForLaunchOk;
	}

	/**
	 * Clears the queue and asks each job to stop; killAllJobs leaves the jobs in the list, which
	 * they leave through their own removeJobs or the dead-job check in run.
	 */
	protected void killAll() {
		killAllAskToGenerate();
		killAllJobs();
	}

	protected synchronized void killAllAskToGenerate() {
		pAsks.removeAllElements();
	}

	public synchronized void killAllJobs() {
		final Enumeration<CJob> wJobs = pJobs.elements();
		while (wJobs.hasMoreElements()) {
			wJobs.nextElement().stopJob();
		}
	}

	/**
	 * Returns null on an empty queue; run calls it only after hasAskToGenerate, but that check and
	 * this one take the lock separately.
	 */
	protected synchronized CGeneratorAsk popAskToGenerate() {
		CGeneratorAsk wAsk = null;
		if (pAsks.size() > 0) {
			wAsk = pAsks.firstElement();
			pAsks.removeElementAt(0);
		}
		return wAsk;
	}
	
	public synchronized void removeCurrentJob() {
		if (pJobs.size() > 0) {
			pJobs.removeElementAt(0);
		}
	}
	
	@Override
	public synchronized void removeJobs(CJob aJob) {
		pJobs.removeElement(aJob);
	}
	
	@Override
	public void run() {
		setWaitForLaunchOk(true);

		pTracer.trace(this, 1, ".run:\tbegin"); //$NON-NLS-1$

		// The flag is read once per pass, so stopLauncher takes effect only after the current
		// pass, including any sleep or wait in progress.
		while (isWaitForLaunchOk()) {
			try {

				// One job at a time: a new request is launched only while the job list is empty.
				if (hasAskToGenerate() && hasNoJobs())
				{
					CGeneratorAsk wAsk = popAskToGenerate();
					final CGeneratorJob wJob = getNewGeneratorJob(wAsk);
					
					if (pTracer.traceLevelFilter(1)) {
						final StringBuilder wSB = new StringBuilder(128);
						wSB.append(".run:\t"); //$NON-NLS-1$
						wSB.append(CStringFacilities.toStringDescr("Launched GeneratorJob", wJob.toStringDescr())); //$NON-NLS-1$
						pTracer.trace(this, 1, wSB.toString());
					}
					wJob.startJob();
					// wait until the job registers itself (or the timeout expires)
					startWaiting();
				}
				else if (hasJobs() && !currentJobRunning()) {
					// Drops a job whose thread died without removing itself, so the queue does not
					// stay blocked behind it.
					removeCurrentJob();
				}
				else {
					try {
						// Poll interval of 50 ms when there is nothing to launch or remove.
						Thread.sleep(50);
					}
					catch (Exception e2) {
					}
				}
			}
			catch (Exception e) {
				pTracer.trace(this, "run", e); //$NON-NLS-1$
				// The error is recorded and the loop goes on to its next pass.
				setRunningError(e);
			}
		}

		endLauncher();
	}
	
	
	synchronized void setRunningError(Exception aException)
	{
		pRunningError = aException;
	}
	
	protected synchronized void setWaitForLaunchOk(boolean aOk) {
		pWaitForLaunchOk = aOk;
	}
	
	
	public void startLauncher() throws CGeneratorSvcException {
		final StringBuilder wSBe = new StringBuilder(".startLauncher:\t"); //$NON-NLS-1$
		pTracer.trace(this, 2, wSBe.toString());
		try {
			setPriority(4);
			start();
		}
		catch (IllegalThreadStateException e1) {
			throw new CGeneratorSvcException(CGeneratorSvcException.SEQ_ERROR, "Can't start thread [" + e1.toString() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	private synchronized void startWaiting() throws CGeneratorSvcException {
		pTracer.trace(this, 5, ".startWaiting:"); //$NON-NLS-1$

		try {
			// wait releases the monitor, which lets the job thread enter addJobs; it returns on
			// notify or after 10000 ms, whichever comes first.
			wait(TIME_WAIT_MAX);
		}
		catch (InterruptedException e) {
			// An interrupt becomes a service exception with code 120, which run catches and
			// records.
			throw new CGeneratorSvcException(120);
		}
	}
	
	public void stopLauncher() {
		final StringBuilder wSBe = new StringBuilder(".stopLauncher:\t"); //$NON-NLS-1$
		pTracer.trace(this, 2, wSBe.toString());
		// join waits at most 1000 ms, so when this returns the thread may still be running.
		if (isAlive()) {
			setWaitForLaunchOk(false);
			try {
				join(1000);
			}
			catch (Exception e) {
			}
		}
	}
}
