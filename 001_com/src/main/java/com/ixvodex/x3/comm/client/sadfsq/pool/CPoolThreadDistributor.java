/*
 * Runs a dedicated thread that hands queued pool requests to pool entries in arrival order.
 * Requests are added at the bottom of a stack and taken from its top, so the oldest is served
 * first. On each loop pass, the inner scorer traverses the entries, records each score and picks
 * the highest. The request is then popped and launched on that entry. If no entry scores and the
 * pool reports itself unavailable, the request is popped and answered with an error instead.
 * Otherwise the same request stays queued and is retried after a short sleep.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.Stack;

public class CPoolThreadDistributor extends CPoolThread implements IDescriber, ITraceDescriber {
	static final long DEFAULT_DISTRIB_SLEEP_DURATION = 2L;
	static final String LABEL_QUEUE = "queue";
	static final String LIB_METHOD_PUSHREQUEST = "pushRequest";
	static final String LIB_METHOD_STARTDISTRIB = "startDistributor";
	static final String LIB_NBLAUNCHING = "nbLaunching";

	/**
	 * Picks the pool entry with the highest score for one distribution pass; its state is reset at
	 * the start of each getEntry call, so nothing from an earlier pass carries over.
	 */
	class CEntriesScorrer extends CPoolObjectBase implements ITraverser {
		private CPoolEntries.CEntries pEntries;

		/**
		 * Starting at -1 means an entry scoring 0 or more beats it, while an entry scoring -1 or
		 * less is never chosen; pIdxOfHigherScore indexes pScores, not the entries collection.
		 */
		private int pHigherScore = -1;
		private int pIdxOfHigherScore = -1;
		private ArrayList<CEntryScore> pScores = new ArrayList(20);
		private static final String LIB_NBSCORE = "nbScore";
		private static final String LIB_IDXHIGHT = "IdxOfHigherScore";

		CEntriesScorrer(final CPoolObjectBase aFather, final String aId,
				final CPoolEntries.CEntries aEntries) {
			super(aFather, aId);
			pEntries = aEntries;
		}

		@Override
		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
			aTB.appendDescr(LIB_IDXHIGHT, pIdxOfHigherScore);
			int wMax = pScores.size();
			aTB.appendDescr(LIB_NBSCORE, wMax);
			for (int wI = 0; wI < wMax; ++wI)
				pScores.get(wI).addDescrInTB(aTB);
			return aTB;
		}

		@Override
		void dispose() {
			super.traceStartDispose();
			pScores.clear();
			pScores = null;
			super.endOfDispose();
		}

		@Override
		public boolean doWhenTraverse(final Object aValue, final int aIdx) {
			CPoolEntry wEntry = (CPoolEntry) aValue;
			int wScore = wEntry.getScore();
			pScores.add(new CEntryScore(wScore, wEntry, aIdx));
			// The strict comparison keeps the first of equal top scores: scores 3, 5, 5 select
			// position 1.
			if (wScore > pHigherScore) {
				pHigherScore = wScore;
				pIdxOfHigherScore = pScores.size() - 1;
			}
			return false;
		}

		public boolean doWhenTraverse(final Object aValue, final int aIdx,
				final When aWhen) {
			return doWhenTraverse(aValue, aIdx);
		}

		/**
		 * Returns null when no entry scored above -1, including when there are no entries; the run
		 * loop reads null as no entry usable right now.
		 */
		CEntryScore getEntry(final CPoolRequest aPoolRequest) {
			razScorrer();
			pEntries.traverseChilds(this);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getEntry");
				addDescrInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			if (pIdxOfHigherScore > -1)
				return pScores.get(pIdxOfHigherScore);
			else
				return null;
		}

		void razScorrer() {
			pScores.clear();
			pIdxOfHigherScore = -1;
			pHigherScore = -1;
		}
	}

	/**
	 * Pairs a score with its entry and the index the traversal gave that entry, which the run loop
	 * copies onto the request.
	 */
	class CEntryScore {
		private static final String LIB_ENTRYIDX = "poolEntry";
		private static final String LIB_SCORE = "score";
		private CPoolEntry pPoolEntry;
		private int pPoolEntryIdx;
		private int pScore;

		public CEntryScore(final int aScore, final CPoolEntry aPoolEntry,
				final int aPoolEntryIdx) {
			pScore = aScore;
			pPoolEntry = aPoolEntry;
			pPoolEntryIdx = aPoolEntryIdx;
		}

		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
			aTB.appendDescr(LIB_SCORE, pScore);
			aTB.appendDescr(LIB_ENTRYIDX, pPoolEntryIdx, pPoolEntry.getId());
			return aTB;
		}

		public CPoolEntry getPoolEntry() {
			return pPoolEntry;
		}

		public int getPoolEntryIdx() {
			return pPoolEntryIdx;
		}

		public int getScore() {
			return pScore;
		}
	}

	/**
	 * Incremented before each launch attempt, so the first launch gets number 1; the final count
	 * is reported when the thread ends.
	 */
	int pNumLauching = 0;
	private CPoolEntries pPoolEntries;
	private CPoolEntries.CEntries pEntries;
	private Stack<CPoolRequest> pStack = new Stack<CPoolRequest>();
	private CEntriesScorrer pEntriesScorrer;

	CPoolThreadDistributor(final CPoolEntries aPoolEntries, String aId)
			throws CCommException {
		super(aPoolEntries, aId);
		pPoolEntries = aPoolEntries;
		pEntries = aPoolEntries.getEntries();
		setSleepDuration(DEFAULT_DISTRIB_SLEEP_DURATION);
		// The scorer must exist before startPoolThread, because the run loop uses it as soon as
		// the thread starts.
		pEntriesScorrer = new CEntriesScorrer(this, aId, pEntries);
		startPoolThread();
		traceEndConstructor();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_QUEUE, pStack.size());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_QUEUE, pStack.size());
		return aTB;
	}

	int addRequest(final CPoolRequest aRequest) {
		// Inserting at index 0 while peek and pop read the top makes the stack a FIFO queue:
		// adding A then B gives [B, A], and A is served first. Returns the new queue size.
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

	void dispose() {
		super.traceStartDispose();
		killPoolThread(DEFAULT_JOIN_DURATION);
		super.endOfDispose();
	}

	@Override
	public int getLengthOfDescr() {
		// Reserves 32 extra characters for the queue size that addDescrInSB appends.
		return super.getLengthOfDescr() + 32;
	}

	boolean hasRequest() {
		return !pStack.empty();
	}

	private void launchRequest(final CEntryScore aEntryScore,
			final CPoolRequest aRequest) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("launchRequest");
			aEntryScore.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CPoolEntry wFoundEntry = aEntryScore.getPoolEntry();
		// The entry is marked used and bound to the request before launching; if launching throws
		// anything, the request is failed with that error and its waiting caller is released
		// rather than left blocked.
		wFoundEntry.setUsed();
		aRequest.setEntry(wFoundEntry);
		try {
			++pNumLauching;
			wFoundEntry.launchRequest(pNumLauching, aRequest);
		} catch (Throwable e) {
			aRequest.getReply().setStatusNOTOK(e);
			aRequest.breakWaitingReply();
		}
	}

	private CPoolRequest peekRequest() {
		CPoolRequest wPoolRequest = pStack.peek();
		// Runs on every loop pass while the request waits, so the distribution timer start and the
		// cycle count are updated on each retry, not only the first.
		wPoolRequest.getSadfsqPoolReply().timerStartDistribDuration();
		wPoolRequest.addOneDistributionCycle();
		return wPoolRequest;
	}

	private CPoolRequest popRequest() {
		return pStack.pop();
	}

	/**
	 * Fails a request no entry can take by joining two resource messages. The second message is
	 * filled with the order label, the pool id, its state and its entry count. The waiting caller
	 * is then woken.
	 */
	private void replyRequest(final CPoolRequest aRequest) {
		String wMess1 = getPoolResources().getMessage("error.cant.distribute");
		String wMess2 = getPoolResources().getMessage(
				"error.pool.entries.unavailable", new Object[] {
						aRequest.getOrderLib(), pPoolEntries.getId(),
						pPoolEntries.getStateInString(),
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
		aRequest.getReply().setStatusNOTOK(wMess1 + ' ' + wMess2);
		aRequest.breakWaitingReply();
	}

	public void run() {
		super.run();
		CEntryScore wEntryScore = null;
		try {
			while (canContinue()) {
				if (pTracer.traceLevelFilter(10))
					traceRunning(DEFAULT_TRACE_DELAY, toStringDescr());
				if (hasRequest()) {
					// Only a peek here: the request stays queued unless an entry is found or the
					// pool is unavailable.
					wEntryScore = pEntriesScorrer.getEntry(peekRequest());
					if (wEntryScore != null) {
						CPoolRequest wPoolRequest = popRequest();
						wPoolRequest.setPoolEntryIdx(wEntryScore
								.getPoolEntryIdx());
						launchRequest(wEntryScore, wPoolRequest);
					} else if (!pPoolEntries.isAvailable()) {
						CPoolRequest wPoolRequest = popRequest();
						wPoolRequest.setPoolEntryIdx(-1);
						replyRequest(wPoolRequest);
					} else
						sleepTempo(100L);
				} else
					sleepTempo();
			}
		} catch (Exception e) {
			// Any exception leaves the loop and ends the thread, so it distributes no further
			// requests.
			pTracer.trace(this, "run", e);
			String wTitle = getPoolResources().getLabel(
					"log.pool.cant.distrib");
			pLogger.logLine(this, wTitle, e);
		}
		traceEndRunning(CStringFacilities.toStringDescr(LIB_NBLAUNCHING,
				pNumLauching));
	}

	public void startPoolThread() throws CCommException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_STARTDISTRIB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// Priority 4 is one below Thread.NORM_PRIORITY. A second start raises
			// IllegalThreadStateException, which is turned into the pool's start error.
			pThread.setPriority(4);
			pThread.start();
		} catch (IllegalThreadStateException e) {
			throwStartException("error.pool.distrib.cant.start", getId());
		}
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
