package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.Stack;

/**
 * L'objet contient une pile de requêtes à exécuter (CPoolRequest) (Stack<CPoolRequest>). Un thread consulte la plus
 * ancienne requête puis cherche l'entrée qui a le meilleur score. Si une entrée est trouvée, la requête est retirée de
 * la pile et lancée sur cette entrée.
 * <p>
 * Si aucune entrée n'est trouvée, la requête reste dans la pile, sauf si la pool n'est pas disponible : la requête est
 * alors retirée et rejetée avec un message d'erreur.
 * <p>
 * On scanne en totalité les entrées pour trouver l'idx avec le score le plus fort.
 * <p>
 * La classe définit un CEntryScore qui encapsule un score et l'entrée liée.
 */

public class CPoolThreadDistributor extends CPoolThread implements IDescriber, ITraceDescriber {

	/**
	 * Scorer
	 * <p>
	 * Calcule le score de chaque entrée pour une requête et retient l'entrée au score le plus élevé.
	 */
	class CEntriesScorrer extends CPoolObjectBase implements ITraverser {

		/**
		 * Reused for every request; razScorrer clears the previous request's scores before each
		 * scan.
		 */
		private static final String	LIB_IDXHIGHT	= "IdxOfHigherScore";

		private static final String	LIB_NBSCORE		= "nbScore"		;

		String							pContext			;

		private final CPoolEntries.CEntries	pEntries			;

		/**
		 * -1 means "none chosen". Because the comparison is strict, an entry scoring -1 or lower
		 * is never picked. On a tie the first entry met in the scan wins.
		 */
		private int						pHigherScore		= -1			;
		private int						pIdxOfHigherScore	= -1			;

		String							pLang				;							// Langue demande (client);

		// User access parameters
		String							pPassword			;
		private ArrayList<CEntryScore>	pScores				= new ArrayList<CEntryScore>(20);

		String							pUser				;									;

		/**
		 * CEntriesScorrer::
		 * 
		 * @param aFather
		 * @param aId
		 * @param aEntries
		 * 
		 */
		CEntriesScorrer(CPoolObjectBase aFather, String aId, CPoolEntries.CEntries aEntries) {
			super(aFather, aId);
			pEntries = aEntries;
		}

		/**
		 * CEntriesScorrer::addDescrInTB libellé d'une ligne de descr
		 * 
		 * @param aTB
		 * @return
		 * 
		 */
		@Override
		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
			aTB.appendDescr(LIB_IDXHIGHT, pIdxOfHigherScore);
			final int wMax = pScores.size();
			aTB.appendDescr(LIB_NBSCORE, wMax);
			for (int wI = 0; wI < wMax; wI++) {
				pScores.get(wI).addDescrInTB(aTB);
			}
			return aTB;

		}

		public StringBuilder addLogInfosInSB(StringBuilder aSB, char aSep) {
			final int wMax = pScores.size();
			aSB.append(wMax);										// log nbScore
			for (int wI = 0; wI < wMax; wI++) {
				pScores.get(wI).addLogInfosInSB(aSB, aSep);		// log entry+score
			}
			return aSB;
		}

		/**
		 * CEntriesScorrer::dispose
		 * 
		 * @see com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase#dispose()
		 * 
		 */
		@Override
		protected void dispose() {
			super.traceStartDispose();
			pScores.clear();
			// After dispose pScores is null, so the scorer must not be used again.
			pScores = null;
			super.endOfDispose();
		}

