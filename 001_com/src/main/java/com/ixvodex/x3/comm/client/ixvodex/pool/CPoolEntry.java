/*
 * Manages one pooled connection slot that wraps a single client connection to a remote server. It
 * tracks whether the slot is free, available or on error, and which user, password, language and
 * email it runs under. The owning entries collection builds it with an index and an executor pool.
 * open() connects with a copy of the collection's context, and close() disconnects. launchRequest
 * hands a request to a thread executor and records timing, then sendActionCallRemote and
 * validReply forward the call and turn a closed connection or failed reply into an exception that
 * puts the entry on error. getScore lets the collection rank free entries against a wanted user,
 * password and language.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.jmx.CJmxCounter;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.util.ArrayList;

@JmxGenerate
public class CPoolEntry extends CPoolObjectBase implements IDescriber, ITraceDescriber {
	static final String EVRY_LANG = "*";
	static final String EVRY_USER = "*";
	static final String LABEL_CONNECTED = "connected";
	static final String LABEL_FREE = "free";
	static final String LABEL_ONERROR = "onError";
	static final String LABEL_PID = "pid";
	static final String LIB_CONNECT_OK = " CONNECTION OK";
	static final String LIB_CONTEXT_AVAILABLE = "PoolEntriesContext available";
	static final String LIB_METHOD_CLOSE = "close";
	static final String LIB_METHOD_DISPOSEME = "disposeMe";
	static final String LIB_METHOD_LAUNCH = "launchRequest";
	static final String LIB_METHOD_OPEN = "open";
	static final String LIB_METHOD_SET_FREE = "setFree";
	static final String LIB_METHOD_SET_USED = "setUsed";
	static final String LIB_METHOD_SETCURRENTUSER = "setCurrentUserAndPass";
	static final String LIB_METHOD_SETONERROR = "setOnError";
	static final String LIB_ONERROR_EXCEPTION = "OnErrorException";
	static final String LIB_WHY = "Why";
	static final String LLABEL_AVAILABLE = "available";
	static final String TAG_POOLENTRY = "poolentry";
	static final String UNKNOWN_LANG = "?";
	static final String UNKNOWN_PASS = "?";
	static final String UNKNOWN_USER = "?";
	private final String pAlias;
	/**
	 * Stays false until open() succeeds; failed connects, storeOnError and disposeMe set it back
	 * to false, and it is only read or written under the instance lock.
	 */
	private boolean pAvailable = false;
	/**
	 * Starts as an empty string, unlike the other identity fields, so getEmail returns "" rather
	 * than null before any setter runs.
	 */
	private String pEmail = "";
	private String pLanguage = null;
	/**
	 * Milliseconds per launched request, recomputed by updateMeanTimeRequests as
	 * pTotalTimeRequests divided by the request count.
	 */
	@JmxGenerate
	private long pMeanTimeRequest = 0;

	/**
	 * Messages of the last failed connect, stored by memoReplyMessages; null means none, which is
	 * what hasMemoReplyMessages tests.
	 */
	private String pMemoReplyMessages = null;
	/**
	 * Counts launched requests; getNbElem gives the total used for the mean, and getCounter gives
	 * the text exposed by getRequestByHour.
	 */
	@JmxGenerate
	private final CJmxCounter pNbRequest = new CJmxCounter("request", 24);
	/**
	 * Set only by storeOnError, and nothing in this class clears it again.
	 */
	private boolean pOnError = false;
	private CCommException pOnErrorException = null;
	/**
	 * May hold an encrypted prefixed string; getCurrentPassword decrypts it on each read, and
	 * isCurrentPasswordCrypted tests the stored form.
	 */
	private String pPassword = null;

	/**
	 * Not final because dispose sets it to null; of the methods here only isConnectToSUPERV and
	 * validReply check it for null.
	 */
	private CPoolClient pPoolClient;
	private final CPoolEntries pPoolEntries;
	private CPoolEntryUse pPoolEntryUse = null;
	/**
	 * Supplies a thread executor for each launchRequest call.
	 */
	private CPoolThreadExecutorPool pPoolExecurot = null;
	/**
	 * Sum of measured launch durations in milliseconds, the numerator of pMeanTimeRequest.
	 */
	@JmxGenerate
	private long pTotalTimeRequests = 0;

	private String pUserId = null;

	/**
	 * Both id and alias end with the index, e.g. entries id "P" and index 3 give id "P_3".
	 * pPoolEntries must be assigned before buildAlias, which reads it, and the use tracker and
	 * client both receive this partly built entry.
	 */
	CPoolEntry(CPoolEntries aPoolEntries, int aIdx, CPoolThreadExecutorPool aPoolExecutor,
			IIxvodexClient.ETypeClient aType) {
		super(aPoolEntries, aPoolEntries.getId() + '_' + aIdx);
		pPoolEntries = aPoolEntries;
		pPoolExecurot = aPoolExecutor;
		pAlias = buildAlias(aIdx);
		pPoolEntryUse = new CPoolEntryUse(pTracer, this);
		pPoolClient = new CPoolClient(aPoolEntries.getIxvodexClientTracer(), pPoolEntries.getConfig(), this, aType);
		traceEndConstructor();
	}

	// IDescriber ---------------------------------------------------------------------------------
	@Override
	public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
		// The DOM form adds free, available, connected and server pid; the string form below shows
		// onError instead, and the trace form shows all four flags.
		CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_POOLENTRY);
		wDescrElmt.setAttribute(LABEL_FREE, isFree());
		wDescrElmt.setAttribute(LLABEL_AVAILABLE, isAvailable());
		wDescrElmt.setAttribute(LABEL_CONNECTED, isConnected());

		wDescrElmt.setAttribute(LABEL_PID, getServerPid());
		return wDescrElmt;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_FREE, isFree());
		CStringFacilities.addInStringDescr(aSB, LLABEL_AVAILABLE, isAvailable());
		CStringFacilities.addInStringDescr(aSB, LABEL_ONERROR, isOnError());
		return aSB;
	}

	// ITraceDescriber ----------------------------------------------------------------------------
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_FREE, isFree());
		aTB.appendDescr(LLABEL_AVAILABLE, isAvailable());
		aTB.appendDescr(LABEL_CONNECTED, isConnected());
		aTB.appendDescr(LABEL_ONERROR, isOnError());
		return aTB;
	}

	/**
	 * Produces key, space, quoted alias and a section sign, then the optional text, then the
	 * entries context. For example, key "connect" and alias "E_1" with no text give: connect
	 * "E_1"§ followed by the context description.
	 */
	private StringBuilder appendLogLineInSB(StringBuilder aLine, String aKeyLog, String aText) {
		aLine.append(aKeyLog);
		aLine.append(' ');
		aLine.append('"');
		aLine.append(getEntryAlias());
		aLine.append('"');
		aLine.append('\u00A7');
		// Null or empty text adds nothing, not even the newline.
		if (aText != null && aText.length() > 0) {
			aLine.append(aText).append('\n');
		}
		logContextInSB(aLine);
		return aLine;
	}

	// Builder ------------------------------------------------------------------------------------
	private String buildAlias(int aIdx) {
		return pPoolEntries.getAlias() + '_' + aIdx;
	}

	/**
	 * crée l'exception si le thread n'a pas pu demarrer
	 * 
	 * @param aPoolRequest
	 * @param e
	 * @return l'exception construite
	 */
	private CCommException buildCantStartExecutor(CPoolRequest aPoolRequest, Throwable e) {
		// The message is filled with the request id and the program id, and the original throwable
		// is kept as cause.
		String wMess = getPoolResources().getMessage("error.cant.start.executor", //
				new Object[] { aPoolRequest.getId(), aPoolRequest.getSpgmId() });
		return new CCommException(CCommException.CANT_START_THREAD, e, wMess);
	}

	// Délegates ----------------------------------------------------------------------------------
	void changeCurrentEmail(String aEmail) {
		// The local field is always updated, but the live server context changes only while
		// connected; open() later overwrites user, password and language from the entries context.
		setCurrentEmail(aEmail);
		if (isConnected()) {
			pPoolClient.getIxvodexContext().setEmail(aEmail);
		}
	}

	void changeCurrentLanguage(String aLanguage) {
		setCurrentLanguage(aLanguage);
		if (isConnected()) {
			pPoolClient.getIxvodexContext().setLanguage(aLanguage);
		}
	}

	void changeCurrentUserAndPass(String aUserId, String aPassword) {
		setCurrentUserAndPass(aUserId, aPassword);
		if (isConnected()) {
			pPoolClient.getIxvodexContext().setUserId(aUserId);
			pPoolClient.getIxvodexContext().setPassword(aPassword);
		}
	}
	/**
	 * This variant also stores the email locally, but pushes only user id and password to the live
	 * server context.
	 */
	void changeCurrentUserAndPass(String aUserId,String aEmail, String aPassword) {
		setCurrentUserAndPass(aUserId,aEmail, aPassword);
		if (isConnected()) {
			pPoolClient.getIxvodexContext().setUserId(aUserId);
			pPoolClient.getIxvodexContext().setPassword(aPassword);
		}
	}

	/**
	 * Returns true only if the disconnect reply is ok. A failure is logged and, at trace level 9,
	 * described in full; the availability and error flags are left unchanged.
	 */
	boolean close() {
		logDeconnect();
		CIxvodexPoolReply wReply = (CIxvodexPoolReply) pPoolClient.deconnect(CIxvodexPoolReply.newDeconnectReply(pTracer));
		if (!wReply.isOk()) {
			logCantDeconnect(wReply);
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

	/**
	 * Strings without the crypted prefix are returned as they are. If decryption throws, the
	 * exception message is returned in place of the password, so getScore compares against that
	 * text.
	 */
	private String decryptPass(String aPassword) {
		try {
			if (!CCrypton.isCryptedPrefixedString(aPassword))
				return aPassword;
			return CCrypton.X3DecryptPrefixedString(aPassword);
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	// CTracerObjectBase --------------------------------------------------------------------------
	@Override
	protected void dispose() {
		// close() must run before the client is dropped, because it dereferences pPoolClient.
		super.traceStartDispose();
		close();
		pPoolClient = null;
		super.endOfDispose();
	}

	// Public -------------------------------------------------------------------------------------
	/**
	 * Retire this de la liste des entries disponible
	 */
	public void disposeMe() {
		// Marking unavailable first makes isFree false and getScore return -1 while the collection
		// removes the entry.
		setUnavailable();
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_DISPOSEME);
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pPoolEntries.disposeOneEntry(this);
	}

	/**
	 * Hands the caller's idle limit to the use tracker, which applies it to this entry's use
	 * state.
	 */
	public void doSuicideifUnuse(long aMaxUnUse) {
		pPoolEntryUse.updateState(aMaxUnUse);
	}

	int getAdxTyp() {
		return pPoolClient.getServerPID();
	}

	/**
	 * @return l'identifiant des entries
	 * @deprecated Utiliser getEntriesId()
	 */
	@Deprecated
	String getAlias() {
		return getEntriesId();
	}

	/**
	 * Each getCurrent* getter returns "?" while disconnected or unset, so getScore compares
	 * against a placeholder, never null.
	 */
	String getCurrentEmail() {
		if (!isConnected() || pEmail == null)
			return UNKNOWN_LANG;
		return pEmail;
	}

	String getCurrentLanguage() {
		if (!isConnected() || pLanguage == null)
			return UNKNOWN_LANG;
		return pLanguage;
	}

	/**
	 * The stored value is decrypted on every read through decryptPass.
	 */
	String getCurrentPassword() {
		if (!isConnected() || pPassword == null)
			return UNKNOWN_PASS;
		return decryptPass(pPassword);
	}

	String getCurrentUserId() {
		if (!isConnected() || pUserId == null)
			return UNKNOWN_USER;
		return pUserId;
	}

	public String getEmail() {
		return this.pEmail;
	}

	CPoolEntries getEntries() {
		return pPoolEntries;
	}

	public String getEntriesId() {
		return pPoolEntries.getId();
	}

	IPoolEntriesLogger getEntriesLogger() {
		return getEntries().getEntriesLogger();
	}

	public String getEntryAlias() {
		return pAlias;
	}

	public ICommClient getICommClient() {
		return pPoolClient;
	}

	/**
	 * @deprecated Utiliser getCurrentLanguage()
	 */
	@Deprecated
	String getLang() {
		return getCurrentLanguage();
	}

	@Override
	public int getLengthOfDescr() {
		// Reserves 16 more characters for the fields this class appends to the description.
		return super.getLengthOfDescr() + 16;
	}
	@JmxGenerate
	public long getMeanTimeRequest() {
		return pMeanTimeRequest;
	}

	String getMemoReplyMessages() {
		return pMemoReplyMessages;
	}

	public CPoolClient getPoolClient() {
		return pPoolClient;
	}
	public CPoolEntryUse getPoolEntryUse(){
		return pPoolEntryUse;
	}
	int getRemoteProtocolNum() {
		return getPoolClient().getRemoteProtocolNum();
	}
	@JmxGenerate
	public String getRequestByHour() {
		return pNbRequest.getCounter();
	}

	/**
	 * Returns -1 for an entry that is not free; otherwise it starts at 1 and adds 1 per match. For
	 * example, an entry logged as user "U1", password "p", language "ENG", asked for ("U1", "p",
	 * "FRA"), scores 1+1+1 = 3. The user match is case-sensitive.
	 */
	int getScore(String aUser, String aPassword, String aLang) {
		int wScore = -1;
		if (isFree()) {
			wScore = 1;
			if (getCurrentUserId().equals(aUser))
				wScore += 1;
			// The combined form "user;email" is compared ignoring case, so a request for "u1;a@b"
			// matches an entry with user "U1" and email "a@b". It scores through this test, not
			// through the exact user test.
			if (getEmail()!=null && (getCurrentUserId()+";"+getEmail()).equalsIgnoreCase(aUser))
				wScore += 1;
			if (getCurrentPassword().equals(aPassword))
				wScore += 1;
			if (getCurrentLanguage().equals(aLang))
				wScore += 1;
		}
		return wScore;
	}

	int getServerPid() {
		return pPoolClient.getServerPID();
	}
	@JmxGenerate
	public int getTotalNbRequest() {
		return pNbRequest.getNbElem();
	}
	@JmxGenerate
	public long getTotalTimeRequests() {
		return pTotalTimeRequests;
	}

	/**
	 * @deprecated Utiliser getCurrentUserId()
	 */
	@Deprecated
	String getUser() {
		return getCurrentUserId();
	}

	boolean hasMemoReplyMessages() {
		return pMemoReplyMessages != null;
	}

	boolean hasOnErrorException() {
		return pOnErrorException != null;
	}

	/**
	 * Indique si l'entry est connectée avec cet utilisateur X3
	 * 
	 * @param aAdxUser
	 * @return true si l'utilisateur correspond (sans tenir compte de la casse)
	 */
	boolean hasThisAdxUser(String aAdxUser) {
		// Reads the user id from the live server context rather than pUserId and ignores case;
		// aAdxUser must not be null.
		return aAdxUser.equalsIgnoreCase(pPoolClient.getIxvodexContext().getUserId());
	}

	synchronized boolean isAvailable() {
		return pAvailable;
	}

	boolean isConnected() {
		return pPoolClient.isServerConnected();
	}

	/**
	 * @return true si c'est l'environnement SUPERV
	 */
	boolean isConnectToSUPERV() {
		// Each step is null-checked, so this is false rather than failing after dispose or before
		// a context exists.
		return pPoolClient != null && pPoolClient.getIxvodexContext() != null
				&& "SUPERV".equals(pPoolClient.getIxvodexContext().getX3Folder());
	}

	boolean isCurrentPasswordCrypted() {
		return CCrypton.isCryptedPrefixedString(pPassword);
	}

	synchronized boolean isFree() {
		// Free needs both the use tracker's free state and availability. Both are read under the
		// same lock that setFree and setAvailable take.
		return (pPoolEntryUse.isFree() && isAvailable());
	}

	synchronized boolean isOnError() {
		return pOnError;
	}

	/**
	 * Lance une requete dans un thread executor du pool
	 * 
	 * @param aNumLauching
	 * @param aPoolRequest
	 * @throws CCommException
	 */

	/* package */void launchRequest(int aNumLauching, CPoolRequest aPoolRequest) throws CCommException {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LAUNCH);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// Any throwable from obtaining or running the executor is wrapped, puts the entry on
			// error (and so unavailable), and is rethrown.
			CPoolThreadExecutor wExecutor = pPoolExecurot.getThreadExecutor();
			logRunExecutor(wExecutor);
			// The start time is taken before runExecutor, and the counter is bumped before the
			// mean is computed, so the division includes this request. For example, three requests
			// totalling 300 ms give a mean of 100.
			long wTime = System.currentTimeMillis();
			wExecutor.runExecutor(this, aPoolRequest);
			pNbRequest.addObject();
			updateMeanTimeRequests(wTime);
		} catch (Throwable e) {
			CCommException wException = buildCantStartExecutor(aPoolRequest, e);
			setOnError(wException);
			throw wException;
		}
	}

	private void logCantConnect(CIxvodexPoolReply aReply) {
		logEntryAction(getPoolResources().getLabel("log.entry.cant.connect"), aReply);
	}

	private void logCantDeconnect(CIxvodexPoolReply aReply) {
		logEntryAction(getPoolResources().getLabel("log.entry.cant.deconnect"), aReply);
	}

	private void logCloseByServer(CIxvodexPoolReply aReply, String wMess) {
		logEntryAction(getPoolResources().getLabel("log.entry.closed.by.server"), wMess, aReply);
	}

	private void logConnect() {
		logEntryAction(getPoolResources().getLabel("log.entry.connect"), null);
	}

	private void logContextInSB(StringBuilder aSB) {
		CPoolEntriesContext wPoolEntriesContext = pPoolEntries.getContext();
		if (wPoolEntriesContext == null) {
			CStringFacilities.addInStringDescr(aSB, LIB_CONTEXT_AVAILABLE, false);
		} else {
			wPoolEntriesContext.addDescrInSB(aSB);
		}
	}

	private void logDeconnect() {
		logEntryAction(getPoolResources().getLabel("log.entry.deconnect"), null);
	}

	/**
	 * @param aKeyLog
	 * @param aReply
	 */
	private void logEntryAction(String aKeyLog, CIxvodexPoolReply aReply) {
		logEntryAction(aKeyLog, null, aReply);
	}

	private void logEntryAction(String aKeyLog, String aText, CIxvodexPoolReply aReply) {
		StringBuilder wLine = appendLogLineInSB(new StringBuilder(), aKeyLog, aText);
		// A reply that is present and not ok is logged as an error with its messages joined by
		// newlines; a null or ok reply gives a plain log line.
		if (aReply != null && !aReply.isOk()) {
			StringBuilder wErr = new StringBuilder();
			int wMax = aReply.getNbMessages();
			for (int wI = 0; wI < wMax; wI++) {
				if (wI > 0)
					wErr.append('\n');
				wErr.append(aReply.getCleanMess(wI));
			}
			pLogger.logErr(this, wLine.toString(), wErr.toString());
		} else {
			pLogger.logLine(this, wLine.toString());
		}
	}

	private void logException(CCommException e) {
		String wKeyLog = getPoolResources().getLabel("log.exception");
		StringBuilder wLine = appendLogLineInSB(new StringBuilder(), wKeyLog, null);
		// These two reasons are logged as a plain line with just the message, and every other
		// reason is logged as an error with the exception.
		if (e.isWhy(CCommException.WS_SGBD_CLOSED) || e.isWhy(CCommException.MAX_UNUSE_TIME))
			pLogger.logLine(this, wLine.toString(), e.getMessage());
		else {
			pLogger.logErr(this, wLine.toString(), e);
		}
	}

	private void logRunExecutor(CPoolThreadExecutor wExecutor) {
		IFormatedLog logger = getLogger();
		// When no logger is configured the line is skipped.
		if (logger != null) {
			logger.logLine(this, "run thread executor : " + wExecutor.getId());
		}
	}

	private void memoReplyMessages(CIxvodexPoolReply aReply) {
		// Keeps the text that the reply's message list returns for argument 4, so the failure
		// stays readable after the reply is gone.
		pMemoReplyMessages = aReply.getMessages().getAllMessLess(4);
	}

	/**
	 * Returns true only when the connect reply is ok. A thrown exception disconnects and returns
	 * false without changing the availability flag.
	 */
	boolean open() {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_OPEN);
			addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		logConnect();
		// Created before the try so that the catch block can still trace and log it if connect
		// throws.
		CIxvodexPoolReply wReply = CIxvodexPoolReply.newConnectReply(pPoolClient.getTracer());
		try {
			// One copy serves both the connect and the credentials recorded below, so the stored
			// values match what was sent.
			CPoolEntriesContext wPoolEntriesContext = pPoolEntries.getOneCopyOfContext();
			wReply = (CIxvodexPoolReply) pPoolClient.connect(wPoolEntriesContext, wReply);
			if (wReply.isOk()) {
				setAvailable();
				setCurrentUserAndPass(wPoolEntriesContext.getX3UserId(), wPoolEntriesContext.getX3Password());
				setCurrentLanguage(wPoolEntriesContext.getX3Language());
				if (pTracer.traceLevelFilter(1)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_OPEN);
					wTB.append(LIB_CONNECT_OK);
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} else {
				traceConnectReply(wReply);
				logCantConnect(wReply);
				memoReplyMessages(wReply);
				setUnavailable();
			}
			return wReply.isOk();
		} catch (Exception e) {
			traceConnectReply(wReply);
			logCantConnect(wReply);
			memoReplyMessages(wReply);
			// Tears down any half-open connection after an exception.
			pPoolClient.deconnect();
			return false;
		}
	}

	CIxvodexPoolReply sendActionCallRemote(CIxvodexPoolReply aPoolReply, ArrayList<Object> aIxvodexActionArgs) {
		return (CIxvodexPoolReply) pPoolClient.sendActionCallRemote(aPoolReply, aIxvodexActionArgs);
	}

	/**
	 * appel du programme en remote
	 * 
	 * @param aPoolRequest
	 * @param aIxvodexActionArgs
	 * @return le resultat de la validation de la reply
	 * @throws CCommException
	 */
	int sendActionCallRemote(CPoolRequest aPoolRequest, ArrayList<Object> aIxvodexActionArgs) throws CCommException {
		// The reply is filled in place inside the request's reply object, so the returned
		// reference is not needed before validation.
		sendActionCallRemote(aPoolRequest.getPoolReply(), aIxvodexActionArgs);
		return validReply(aPoolRequest);
	}

	void setAvailable() {
		setAvailable(true);
	}

	synchronized void setAvailable(boolean aAvailable) {
		pAvailable = aAvailable;
	}

	void setCurrentEmail(String aEmail) {
		this.pEmail = aEmail;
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
			// Only a mask is written for the password, and only when connected to the SUPERV
			// folder; the password itself never reaches the trace.
			if (isConnectToSUPERV()) {
				wTB.appendDescr("Password", new String[] { "****" });
				wTB.append(" Trace only on SUPERV.");
			}
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	void setCurrentUserAndPass(String aUserId,String email, String aPassword) {
		pUserId = aUserId;
		pPassword = aPassword;
		pEmail = email;
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETCURRENTUSER);
			wTB.appendDescr("UserId", new String[] { pUserId });
			if (isConnectToSUPERV()) {
				wTB.appendDescr("Password", new String[] { "****" });
				wTB.append(" Trace only on SUPERV.");
			}
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public void setEmail(String email) {
		this.pEmail = email;
	}

	/**
	 * The trace runs after the state change, so it shows the new free flag.
	 */
	void setFree() {
		setFree(true);
		traceFree(LIB_METHOD_SET_FREE);
	}

	synchronized void setFree(boolean aFree) {
		pPoolEntryUse.setFree(aFree);
	}

	void setOnError(CCommException aException) {
		// Stores the error first so that the trace description already shows onError true and
		// available false.
		storeOnError(aException);
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETONERROR);
			addDescrInTB(wTB);
			if (hasOnErrorException()) {
				wTB.append('\n');
				wTB.appendDescr(LIB_ONERROR_EXCEPTION, aException);
			}
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		logException(aException);
	}

	void setUnavailable() {
		setAvailable(false);
	}

	void setUsed() {
		setFree(false);
		traceFree(LIB_METHOD_SET_USED);
	}

	/**
	 * Synchronized so that the error flag, the exception and availability change together as seen
	 * by isFree and isOnError.
	 */
	private synchronized void storeOnError(CCommException aException) {
		pOnError = true;
		pOnErrorException = aException;
		setUnavailable();
	}

	private void traceConnectReply(CIxvodexPoolReply aReply) {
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
			addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Adds the elapsed time since aTime to the running total, then recomputes the mean.
	 */
	private void updateMeanTimeRequests(long aTime) {
		long wTime = System.currentTimeMillis();
		long wDelta = wTime - aTime;
		pTotalTimeRequests += wDelta;
		// The guard avoids division by zero when the counter reports no elements.
		if (pNbRequest.getNbElem() != 0) {
			pMeanTimeRequest = pTotalTimeRequests / pNbRequest.getNbElem();
		}
	}

	/**
	 * Permet de retourner une reply OK ou de lever des exceptions
	 * 
	 * @param aPoolRequest
	 * @return le resultat de aPoolRequest.validReply()
	 * @throws CCommException
	 */
	int validReply(CPoolRequest aPoolRequest) throws CCommException {
		try {
			// With no client or no server connection, a message is built from the reply's text, or
			// a default when it is empty, logged as closed by server, and thrown with code 18.
			if (pPoolClient == null || !pPoolClient.isServerConnected()) {
				String wAdxMess = aPoolRequest.getPoolReply().getMessage();
				if (wAdxMess == null || wAdxMess.length() == 0) {
					wAdxMess = getPoolResources().getMessage("no.server.message");
				}
				String wMess = getPoolResources().getMessage("error.entry.server.close.connection", //
						new Object[] { getId(), wAdxMess });
				logCloseByServer(aPoolRequest.getPoolReply(), wMess);
				throw new CCommException(18, wMess);
			}
			return aPoolRequest.validReply();
		} catch (CCommException e) {
			// Every caught exception, including the one just built, puts the entry on error unless
			// its reason is 9, and is then rethrown unchanged.
			if (e.getWhy() != 9) {
				setOnError(e);
			}
			throw e;
		}
	}
}
