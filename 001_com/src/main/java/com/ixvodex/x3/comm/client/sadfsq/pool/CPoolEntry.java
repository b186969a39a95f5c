/*
 * Represents one pooled connection, which owns its own CSadfsqClient. open connects the client and
 * marks the entry available. launchRequest hands a request to a CPoolThreadExecutor. askSadfsq
 * sends either a get-stamp or a get-size order. validReply checks the connection and flags the
 * entry on error. close and dispose disconnect it. Three synchronized flags (available, free, on
 * error) decide whether the pool may pick the entry: it counts as free only when both free and
 * available. Connect and disconnect events are written to the pool logger using labels from the
 * pool resources.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqReply;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

public class CPoolEntry extends CPoolObjectBase implements IDescriber, ITraceDescriber {
	static final String EVRY_LANG = "*";
	static final String EVRY_USER = "*";
	static final String LABEL_CONNECTED = "connected";
	static final String LABEL_FREE = "free";
	static final String LABEL_ONERROR = "onError";
	static final String LABEL_PID = "pid";
	static final String LIB_CONTEXT_AVAILABLE = "PoolEntriesContext available";
	static final String LIB_METHOD_CLOSE = "close";
	static final String LIB_METHOD_DISPOSEME = "disposeMe";
	static final String LIB_METHOD_LAUNCH = "launchRequest";
	static final String LIB_METHOD_OPEN = "open";
	static final String LIB_CONNECT_OK = " CONNECTION OK";
	static final String LIB_METHOD_SET_FREE = "setFree";
	static final String LIB_METHOD_SET_USED = "setUsed";
	static final String LIB_METHOD_SETONERROR = "setOnError";
	static final String LLABEL_AVAILABLE = "available";
	static final String TAG_POOLENTRY = "poolentry";
	static final String UNKNOWN_LANG = "?";
	static final String UNKNOWN_PASS = "?";
	static final String UNKNOWN_USER = "?";
	/**
	 * Stays false until open succeeds. A failed connect reply, setOnError and disposeMe set it
	 * back to false.
	 */
	private boolean pAvailable = false;
	/**
	 * Starts true, but isFree also needs pAvailable, so a new entry is not free until it has been
	 * opened.
	 */
	private boolean pFree = true;
	private String pLanguage = null;
	/**
	 * Once set by setOnError, no method here clears it.
	 */
	private boolean pOnError = false;
	private String pPassword = null;
	private CPoolEntries pPoolEntries;
	private CSadfsqClient pSadfsqClient;
	private String pUserId = null;
	private String pAlias;

	CPoolEntry(CPoolEntries aPoolEntries, int aIdx) {
		// Id and alias are built the same way; for example, group id "P1" and index 3 give "P1_3".
		super(aPoolEntries, aPoolEntries.getId() + '_' + aIdx);
		pPoolEntries = aPoolEntries;
		pAlias = buildAlias(aIdx);
		// Built from the group's shared configuration and client tracer.
		pSadfsqClient = new CSadfsqClient(aPoolEntries.getSadfsqClientTracer(), pPoolEntries.getConfig());
		// TRACE-FIN-CONSTRUCTEUR
		this.traceEndConstructor();
		// FIN-TRACE-FIN-CONSTRUCTEUR
	}

	private String buildAlias(int aIdx) {
		return pPoolEntries.getId() + '_' + aIdx;
	}

	String getEntryAlias() {
		return pAlias;
	}

	public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
		CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_POOLENTRY);
		// Infos de l'objet
		wDescrElmt.setAttribute(LABEL_FREE, this.isFree());
		wDescrElmt.setAttribute(LLABEL_AVAILABLE, this.isAvailable());
		wDescrElmt.setAttribute(LABEL_CONNECTED, this.isConnected());
		wDescrElmt.setAttribute(LABEL_PID, this.getServerPid());
		return wDescrElmt;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_FREE, this.isFree());
		CStringFacilities.addInStringDescr(aSB, LLABEL_AVAILABLE, this.isAvailable());
		CStringFacilities.addInStringDescr(aSB, LABEL_ONERROR, this.isOnError());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_FREE, this.isFree());
		aTB.appendDescr(LLABEL_AVAILABLE, this.isAvailable());
		aTB.appendDescr(LABEL_CONNECTED, this.isConnected());
		aTB.appendDescr(LABEL_ONERROR, this.isOnError());
		return aTB;
	}

	/**
	 * Does not touch the flags; it returns the disconnect status and logs and traces only on
	 * failure.
	 */
	boolean close() {
		this.logDeconnect();
		CSadfsqPoolReply wReply = (CSadfsqPoolReply) pSadfsqClient
				.deconnect(CSadfsqPoolReply.newDeconnectReply(pTracer));
		if (!wReply.isOk()) {
			this.logCantDeconnect(wReply);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_CLOSE);
				wReply.addDescrInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		return wReply.isOk();
	}

	void dispose() {
		super.traceStartDispose();
		// The result of close is ignored. pSadfsqClient is then nulled, so isConnected,
		// getServerPid and the other client calls must not be used after dispose.
		this.close();
		pSadfsqClient = null;
		super.endOfDispose();
	}

	public void disposeMe() {
		// Marked unavailable first, so isFree is already false while the group removes the entry.
		this.setUnavailable();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DISPOSEME);
			this.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pPoolEntries.disposeOneEntry(this);
	}

	String getCurrentLanguage() {
		// User, language and password are reported only while connected and set; otherwise "?" is
		// returned.
		if (this.isConnected() && pLanguage != null)
			return pLanguage;
		else
			return UNKNOWN_LANG;
	}

	String getCurrentUserId() {
		if (this.isConnected() && pUserId != null)
			return pUserId;
		else
			return UNKNOWN_USER;
	}

	String getCurrentPassword() {
		if (this.isConnected() && pPassword != null)
			return this.decryptPass(pPassword);
		else
			return UNKNOWN_PASS;
	}

	boolean isCurrentPasswordCrypted() {
		return CCrypton.isCryptedPrefixedString(pPassword);
	}

	private String decryptPass(String aPassword) {
		try {
			// A password without the crypted prefix is returned unchanged.
			if (!CCrypton.isCryptedPrefixedString(aPassword))
				return aPassword;
			else
				return CCrypton.X3DecryptPrefixedString(aPassword);
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	CPoolEntries getEntries() {
		return pPoolEntries;
	}

	String getEntriesId() {
		return pPoolEntries.getId();
	}

	ICommClient getICommClient() {
		return pSadfsqClient;
	}

	String getLang() {
		return this.getCurrentLanguage();
	}

	public int getLengthOfDescr() {
		return super.getLengthOfDescr() + 16;
	}

	/**
	 * 1 when free, otherwise -1.
	 */
	int getScore() {
		int wScore = -1;
		if (this.isFree())
			wScore = 1;
		return wScore;
	}

	int getServerPid() {
		return pSadfsqClient.getServerPID();
	}

	/**
	 * The flag accessors are synchronized on the entry so that changes made on one thread are seen
	 * by the others.
	 */
	synchronized boolean isAvailable() {
		return pAvailable;
	}

	boolean isConnected() {
		return pSadfsqClient.isServerConnected();
	}

	synchronized boolean isFree() {
		return pFree && this.isAvailable();
	}

	synchronized boolean isOnError() {
		return pOnError;
	}

	void launchRequest(int aNumLauching, CPoolRequest aPoolRequest) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LAUNCH);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// The executor constructor starts the work. If creating it throws anything, the
			// request's reply is set NOT OK and breakWaitingReply releases the waiting caller.
			new CPoolThreadExecutor(this, aNumLauching, aPoolRequest);
		} catch (Throwable e) {
			aPoolRequest.getSadfsqPoolReply().setStatusNOTOK(e);
			aPoolRequest.breakWaitingReply();
		}
	}

	private void logCantConnect(CSadfsqPoolReply aReply) {
		logEntryAction(this.getPoolResources().getLabel("log.entry.cant.connect"), aReply);
	}

	private void logCantDeconnect(CSadfsqPoolReply aReply) {
		logEntryAction(this.getPoolResources().getLabel("log.entry.cant.deconnect"), aReply);
	}

	private void logCloseByServer(CSadfsqPoolReply aReply, String wMess) {
		logEntryAction(this.getPoolResources().getLabel("log.entry.closed.by.server"), wMess, aReply);
	}

	private void logConnect() {
		logEntryAction(this.getPoolResources().getLabel("log.entry.connect"), null);
	}

	private void logDeconnect() {
		logEntryAction(this.getPoolResources().getLabel("log.entry.deconnect"), null);
	}

	private void logEntryAction(String aKeyLog, CSadfsqPoolReply aReply) {
		this.logEntryAction(aKeyLog, null, aReply);
	}

	/**
	 * Builds label, space, quoted alias, then '§', and optional text plus a newline. For example,
	 * label L and alias P1_3 give L "P1_3"§. A reply that is not OK sends its messages, joined by
	 * newlines, to logErr; otherwise the line goes to logLine.
	 */
	private void logEntryAction(String aKeyLog, String aText, CSadfsqPoolReply aReply) {
		StringBuilder wLine = new StringBuilder();
		wLine.append(aKeyLog);
		wLine.append(' ');
		wLine.append('"');
		wLine.append(this.getEntryAlias());
		wLine.append('"');
		wLine.append('§');
		if (aText != null && aText.length() > 0) {
			wLine.append(aText).append('\n');
		}
		if (aReply != null && !aReply.isOk()) {
			StringBuilder wErr = new StringBuilder();
			int wMax = aReply.getNbMessages();
			for (int wI = 0; wI < wMax; wI++) {
				if (wI > 0)
					wErr.append('\n');
				wErr.append(aReply.getCleanMess(wI));
			}
			pLogger.logErr(this, wLine.toString(), wErr.toString());
		} else
			pLogger.logLine(this, wLine.toString());
	}

	private String pMemoReplyMessages = null;
	static final String LIB_METHOD_SETCURRENTUSER = "setCurrentUserAndPass";

	private void memoReplyMessages(CSadfsqPoolReply aReply) {
		pMemoReplyMessages = aReply.getMessages().getAllMess();
	}

	boolean hasMemoReplyMessages() {
		return pMemoReplyMessages != null;
	}

	String getMemoReplyMessages() {
		return pMemoReplyMessages;
	}

	/**
	 * Counts newline characters, so "a\nb" gives 1; text after the last newline is not counted.
	 */
	int getNbMemoReplyMessages() {
		int wNb = 0;
		if (this.hasMemoReplyMessages()) {
			int wStartIdx = 0;
			int wIdx;
			while ((wIdx = pMemoReplyMessages.indexOf('\n', wStartIdx)) > -1) {
				wNb++;
				wStartIdx = wIdx + 1;
			}
		}
		return wNb;
	}

	boolean open() {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_OPEN);
			this.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The connect is logged before it is attempted.
		this.logConnect();
		CSadfsqPoolReply wReply = CSadfsqPoolReply.newConnectReply(pTracer);
		try {
			wReply = (CSadfsqPoolReply) pSadfsqClient.connect(wReply);
			if (wReply.isOk()) {
				this.setAvailable();
				if (pTracer.traceLevelFilter(1)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_OPEN);
					wTB.append(LIB_CONNECT_OK);
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} else {
				this.traceConnectReply(wReply);
				this.logCantConnect(wReply);
				this.setUnavailable();
			}
		} catch (Exception e) {
			this.traceConnectReply(wReply);
			this.logCantConnect(wReply);
			this.memoReplyMessages(wReply);
			pSadfsqClient.deconnect();
			return false;
		}
		return wReply.isOk();
	}

	CSadfsqReply askSadfsq(CPoolRequest aPoolRequest) {
		// The request decides the order: get stamp when isOrderGetStamp is true, get size
		// otherwise. Both act on the request's file and fill its reply.
		if (aPoolRequest.isOrderGetStamp())
			return (CSadfsqReply) pSadfsqClient.askGetStamp(aPoolRequest.getSadFsqFile(),
					aPoolRequest.getSadfsqPoolReply());
		else
			return (CSadfsqReply) pSadfsqClient.askGetSize(aPoolRequest.getSadFsqFile(),
					aPoolRequest.getSadfsqPoolReply());
	}

	void setAvailable() {
		this.setAvailable(true);
	}

	synchronized void setAvailable(boolean aAvailable) {
		pAvailable = aAvailable;
	}

	void setCurrentLanguage(String aLanguage) {
		pLanguage = aLanguage;
	}

	void setCurrentUserAndPass(String aUserId, String aPassword) {
		pUserId = aUserId;
		pPassword = aPassword;
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETCURRENTUSER);
			wTB.appendDescr("UserId", new String[] { pUserId });
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * The flag is changed before the trace, so the trace shows the new state.
	 */
	void setFree() {
		this.setFree(true);
		this.traceFree(LIB_METHOD_SET_FREE);
	}

	synchronized void setFree(boolean aFree) {
		pFree = aFree;
	}

	/**
	 * Also makes the entry unavailable, so isFree is false from then on.
	 */
	synchronized void setOnError() {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETONERROR);
			this.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pOnError = true;
		this.setUnavailable();
	}

	void setUnavailable() {
		this.setAvailable(false);
	}

	void setUsed() {
		this.setFree(false);
		this.traceFree(LIB_METHOD_SET_USED);
	}

	private void traceConnectReply(CSadfsqPoolReply aReply) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_OPEN);
			aReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceFree(String aMethodeName) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodeName);
			this.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	int validReply(CPoolRequest aPoolRequest) throws CCommException {
		try {
			// When the server has dropped the connection, the server's message is used, or a
			// default resource message when it is empty. That message is logged as a close by the
			// server and thrown with code 18.
			if (!pSadfsqClient.isServerConnected()) {
				String wAdxMess = aPoolRequest.getSadfsqPoolReply().getMessage();
				if (wAdxMess == null || wAdxMess.length() == 0)
					wAdxMess = this.getPoolResources().getMessage("no.server.message");
				String wMess = this.getPoolResources().getMessage("error.entry.server.close.connection",
						new Object[] { this.getId(), wAdxMess });
				// write error on the local logger
				this.logCloseByServer(aPoolRequest.getSadfsqPoolReply(), wMess);
				// send exception
				throw new CCommException(18, wMess);
			}
			return aPoolRequest.validReply();
		} catch (CCommException e) {
			// Every CCommException except reason 9 flags the entry on error, including the code 18
			// thrown above; it is then rethrown.
			if (e.getWhy() != 9)
				this.setOnError();
			throw e;
		}
	}
}