		/**
		 * CEntriesScorrer::doWhenTraverse
		 * 
		 * @param aValue
		 * @param aIdx
		 * @return
		 * 
		 * @see com.ixvodex.util.ITraverser#doWhenTraverse(java.lang.Object, int)
		 * 
		 */
		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx) {
			final CPoolEntry wEntry = (CPoolEntry) aValue;
			final int wScore = wEntry.getScore(pUser, pPassword, pLang);
			// aIdx is the entry's position in the pool, while pIdxOfHigherScore is a position in
			// pScores.
			pScores.add(new CEntryScore(wScore, wEntry, aIdx));
			if (wScore > pHigherScore) {
				pHigherScore = wScore;
				pIdxOfHigherScore = pScores.size() - 1;
			}
			// Always false, so no single entry ends the scan; this matches the full scan the class
			// description calls for.
			return false;
		}

		/** CEntriesScorrer::doWhenTraverse
		 * 
		 * @param aValue
		 * @param aIdx
		 * @param aWhen
		 * @return
		 * 
		 */
		public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
			return doWhenTraverse(aValue, aIdx);
		}

		/**
		 * CEntriesScorrer::getContext
		 * 
		 * @return
		 * 
		 */
		public String getContext() {
			return pContext;
		}

		/**
		 * CEntriesScorrer::getEntry
		 * 
		 * @param aPoolRequest
		 * @return
		 * 
		 */
		CEntryScore getEntry(CPoolRequest aPoolRequest) {
			razScorrer();
			setRequest(aPoolRequest);
			// The scan starts at a random position, so among tied scores the winner varies from
			// one request to the next.
			pEntries.traverseValuesStartRandom(this);
			if (pTracer.isTraceDebugOn()) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getEntry");
				this.addDescrInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// Null when the pool is empty or no entry scored above -1.
			return (pIdxOfHigherScore > -1 ? pScores.get(pIdxOfHigherScore) : null);
		}

		/**
		 * CEntriesScorrer::razScorrer
		 * 
		 * 
		 */
		void razScorrer() {
			pScores.clear();
			pIdxOfHigherScore = -1;
			pHigherScore = -1;
		}

		/**
		 * CEntriesScorrer::setContext
		 * 
		 * @param pContext
		 * 
		 */
		public void setContext(String pContext) {
			this.pContext = pContext;
		}

		/**
		 * CEntriesScorrer::setRequest
		 * 
		 * @param aPoolRequest
		 * 
		 */
		private void setRequest(CPoolRequest aPoolRequest) {
			pUser = aPoolRequest.getUserId();
			pPassword = aPoolRequest.getUserPass();
			pLang = aPoolRequest.getLanguage();
		}
	}

	/**
	 * Score d'une entrée de la pool
	 * 
	 */
	class CEntryScore {

		private static final String	LIB_ENTRYIDX	= "poolEntry"	;
		private static final String	LIB_ISFREE		= "isFree"		;
		private static final String	LIB_ISONERROR	= "isOnError"	;													;
		private static final String	LIB_SCORE		= "score"		;
		/** Entry associée au score */
		private final CPoolEntry	pPoolEntry		;			// l'entry associée au score
		/** idx de l'entrée dans la pool */
		private final int			pPoolEntryIdx	;
		/** Score de l'entrée */
		private final int			pScore			;				// le score

		public CEntryScore(int aScore, CPoolEntry aPoolEntry, int aPoolEntryIdx) {
			pScore = aScore;
			pPoolEntry = aPoolEntry;
			pPoolEntryIdx = aPoolEntryIdx;
		}

		/**
		 * CEntryScore::addDescrInTB
		 * 
		 * @param aTB
		 * @return
		 * 
		 */
		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
			aTB.appendDescr(LIB_SCORE, pScore);
			aTB.appendDescr(LIB_ENTRYIDX, pPoolEntryIdx, getId());
			aTB.appendDescr(LIB_ISFREE, isFree());
			aTB.appendDescr(LIB_ISONERROR, isOnError());
			return aTB;
		}

		public StringBuilder addLogInfosInSB(StringBuilder aSB, char aSep) {
			aSB.append(aSep);
			aSB.append(pScore);
			aSB.append(aSep);
			aSB.append(pPoolEntryIdx);
			aSB.append(aSep);
			aSB.append(getId());
			aSB.append(aSep);
			aSB.append(isFree());
			aSB.append(aSep);
			aSB.append(isOnError());
			return aSB;
		}

		String getId() {
			return pPoolEntry.getId();
		}

		/**
		 * CEntryScore::getPoolEntry
		 * 
		 * @return
		 * 
		 */
		public CPoolEntry getPoolEntry() {
			return pPoolEntry;
		}

		/**
		 * CEntryScore::getPoolEntryIdx
		 * 
		 * @return
		 * 
		 */
		public int getPoolEntryIdx() {
			return pPoolEntryIdx;
		}

		/**
		 * CEntryScore::getScore
		 * 
		 * @return
		 * 
		 */
		public int getScore() {
			return pScore;
		}

		boolean isFree() {
			return pPoolEntry.isFree();
		}

		/**
		 * CEntryScore::isOnError
		 * 
		 * @return
		 * 
		 */
		boolean isOnError() {
			return pPoolEntry.isOnError();
		}

	}

	/**
	 * Idle poll interval while the queue is empty. A waiting request uses 100 ms instead (see
	 * run).
	 */
	static final long						DEFAULT_DISTRIB_SLEEP_DURATION	= 2		;		// 2ms

	static final String						LABEL_QUEUE						= "queue"			;

	static final String						LIB_METHOD_PUSHREQUEST			= "pushRequest"	;
	static final String						LIB_METHOD_STARTDISTRIB			= "startDistributor";

	static final String						LIB_NBLAUNCHING					= "nbLaunching"	;

	private final CPoolEntries.CEntries		pEntries						;
	private final CEntriesScorrer			pEntriesScorrer					;
	int										pNumLauching					= 0;
	private final CPoolEntries				pPoolEntries					;
	private final Stack<CPoolRequest>		pStack							= new Stack<CPoolRequest>();

	/**
	 * CPoolThreadDistributor::
	 * 
	 * @param aPoolEntries
	 * @param aId
	 * @throws CException
	 * 
	 */
	CPoolThreadDistributor(CPoolEntries aPoolEntries, String aId) throws CException {
		super(aPoolEntries, aId);
		pPoolEntries = aPoolEntries;
		pEntries = aPoolEntries.getEntries();
		// Set before startPoolThread, because the loop reads pSleepDuration as soon as the thread
		// runs.
		setSleepDuration(DEFAULT_DISTRIB_SLEEP_DURATION);
		// Built before the thread starts, since run() uses the scorer at once.
		pEntriesScorrer = new CEntriesScorrer(this, aId, pEntries);
		startPoolThread();
		traceEndConstructor();
	}

	// Description

	/**
	 * CPoolThreadDistributor::addDescrInSB
	 * 
	 * @param aSB
	 * @return
	 * 
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_QUEUE, pStack.size());
		return aSB;
	}

	/**
	 * CPoolThreadDistributor::addDescrInTB
	 * 
	 * @param aTB
	 * @return
	 * 
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_QUEUE, pStack.size());
		return aTB;
	}

	/**
	 * CPoolThreadDistributor::addRequest
	 * 
	 * @param aRequest
	 * @return
	 * 
	 */
	int addRequest(CPoolRequest aRequest) {
		// Requests go in at the bottom while peek/pop take from the top, so pStack is served FIFO.
		// Example: add A then B gives [B, A], and A is served first. Only the distributor thread
		// removes elements, and inserts never touch the top, so the request peeked in run is the
		// same one popped afterwards.
		pStack.insertElementAt(aRequest, 0);
		int wSize = pStack.size();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_PUSHREQUEST);
			wTB.appendDescr(LABEL_QUEUE, wSize);
			aRequest.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wSize;
	}

	/**
	 * CPoolThreadDistributor::buildLogLine
	 * 
	 * @param aRequest
	 * @return
	 * 
	 */
	private String buildLogLine(CPoolRequest aRequest) {

		StringBuilder wSB = new StringBuilder();
		aRequest.addLogInfosInSB(wSB, ';');
		wSB.append(';');
		// The log line ends with the launch counter. Example: "...;42" for the 42nd launch.
		wSB.append(pNumLauching);
		return wSB.toString();
	}

	/**
	 * CPoolThreadDistributor::dispose
	 * 
	 * @see com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase#dispose()
	 * 
	 */
	@Override
	protected void dispose() {
		super.traceStartDispose();
		killPoolThread(DEFAULT_JOIN_DURATION);
		super.endOfDispose();
	}

	private IPoolEntriesLogger getEntriesLogger() {
		return pPoolEntries.getEntriesLogger();
	}

	/**
	 * CPoolThreadDistributor::getLengthOfDescr
	 * 
	 * @return
	 * 
	 * @see com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThread#getLengthOfDescr()
	 * 
	 */
	@Override
	public int getLengthOfDescr() {
		// 128 from CPoolThread plus 32 for the queue size, so 160 chars initially.
		return super.getLengthOfDescr() + 32;
	}

	boolean hasRequest() {
		return !pStack.empty();
	}

	/**
	 * CPoolThreadDistributor::launchRequest
	 * 
	 * @param aEntryScore
	 * @param aRequest
	 * 
	 */
	private void launchRequest(CEntryScore aEntryScore, CPoolRequest aRequest) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("launchRequest");
			aEntryScore.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CPoolEntry wFoundEntry = aEntryScore.getPoolEntry();
		wFoundEntry.setUsed();
		aRequest.setEntry(wFoundEntry);
		try {
			// A local request reaches the entry only when it is a CPoolRequestGetEntry whose entry
			// context must change. Otherwise it is answered here and is not counted in
			// pNumLauching.
			if (!aRequest.isLocalRequest()) {
				launchRequest(wFoundEntry, aRequest);
			}
			else {
				// Traitement spécifique....
				if (aRequest instanceof CPoolRequestGetEntry) {
					if (aRequest.mustChangeContextOfEntry()) {
						launchRequest(wFoundEntry, aRequest);
					}
					else {
						aRequest.getReply().setStatusOK(
								getPoolResources().getMessage("pool.found.entry"));
						// Réponse retour envoyé au client
						aRequest.breakWaitingReply();
					}
				}
				else {
					String wMess = getPoolResources().getMessage("error.pool.distrib.unknown.request",
							new Object[] { CStringFacilities.getClasseName(this.getClass()), aRequest.getSpgmId() });
					// Any other local request type is unsupported. The exception is turned into an
					// error reply by the catch below.
					throw new CCommException(13, wMess);
				}
			}
		}
		catch (Throwable e) {
			aRequest.getReply().setStatusNOTOK(e);
			aRequest.breakWaitingReply();
			LogErrorLaunch(aRequest, e);
		}

	}

	/**
	 * CPoolThreadDistributor::launchRequest
	 * 
	 * @param aFoundEntry
	 * @param aRequest
	 * @throws CCommException
	 * 
	 */
	private void launchRequest(CPoolEntry aFoundEntry, CPoolRequest aRequest)
			throws CCommException {
		// Incremented before the launch, so numbering starts at 1 and the log line carries the
		// number passed to the entry. Only the distributor thread updates it.
		pNumLauching++;
		LogLaunchRequest(aRequest);
		aFoundEntry.launchRequest(pNumLauching, aRequest);
	}

	/**
	 * CPoolThreadDistributor::LogErrorLaunch
	 * 
	 * @param aRequest
	 * @param e
	 * 
	 */
	private void LogErrorLaunch(CPoolRequest aRequest, Throwable e) {
		IPoolEntriesLogger wEntriesLogger = getEntriesLogger();
		if (wEntriesLogger.isErrorLoggable()) {
			wEntriesLogger.logRequestError(this, "LaunchError", buildLogLine(aRequest), e);
		}
	}

	/**
	 * CPoolThreadDistributor::LogLaunchRequest
	 * 
	 * @param aRequest
	 * 
	 */
	private void LogLaunchRequest(CPoolRequest aRequest) {
		IPoolEntriesLogger wEntriesLogger = getEntriesLogger();
		if (wEntriesLogger.isInfoLoggable()) {
			wEntriesLogger.logRequestInfo(this, "Launch", buildLogLine(aRequest));
		}
		if (pTracer.isTraceDebugOn() && pEntriesScorrer != null) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("EntriesScorrer");
			pEntriesScorrer.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * CPoolThreadDistributor::peekRequest
	 * 
	 * @return
	 * 
	 */
	private CPoolRequest peekRequest() {
		CPoolRequest wPoolRequest = pStack.peek();
		// Runs on every attempt, including the 100 ms retries of a request still waiting for an
		// entry, so the cycle count records how many times it was tried.
		wPoolRequest.getPoolReply().timerStartDistribDuration();
		wPoolRequest.addOneDistributionCycle();
		return wPoolRequest;
	}

	/**
	 * CPoolThreadDistributor::popRequest
	 * 
	 * @return
	 * 
	 */
	private CPoolRequest popRequest() {
		return pStack.pop();
	}

	/**
	 * CPoolThreadDistributor::replyRequest
	 * 
	 * @param aRequest
	 * 
	 */
	private void replyRequest(CPoolRequest aRequest) {
		String wMess1 = getPoolResources().getMessage("error.cant.distribute");
		String wMess2 = getPoolResources().getMessage("error.pool.entries.unavailable",
				new Object[] { aRequest.getSpgmId(), pPoolEntries.getAlias(), pPoolEntries.getStateInString(),
						String.valueOf(pPoolEntries.getEntries().size()) });

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("replyRequest");
			wTB.append(' ');
			wTB.append(wMess1);
			wTB.append(' ');
			wTB.append(wMess2);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Releases the client waiting on this request with the combined error text.
		aRequest.getReply().setStatusNOTOK(wMess1 + ' ' + wMess2);
		aRequest.breakWaitingReply();

	}

	/**
	 * Post de la requete après avoir déterminé le score le plus élevé
	 * 
	 * @see com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThread#run()
	 */
	@Override
	public void run() {
		super.run();

		String wMess = getPoolResources().getLabel("log.distributor.start", new Object[] { pPoolEntries.getAlias() });
		pPoolEntries.getFatherPool().logPoolAction(wMess);
		CEntryScore wEntryScore = null;

		try {
			// Exits once stopRunning clears the flag. This can take up to one sleep (2 or 100 ms)
			// plus the current dispatch.
			while (canContinue()) {
				if (pTracer.traceLevelFilter(10)) {
					traceRunning(DEFAULT_TRACE_DELAY, toStringDescr());
				}
				if (hasRequest()) {
					wEntryScore = pEntriesScorrer.getEntry(peekRequest());
					if (wEntryScore != null) {
						CPoolRequest wPoolRequest = popRequest();
						wPoolRequest.setPoolEntryIdx(wEntryScore.getPoolEntryIdx());
						launchRequest(wEntryScore, wPoolRequest);
					}
					else {
						// When no entry qualifies and the pool is unavailable, the oldest request
						// is rejected. If the pool is available, the same request is retried after
						// 100 ms and later requests wait behind it.
						if (!pPoolEntries.isAvailable()) {
							CPoolRequest wPoolRequest = popRequest();
							wPoolRequest.setPoolEntryIdx(-1);
							replyRequest(wPoolRequest);
						}
						else {
							sleepTempo(100L);
						}
					}
				}
				else {
					sleepTempo();
				}
			}
		}
		catch (Exception e) {
			pTracer.trace(this, "run", e);
			String wTitle = getPoolResources().getLabel("log.pool.cant.distrib");
			pLogger.logLine(this, wTitle, e);
		}

		traceEndRunning(CStringFacilities.toStringDescr(LIB_NBLAUNCHING, pNumLauching));
	}

	/** CPoolThreadDistributor::startPoolThread
	 * 
	 * @throws CException
	 * @see
	 * com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThread#startPoolThread
	 * ()
	 * 
	 */
	@Override
	public void startPoolThread() throws CException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STARTDISTRIB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// Runs one step below normal priority.
			pThread.setPriority(Thread.NORM_PRIORITY - 1);
			pThread.start();
		}
		catch (IllegalThreadStateException e) {
			throwStartException("error.pool.distrib.cant.start", getId());
		}
	}

	/**
	 * CPoolThreadDistributor::toStringDescr libellé d'une ligne de descr
	 * 
	 * @return
	 * 
	 * @see com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThread#toStringDescr()
	 * 
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
