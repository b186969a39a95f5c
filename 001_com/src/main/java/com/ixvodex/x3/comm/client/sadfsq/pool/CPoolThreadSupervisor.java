package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Thread sous surveillance des entr&eacute;es dans le pool.<br>
 * Les entr&eacute;es sont en &eacute;rreur ou incompl&egrave;tes, il faut r&eacute;tablir
 * l'homog&eacute;n&eacute;it&eacute;.
 */

public class CPoolThreadSupervisor extends CPoolThread implements IDescriber, ITraceDescriber {
	static final String LABEL_HAS_ENOUGH_ENTRIES = "hasEnoughtEntries";
	static final String LABEL_HAS_STATE_MODIFIED = "hasStateModified";
	static final String LABEL_STATE = "state";
	static final String LIB_CANT_ADD_NEWENTRY = " CANT ADD NEWENTRY";
	static final String LIB_METHOD_ADDNEW = "addNewEntry";
	static final String LIB_METHOD_STARTSUPERV = "startSupervisor";
	static final String LIB_NBENTRIES = "NbEntries";
	static final String LIB_NEWENTRY_ADDED = " NEW ENTRY ADDED";
	static final int MAX_TRY_TO_OPEN = 5;
	private CPoolEntries.CEntries pEntries;
	private int pFutureState = 2;
	private int pIdxEntry = 0;
	/**
	 * Known and future states start different (4 stopped, 2 started), so the first pass of run
	 * sees a change and fills the pool.
	 */
	private int pKnownState = 4;
	private int pMaxTryToOpen = MAX_TRY_TO_OPEN;
	private StringBuilder pMemoReplyMessages = null;
	private int pNbTryToOpen = 0;
	private CPoolEntries pPoolEntries;

