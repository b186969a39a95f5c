/*
 * Runs one generation request on its own thread as a small state machine with a start, a generate
 * and an end step. The constructor takes the server, service, dossier and entity from the request
 * and builds a tracker over the request's entities. doStart opens a cache client private to this
 * job, binds it to that application and wires the tracker into it. doEnd drops both, hands a
 * result to the waiter if there is one, and dumps the memo log when errors were recorded. run
 * registers the job with its launcher first and always finishes through endJob, which unregisters
 * it and unlocks each entity of the request.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.generator.util.CGenerator;
import com.ixvodex.x3web.generator.util.CGeneratorFactory;

import java.util.Vector;

public class CGeneratorJob extends CJob
{

	/**
	 * Step codes for the switch in run: step 0 is the start step, doStart moves it to GENERATE by
	 * adding one, and doEnd returns 999, which falls to the default case and stops the loop.
	 */
	static final int END = 3;
	static final int GENERATE = 1;

	static final String SVC = "GetSvc";

	int pCurentFile = 0;

	private final String pDossier;

	private final CGeneratorAsk pGeneratorAsk;

	protected final CGeneratorEntity pGeneratorEntity;

	int pNbMaxFiles = 0;

	private final String pServer;

	private final  int pService;
	protected final ITracer pTracer;

	private CTracker pTracker = null;
	/**
	 * Loop flag for run, read and written here only through the synchronized isWaitForJobOk and
	 * setWaitForJobOk.
	 */
	boolean pWaitForGenOk;

	/**
	 * Cache client owned by this job, created in doStart and set back to null in doEnd; the
	 * doGenerate... methods hand it to their generator, so they need doStart to have run first.
	 */
	private CCacheCli pWorkCache = null;

	public CGeneratorJob(IJobLauncher aLauncher, IJobWaiter aJobWaiter, CGeneratorAsk aGeneratorAsk)
	{
		// Delegates with the request's own server, service, dossier and language, so both
		// constructors leave the job in the same state.
		this(aLauncher, aJobWaiter, aGeneratorAsk.getServer(),
				              aGeneratorAsk.getService(),
				              aGeneratorAsk.getDossier(),
				              aGeneratorAsk.getLanguage(),
				              aGeneratorAsk);
	}

	public CGeneratorJob(IJobLauncher aLauncher, IJobWaiter aJobWaiter, String aServer, int aService, String aDossier, String aLanguage, CGeneratorAsk aGeneratorAsk)
	{
		super(aLauncher, aJobWaiter);
		pTracer = CCacheTraceSvc.getCacheTraceSvc().getTracer();
		pServer = aServer;
		pService = aService;
		pDossier = aDossier;
		pGeneratorAsk = aGeneratorAsk;
		pGeneratorEntity = pGeneratorAsk.getEntity();

		// The tracker gets the request's entities and the entity's millisecond stamp; doStart sets
		// this same object as both the put and the delete tracker on the work cache.
		pTracker = new CTracker(pTracer, pGeneratorAsk.getEntities(), pGeneratorEntity.getStampMillisec());

		if (pTracer.traceLevelFilter(1))
		{
			// Each trace buffer is taken from the tracer, filled, traced and then pushed back so
			// it can be reused.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("Server", aServer); //$NON-NLS-1$
			wTB.appendDescr("Service", aService); //$NON-NLS-1$
			wTB.appendDescr("Dossier", aDossier); //$NON-NLS-1$
			wTB.appendDescr("Language", aLanguage); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("Entity", pGeneratorEntity.toStringDescr()); //$NON-NLS-1$
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Errors later added through memoLogErr make doEnd dump this memo log.
		initMemoLog("GENERATORSVC JOB\u00ef\u00bf\u00bd"); //$NON-NLS-1$
		memoLogText(pGeneratorEntity.toStringDescr());
	}

	private int doEnd(int aStep)
	{
		if (pTracer.traceLevelFilter(1))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doEnd"); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		int wNextStep = aStep;
		// Releasing the cache and the tracker here means doEnd must run at most once per job,
		// because a second call would reach a null tracker.
		pWorkCache = null;
		pTracker.clear();
		pTracker = null;
		
		if (hasJobWaiter())
		{
			// The result carries the entity and isResultOk, and it is stored only when a waiter
			// was given to the constructor.
			getJobWaiter().storeJobResult(new CGeneratorResult(pGeneratorEntity, isResultOk()));
		}

		if (hasMemorizedTextErr())
		{
			dumpMemoLog();
		}

		// 999 matches none of the cases in run, so the next pass takes the default branch and ends
		// the loop.
		wNextStep = 999;
		return wNextStep;
	}

	private int doGenerate(int aStep)
	{
		if (pTracer.traceLevelFilter(1))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doGenerate"); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		int wNextStep = aStep;
		try
		{
			// The step after generate is END both here and in the catch branch, so a failure still
			// reaches doEnd and a result is still stored.
			wNextStep = END;
		}
		catch (Exception e)
		{
			wNextStep = END;
			final StringBuilder wSBe1 = new StringBuilder(512);
			wSBe1.append(".doGenerate:\t"); //$NON-NLS-1$
			// The error text names the current and the next step, then gets the exception text
			// appended before going into the memo log, which makes doEnd dump it.
			CStringFacilities.addInStringDescr(wSBe1, "ERROR in Step", stepToString()); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSBe1, "NextStep", stepToString(wNextStep)); //$NON-NLS-1$
			pTracer.trace(this, wSBe1, e);
			wSBe1.append('\n').append(CException.eInString(e));
			memoLogErr(wSBe1.toString());
		}
		return wNextStep;
	}

	void doGenerateAdapiDs() throws CException
	{
		// Each generator comes from the factory with the tracer, this job's work cache and the
		// generator service configuration; only the kind of resources built differs.
		CGenerator wGenerator = CGeneratorFactory.instanciateAdapiDsGenerator(pTracer,
				                                                                pWorkCache,
				                                                                CGeneratorSvc.getGenratorSvc().getSvcConfig());
		wGenerator.buildResources(pGeneratorAsk.getEntities());
	}

	void doGenerateAdapiPub() throws CException
	{
		CGenerator wGenerator = CGeneratorFactory.instanciateAdapiPubGenerator(pTracer,
				                                                                 pWorkCache,
				                                                                 CGeneratorSvc.getGenratorSvc().getSvcConfig());
		// Unlike the other generate methods, this one builds resources only for the job's own
		// entity, wrapped in a one-element vector, and not for all entities of the request.
		Vector<CGeneratorEntity> wEntities = new Vector<CGeneratorEntity>();
		wEntities.add(pGeneratorEntity);
		wGenerator.buildResources(wEntities);
	}

	void doGenerateConstants() throws CException
	{
		CGenerator wGenerator = CGeneratorFactory.instanciateWebServersGenerator(pTracer,
				                                                              pWorkCache,
				                                                              CGeneratorSvc.getGenratorSvc().getSvcConfig());
		wGenerator.buildResources(pGeneratorAsk.getEntities());
	}

	void doGeneratePages() throws CException
	{
		final CGenerator wGenerator = CGeneratorFactory.instanciateSpwGenerator(pTracer,
				                                                                 pWorkCache,
				                                                                 CGeneratorSvc.getGenratorSvc().getSvcConfig());
		wGenerator.buildResources(pGeneratorAsk.getEntities());
	}

	private int doStart(int aStep)
	{
		if (pTracer.traceLevelFilter(1))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doStart"); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		int wNextStep = aStep;

		// The work cache is a new client that only reuses the shared client's install roots, so
		// the trackers and application set below stay local to this job.
		CCacheCli wCache = CCacheSvc.getCacheCli();
		pWorkCache = getNewCacheCli(wCache);

		pWorkCache.setPutTracker(pTracker);
		pWorkCache.setDelTracker(pTracker);

		// Binds the client to the application found by server, service and dossier; the
		// application ID and language traced next come from this binding.
		pWorkCache.setAdapiApplicationBySSD(pServer, pService, pDossier);

		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("doStart"); //$NON-NLS-1$
			wTB.appendDescr("ApplicationID", pWorkCache.getApplicationID()); //$NON-NLS-1$
			wTB.appendDescr("Language", pWorkCache.getLanguage()); //$NON-NLS-1$
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// From step 0 this gives 1, which is GENERATE.
		wNextStep++;

		return wNextStep;
	}

	public void endJob()
	{
		// Unregisters first, so the launcher's job list no longer holds this job by the time the
		// locks below are released.
		getJobLauncher().removeJobs(this);

		if (pTracer.traceLevelFilter(1))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("endJob"); //$NON-NLS-1$
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CLockSvc wLockSvc = CLockSvc.getLockSvc();
		Vector<CGeneratorEntity> wEntities = pGeneratorAsk.getEntities();
		int wMax = wEntities.size();
		// Unlocks each entity of the request, also when run ended through an exception.
		for (int wI = 0;wI < wMax; wI++)
		{
			wLockSvc.unlock(wEntities.elementAt(wI));
		}
	}

	@Override
	public String getHtmlInfos()
	{
		StringBuilder wSB = new StringBuilder();

		wSB.append(super.getHtmlInfos());
		wSB.append(pGeneratorEntity.getHtmlInfos());

		return wSB.toString();
	}

	/**
	 * Overridable hook; the new client uses the entity's language and takes only the install data
	 * and tool roots from the given client.
	 */
	protected CCacheCli getNewCacheCli(CCacheCli aCache)
	{
		return new CCacheCli(pTracer, pGeneratorEntity.getLanguage(), aCache.getInstallDataRoot(), aCache.getInstallToolRoot());
	}

	protected synchronized int getOrderToSend()
	{
		return pStep;
	}

	@Override
	protected synchronized boolean isWaitForJobOk()
	{
		return pWaitForGenOk;
	}

	@Override
	public void run()
	{
		// addJobs also notifies the launcher, which after starting this thread waits up to its
		// timeout for this registration.
		getJobLauncher().addJobs(this);
		pStep = 0;
		setDurationStart();
		setWaitForJobOk(true);
		try
		{
			while (isWaitForJobOk())
			{
				if (pTracer.traceLevelFilter(1))
				{
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("run"); //$NON-NLS-1$
					wTB.appendDescr("Step", stepToString()); //$NON-NLS-1$
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}

				// A normal run takes four passes: 0 to doStart gives 1, doGenerate gives 3, doEnd
				// gives 999, and the default branch clears the flag.
				switch (pStep)
				{
					case 0: //Start

						pStep = doStart(pStep);
						break;

					case GENERATE: //Generate

						pStep = doGenerate(pStep);
						break;

					case END:

						pStep = doEnd(pStep);
						break;

					default:
						setWaitForJobOk(false);
						break;
				}
			}
		}
		catch (Throwable e)
		{
			// Any throwable stops the loop; if it came before doEnd no result is stored for the
			// waiter, but endJob below still runs.
			memoLogErr(".run:\tERROR\n" + CException.eInString(e)); //$NON-NLS-1$
			pTracer.trace(this, ".run", e); //$NON-NLS-1$
			setWaitForJobOk(false);
		}
		endJob();
	}

	protected synchronized void setOrderToSend(int aOrder)
	{
		pStep = aOrder;
	}

	@Override
	protected synchronized void setWaitForJobOk(boolean aOk)
	{
		pWaitForGenOk = aOk;
	}

	public void startJob() throws CGeneratorSvcException
	{
		if (pTracer.traceLevelFilter(5))
		{
			pTracer.trace(this, 5, ".startJob\t"); //$NON-NLS-1$
		}
		try
		{
			// Priority 4 is one below the thread default of 5; calling start on a thread already
			// started throws IllegalThreadStateException, which is turned into a sequence error.
			setPriority(4);
			start();
		}
		catch (IllegalThreadStateException e)
		{
			pTracer.trace(this, "startJob", e); //$NON-NLS-1$
			throw new CGeneratorSvcException(CGeneratorSvcException.SEQ_ERROR, "Can't start thread [" + e.getLocalizedMessage() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String stepToString()
	{
		return stepToString(pStep);
	}

	@Override
	public String stepToString(int aStep)
	{
		// Only GENERATE and END are named here; every other code, including 0 and 999, goes to the
		// superclass.
		switch (aStep)
		{
			case GENERATE: return "GENERATE"; //$NON-NLS-1$
			case END: return "END"; //$NON-NLS-1$

			default: return super.stepToString(aStep);
		}
	}

	@Override
	public String toStringDescr()
	{
		final StringBuilder wSB = new StringBuilder(128);
		wSB.append(super.toStringDescr());
		wSB.append(pGeneratorEntity.toStringDescr());
		return wSB.toString();
	}

}
