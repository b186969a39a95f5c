package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.server.CService;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Objet permettant d'effectuer une destruction dans une autre thread. La récupération de la fin d'une
 * thread est l'apanage d'un autre Thread
 */
public class CIxvodexSessionDestroyer extends Thread {

	private ITracer			pTracer;
	private String			pSessionId;
	private CX3ConnServer	pConnServerToDie;
	private CService		pService;

	static final String		LIB_DEATH_DURATION		= "IxvodexConnServer death duration";
	static final String		LIB_METHOD_STARTDESTROY	= "startDestroy";
	static final String		LIB_LAUNCH_SATRTED		= " Thread of CIxvodexSessionDestroyer is started.";
	static final String		LIB_METHOD_RUN			= "run";

	CIxvodexSessionDestroyer(final ITracer aTracer, final CX3ConnServer aConnServerToDie, final CService aService, final String aSessionId) {
		pTracer = aTracer;
		pConnServerToDie = aConnServerToDie;
		pService = aService;
		pSessionId = aSessionId;
	}

	private long	pStartDeathTime	= 0;

	private boolean isDeathTooLong() {
		// True once strictly more than 5000 ms have passed since startDeathWaiting.
		return System.currentTimeMillis() - pStartDeathTime > 5000;
	}

	long getDeathDuration() {
		return System.currentTimeMillis() - pStartDeathTime;
	}

	void startDeathWaiting() {
		pStartDeathTime = System.currentTimeMillis();
	}

	/* Code exécuté dans le thread spécifique. */
	@Override
	public void run() {
		// Timing starts before destroySession, so the 5 second limit covers the destroy call and
		// the wait together.
		startDeathWaiting();
		try {
			pService.destroySession(pSessionId);
			// Attente de la fin de la connexion, au plus 5 secondes
			while (pConnServerToDie.isAlive()) {
				// Polling every 2 ms lets the time limit be checked between sleeps.
				Thread.sleep(2);
				if (isDeathTooLong()) {
					final String wMess = String.format("IxvodexConnServer death too long ( %s millisecs).", String.valueOf(getDeathDuration()));
					throw new CCommException(1, wMess);
				}
			}
		} catch (final Exception e) {
			// A destroy failure or a timeout is only traced; run never rethrows.
			pTracer.trace(this, LIB_METHOD_RUN, e);
		}
		// This trace runs whether or not the destruction succeeded.
		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			wTB.appendDescr(LIB_DEATH_DURATION, getDeathDuration());
			pService.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Lance le processus de destruction. Une exception peut être levée si problème. <br>
	 * Est destinée à être appelée par son objet destinataire et spécifique.
	 * 
	 * @see Thread#start()
	 */
	void startDestroy() throws Exception {
		try {
			// Priority 4 is one below Thread.NORM_PRIORITY (5).
			setPriority(4);
			// A second call throws IllegalThreadStateException, which is reported as
			// CCommException 61.
			start();

			if (pTracer.traceLevelFilter(10)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_STARTDESTROY);
				wTB.append(LIB_LAUNCH_SATRTED);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} catch (final Exception e) {
			pTracer.trace(this, e);
			final String wMess = String.format("Unable to destroy a session in the service [%s]. ", getServiceName());
			throw new CCommException(61, e, wMess);
		}
	}

	private String getServiceName() {
		return pService.getServiceKind().name();
	}
}