	/**
	 * CONSTRUCTOR
	 * 
	 * @param aPoolEntries
	 * @param aId
	 * @throws CCommException
	 */
	CPoolThreadSupervisor(CPoolEntries aPoolEntries, String aId) throws CCommException {
		super(aPoolEntries, aId);
		this.pPoolEntries = aPoolEntries;
		// Fields are set before startPoolThread, since the new thread reads them as soon as it
		// starts.
		this.pEntries = aPoolEntries.getEntries();
		// ------------------------------
		startPoolThread();
		// ------------------------------
		traceEndConstructor();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, CPoolThreadSupervisor.LABEL_STATE, getStateInString());
		CStringFacilities.addInStringDescr(aSB, CPoolThreadSupervisor.LABEL_HAS_ENOUGH_ENTRIES,
				String.valueOf(hasEnoughtEntriesSecure()), getNbEntries());
		CStringFacilities.addInStringDescr(aSB, CPoolThreadSupervisor.LABEL_HAS_STATE_MODIFIED, hasStateModified());
		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(CPoolThreadSupervisor.LABEL_STATE, new String[] { getStateInString() });
		aTB.appendDescr("continue", canContinue());
		aTB.appendDescr("isAlive", isAlive());
		return aTB;
	}

	/**
	 * Ajouter une ligne en tete de log.
	 * 
	 * @param aLine
	 * @param aLogLabel
	 * @return
	 */
	private StringBuilder addLogLinInSB(StringBuilder aLine, String aLogLabel) {
		// Line layout: label, space, pool id in double quotes, section sign, pool description.
		aLine.append(aLogLabel);
		aLine.append(' ');
		aLine.append('"');
		aLine.append(this.pPoolEntries.getId());
		aLine.append('"');
		aLine.append('\u00a7');
		aLine.append(this.pPoolEntries.toStringDescr());
		return aLine;
	}

	/**
	 * Ajouter UNE entr&eacute;e dans le pool.
	 * 
	 * @return
	 */
	private boolean addNewEntry() {
		// ----------------------------------------------------------
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(CPoolThreadSupervisor.LIB_METHOD_ADDNEW);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		// ----------------------------------------------------------
		CPoolEntry wPoolEntry = new CPoolEntry(this.pPoolEntries, getNewEntryIdx());
		if (wPoolEntry.open()) {
			this.pEntries.add(wPoolEntry);
			// ----------------------------------------------------------
			if (this.pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = this.pTracer.popTraceBuffer();
				wTB.appendMethodName(CPoolThreadSupervisor.LIB_METHOD_ADDNEW);
				wTB.append(CPoolThreadSupervisor.LIB_NEWENTRY_ADDED);
				wTB.appendDescr(CPoolThreadSupervisor.LIB_NBENTRIES, getNbEntries());
				wTB.appendDescr(wPoolEntry);
				this.pTracer.trace(this, 9, wTB);
				this.pTracer.pushTraceBuffer(wTB);
			}
			// ----------------------------------------------------------
			return true;
		}
		// ----------------------------------------------------------
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(CPoolThreadSupervisor.LIB_METHOD_ADDNEW);
			wTB.append(CPoolThreadSupervisor.LIB_CANT_ADD_NEWENTRY);
			wTB.appendDescr(wPoolEntry);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		// ----------------------------------------------------------
		if (wPoolEntry.hasMemoReplyMessages()) {
			appendMemoReplyMessages(wPoolEntry.getMemoReplyMessages());
		}
		// The failed entry is never added to the pool, so it is disposed here.
		wPoolEntry.dispose();
		wPoolEntry = null;
		addOneTryToOpen();
		return false;
	}

	/**
	 * Ajoute un compteur des tentatives de connexion.<br>
	 * Condition d'arr&ecirc;t quand on ne r&eacute;ussit pas &agrave; ouvrir une connexion
	 * en servant.
	 */
	private void addOneTryToOpen() {
		this.pNbTryToOpen++;
	}

	/**
	 * On a la possibilit&eacute; d'afficher les donn&eacute;es de la r&eacute;ponse si
	 * le serveur n'est pas en &eacute;tat de fournir un serveur esclave.
	 */
	private void appendMemoReplyMessages(String aReplyMessages) {
		// The first message creates the buffer; later ones are separated by a dashed line, and
		// each starts on a new line.
		if (!hasMemoReplyMessages()) {
			this.pMemoReplyMessages = new StringBuilder();
		}
		else {
			this.pMemoReplyMessages.append("\n----------");
		}
		this.pMemoReplyMessages.append('\n').append(aReplyMessages);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.x3.comm.client.sadfsq.pool.CPoolThread#dispose()
	 */
	@Override
	void dispose() {
		super.traceStartDispose();
		// The thread is stopped first, up to 5000 ms, because run still reads pEntries.
		killPoolThread(DEFAULT_JOIN_DURATION);
		this.pEntries = null;
		super.endOfDispose();
	}

	/**
	 * Renvoyer le compteur des tentatives de connexions.
	 * 
	 * @return
	 */
	private int getCurrentTryToOpen() {
		return this.pNbTryToOpen;
	}

	/**
	 * Renvoyer le compteur des tentatives de connexions sous formes de String.
	 * 
	 * @return
	 */
	private String getCurrentTryToOpenInStr() {
		return String.valueOf(getCurrentTryToOpen());
	}

	/**
	 * Renvoyer le nb d'entr&eacute;es initial du pool.
	 * 
	 * @return
	 * @throws CCommException
	 */
	private int getInitialNbEntries() throws CCommException {
		return this.pPoolEntries.getInitialNbEntries();
	}

	/**
	 * Connaitre ce qu'il y a &agrave; afficher de la derni&egrave;re r&eacute;ponse du
	 * serveur.
	 * 
	 * @return
	 */
	private String getMemoReplyMessages() {
		// Empty string when no reply was kept, so the result can always be appended.
		return hasMemoReplyMessages() && this.pMemoReplyMessages.length() > 0 ? this.pMemoReplyMessages.toString() : "";
	}

	/**
	 * Renvoyer le nb d'entr&eacute;es dans le pool.
	 * 
	 * @return
	 */
	private int getNbEntries() {
		return this.pEntries.size();
	}

	/**
	 * Renvoyer l'indicateur du nb maximum de tentatives de connexions.
	 * 
	 * @return
	 */
	private int getNbMaxTryToOpen() {
		return this.pMaxTryToOpen;
	}

	/**
	 * Renvoyer l'indicateur du nb maximum de tentatives de connexions sous formes de
	 * String.
	 * 
	 * @return
	 */
	private String getNbMaxTryToOpenInStr() {
		return String.valueOf(getNbMaxTryToOpen());
	}

	/**
	 * Obtenir un ID de nouvelle entr&eacute;e.
	 * 
	 * @return
	 */
	private int getNewEntryIdx() {
		// Incremented before use, so the first entry gets 1; failed opens also use up an index, so
		// indices are not contiguous.
		this.pIdxEntry++;
		return this.pIdxEntry;
	}

	String getStateInString() {
		return this.pPoolEntries.stateToString(this.pKnownState);
	}

	/**
	 * Il y a assez d'entr&eacute;es dans le pool.
	 * 
	 * @return
	 * @throws CCommException
	 */
	private boolean hasEnoughtEntries() throws CCommException {
		return (getNbEntries() >= this.pPoolEntries.getInitialNbEntries());
	}

	/**
	 * Il y a assez d'entr&eacute;es dans le pool, sans provoquer de lev&eacute;e
	 * d'exception.
	 * 
	 * @return
	 */
	private String hasEnoughtEntriesSecure() {
		// Used for the description, which must not throw; an exception gives an empty string
		// instead of true or false.
		try {
			return String.valueOf(hasEnoughtEntries());
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * On a la possibilit&eacute; d'afficher les donn&eacute;es de la r&eacute;ponse si
	 * le serveur n'est pas en &eacute;tat de fournir un serveur esclave.
	 * 
	 * @return
	 */
	private boolean hasMemoReplyMessages() {
		return (this.pMemoReplyMessages != null);
	}

	/**
	 * L'&eacute;tat &agrave; &eacute;t&eacute; modifi&eacute;.
	 * 
	 * @return
	 */
	private synchronized boolean hasStateModified() {
		// Synchronized with the setters, so a state set by another thread is seen here.
		return this.pKnownState != this.pFutureState;
	}

	/**
	 * Contr&ocirc;ler que l'on a pas fait trop de tentatives de connexions.
	 * 
	 * @return
	 */
	private boolean hasTooManyTryToOpen() {
		// Strictly greater than, so the limit is passed only on the failure after the maximum:
		// with MAX_TRY_TO_OPEN at 5, the sixth failed open stops the pool.
		return (this.pNbTryToOpen > this.pMaxTryToOpen);
	}

	/**
	 * Remplir le pool d'un bon nombre d'entr&eacute;es, connexions ouvertes.
	 * 
	 * @throws CCommException
	 */
	private void initAllEntries() throws CCommException {
		// ------------------------------------------------------------------------------------
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("initAllEntries");
			wTB.appendDescr("initialNbEntries", getInitialNbEntries());
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		// ------------------------------------------------------------------------------------
		razNbTryToOpen();
		while (!hasEnoughtEntries()) {
			// ------------------------------------------------------------------------------------
			if (hasTooManyTryToOpen()) {
				break;
			}
			// ------------------------------------------------------------------------------------
			initOneEntry();
		}
	}

	/**
	 * Tenter d'ajouter une entr&eacute;e et arr&ecirc;ter le pool apr&egrave;s trop
	 * d'&eacute;checs.
	 */
	private void initOneEntry() {
		if (!addNewEntry()) {
			// A failed open waits two seconds before the next attempt, so five failures cost at
			// least ten seconds.
			sleepTempo(2000L);
		}
		// ------------------------------------------------------------------------------------
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("initOneEntry");
			wTB.appendDescr("nbEntries", getNbEntries());
			wTB.appendDescr("nbTryToOpen", getCurrentTryToOpen());
			wTB.appendDescr("nbMaxTryToOpen", getNbMaxTryToOpen());
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		// ------------------------------------------------------------------------------------
		if (hasTooManyTryToOpen()) {
			logStopTryToOpen();
			setStateStopped();
			this.pPoolEntries.setStateUnavailable();
		}
	}

	/**
	 * Il n'y a pas eu un ordre d'arr&ecirc;t.<br>
	 * Le pool est donc actif ou voudrait l'&ecirc;tre.
	 * 
	 * @return
	 */
	private boolean isStarted() {
		return this.pKnownState == 2;
	}

	/**
	 * Logguer sur purge des entr&eacute;es en erreur, si n&eacute;cessaire.
	 * 
	 * @param aNbEntriesPurged
	 */
	private void logPurgeOnErrorEntries(int aNbEntriesPurged) {
		// Nothing is logged when no entry was purged.
		if (aNbEntriesPurged > 0) {
			StringBuilder wLine = new StringBuilder();
			addLogLinInSB(wLine, getPoolResources().getLabel("log.purge.entries.on.error"));
			// -------------------------------
			StringBuilder wText = new StringBuilder();
			CStringFacilities.addInStringDescr(wText, "NbEntriesDestroyed", aNbEntriesPurged);
			// -------------------------------
			this.pLogger.logLine(this, wLine.toString(), wText.toString());
		}
	}

	/**
	 * Tracer l'arr&ecirc;t de la supervision des tentatives de r&eacute;ouverture
	 * d'entr&eacute;es.
	 */
	private void logStopTryToOpen() {
		StringBuilder wLine = new StringBuilder();
		addLogLinInSB(wLine, getPoolResources().getLabel("log.superv.stop.try.open"));
		// -----------------------------
		StringBuilder wErr = new StringBuilder();
		wErr.append(getPoolResources().getMessage(
				"pool.superv.stop.try.open",
				new Object[] {
						getCurrentTryToOpenInStr(), getNbMaxTryToOpenInStr()
				}));
		wErr.append('\n');
		wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open.2"));
		// -----------------------------
		if (hasMemoReplyMessages()) {
			wErr.append('\n');
			wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open.3"));
			wErr.append('\n').append(getMemoReplyMessages());
		}
		// -----------------------------
		this.pLogger.logErr(this, wLine.toString(), wErr.toString());
	}

	/**
	 * Purger l'ensemble des entr&eacute;es supprimant toutes les connections en erreur.
	 * 
	 * @return
	 */
	private int purgeOnErrorEntries() {
		return this.pEntries.purgeOnErrorEntries();
	}

	/**
	 * Remise &agrave; z&eacute;ro de la derni&egrave;re r&eacute;ponse du serveur.
	 */
	private void razMemoReplyMessages() {
		this.pMemoReplyMessages = null;
	}

	/**
	 * Zero le compteur des tentatives de r&eacute;tablissement des connexions du pool.
	 */
	private void razNbTryToOpen() {
		this.pNbTryToOpen = 0;
		razMemoReplyMessages();
	}

	/**
	 * Supprimer toutes les entr&eacute;es dans le pool.
	 */
	private void removeAllEntries() {
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("removeAllEntries");
			wTB.appendDescr("nbEntries", getNbEntries());
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		// -------------------------------------------------
		this.pEntries.dispose();
	}

	/**
	 * RUN.
	 */
	@Override
	public void run() {
		super.run();
		try {
			// -------------------------------------
			while (canContinue()) {
				// -------------------------------------
				if (this.pTracer.traceLevelFilter(10)) {
					traceRunning(DEFAULT_TRACE_DELAY, toStringDescr());
				}
				// -------------------------------------
				logPurgeOnErrorEntries(purgeOnErrorEntries());
				// -------------------------------------
				if (hasStateModified()) {
					// -------------------------------------
					setKnownState(this.pFutureState);
					// -------------------------------------
					if (this.pTracer.traceLevelFilter(9)) {
						CTraceBuffer wTB = this.pTracer.popTraceBuffer();
						wTB.appendMethodName("run");
						wTB.appendDescr(CPoolThreadSupervisor.LABEL_STATE, new String[] { getStateInString() });
						wTB.appendDescr("runnigDuration", new String[] { getRunningDurationJJHHMMSSmmm() });
						this.pTracer.trace(this, 9, wTB);
						this.pTracer.pushTraceBuffer(wTB);
					}
					// -------------------------------------
					if (this.pKnownState == 4) {
						// -------------------------------------
						removeAllEntries();
					}
					else if (this.pKnownState == 2) {
						// -------------------------------------
						initAllEntries();
					}
					// -------------------------------------
					this.pPoolEntries.setState(this.pKnownState);
				}
				// -------------------------------------
				if (isStarted()) {
					// -------------------------------------
					if (!hasEnoughtEntries() && !hasTooManyTryToOpen()) {
						initOneEntry();
					}
				}
				// -------------------------------------
				sleepTempo();
				// -------------------------------------
			}
			// -------------------------------------
		}
		catch (Throwable e) {
			// -------------------------------------
			this.pTracer.trace(this, "run", e);
			// -------------------------------------
			String wTitle = getPoolResources().getLabel("log.pool.cant.supervis");
			this.pLogger.logLine(this, wTitle, e);
			// -------------------------------------
		}
		// ------------------------------
		traceEndRunning();
	}

	/**
	 * Fixer le futur &eacute;tat du pool.
	 * 
	 * @param aState
	 */
	private synchronized void setFutureState(int aState) {
		this.pFutureState = aState;
	}

	/**
	 * Fixer l'&eacute;tat connu du pool.
	 * 
	 * @param aState
	 */
	private synchronized void setKnownState(int aState) {
		this.pKnownState = aState;
	}

	/**
	 * Fixer le futur &eacute;tat du pool : d&eacute;marr&eacute; ou arr&ecirc;t&eacute;.
	 */
	void setStateStart(boolean aStartState) {
		// 2 is the started state and 4 the stopped state, as tested in run and isStarted.
		setFutureState(aStartState ? 2 : 4);
	}

	/**
	 * Redemarrer le service.
	 */
	void setStateStarted() {
		setStateStart(true);
	}

	/**
	 * Passer en mode arr&ecirc;t&eacute;.
	 */
	void setStateStopped() {
		setStateStart(false);
	}

	void setStateUnlocked() {
		// Same future state as a start.
		setFutureState(2);
	}

	/**
	 * D&eacute;marrer le thread de supervision.
	 * 
	 * @throws CCommException
	 */
	@Override
	void startPoolThread() throws CCommException {
		// ----------------------------------------------------------
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(CPoolThreadSupervisor.LIB_METHOD_STARTSUPERV);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		try {
			// ----------------------------------------------------------
			// priorité inférieure à la normale.
			pThread.setPriority(Thread.NORM_PRIORITY - 1);
			// ----------------------------------------------------------
			this.pThread.start();
			// ----------------------------------------------------------
		}
		catch (IllegalThreadStateException e) {
			String wMessages = getPoolResources().getMessage("error.pool.distrib.cant.start", new Object[] {
				getId()
			});
			throw new CCommException(53, wMessages);
		}
	}

}
