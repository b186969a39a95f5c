package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentActionExtended;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Cette classe représente une requète du client sur le serveur. Elle implémente
 * ISegmentListner et IExceptionListner, pour recevoir les Segments,
 * et les examiner.
 */
public abstract class CCommRequestSeg implements ISegmentListner, IExceptionListner,
		IDescriber, ITraceDescriber {

	static final String LIB_INIT = "init";

	static final String LIB_REQUEST = "request";
	static final String LIB_ACTION = "Action";
	public final static String LIB_METHOD_BIDA = "buildIstDatasOfAction";
	static final String LIB_METHOD_SETFLAGMESS = "setFlagsMessSync";
	static final String LIB_METHOD_EXEC_WAIT = "execWaiting";
	static final String LIB_METHOD_EXECREQUEST = "execRequest";
	static final String LIB_METHOD_EXECSENDING = "execSending";
	static final String LIB_METHOD_BREAKWAITING = "breakWaiting";
	static final String LIB_METHOD_WAITREPLY = "waitReply";
	/** {@value} */
	protected final static String LIB_METHOD_LISTEN_EXCEPTION = "listenException";
	static final String LIB_TIMEOUT = "TimeOut";
	static final String LIB_NEW_TIMEOUT = "New_TimeOut";
	static final String LIB_SAME_TIMEOUT = "Same_TimeOut";

	static final String LIB_ACTION_ID = "ActionId";
	static final String LIB_NULL = "null";
	static final String LIB_WITHADDLISTNER = "WithAddListner";
	static final String LIB_SEGACTION = "segmentAction";
	static final String LIB_HAS_MEMORISED_EXCEPION = "has memorized exception";
	static final String LIB_HAS_MESS_SYNCHRONE = "hasMessSynchrone";
	static final String LIB_HAS_MESS_SYNCDEBUG = "hasMessSyncDebug";
	static final String LIB_INTERRUPTED = "Interrupted";
	static final String LIB_DURATION = "Duration";
	static final String LIB_BEFORE = " BEFORE";
	static final String LIB_AFTER = " AFTER";
	static final String LIB_RESTART = " RESTART WAITING";
	static final String LIB_AFTER_NORMAL = " Normal End Waiting";
	static final String LIB_COMPLETE = "ReplyComplete";
	static final String LIB_PARAM = "Param";

	// libelles des durees
	static final String DURATION_LIB = " Durations:";
	static final String LIB_DURATIONS = "durations";
	static final String LIB_TOTAL = "total";
	static final String LIB_SEND = "total";
	static final String LIB_WAIT = "total";
	static final String LIB_WAITFS = "waitFirstSeg";

	public static final boolean WITH_REPLY = true;
	static final boolean WITH_SENDING = true;
	static final boolean WITHOUT_SENDING = false;

	/**
	 * Descriptible Mini (le status)
	 */
	public final static int DESCR_MINI = 1;
	/**
	 * Descriptible Full (le contenu lui meme des Segments échangés).
	 */
	public final static int DESCR_FULL = 2;
	/**
	 * toStringDescr : Affichage des messages R
	 */
	public final static int DESCR_MESS_R = 1;
	/**
	 * toStringDescr : Affichage des messages S
	 */
	public final static int DESCR_MESS_S = 2;
	/**
	 * toStringDescr : Affichage des messages R et S
	 */
	public final static int DESCR_ALL_MESS = 3;

	// temps min et temps max pour le choix de timeout
	private final static int TIME_MINI = 3000;
	private final static int TIME_MAX = 180000;

	// reception des Segments
	protected ArrayList<CSegment> pReceivedSegments = new ArrayList<>();
	// segment a envoyer
	protected CSegment pSegmentToSend;
	// client de communication
	protected ICommClient pCommClient;
	/**
	 * Connexion permettant d'acceder a l'extremité.
	 */
	protected IConnClient pConnClient;

	/**
	 * trace pour cette requete ?
	 */
	protected boolean pTraceThisRequestOn;

	/**
	 * reply de la requete
	 */
	protected CCommReply pReply;
	private int pActionId = -1; // Action a executer
	private long pInitialTimeWaitMax = 180000; // parametre serveur Timeout

	private long pTimeCreate; // temps de creation de l'objet

	private long pTimeBeforeSend; // temps avant l'envoi
	private long pTimeBeforeWait; // temps avant l'attente
	private long pTimeAfterWait; // temps apres attente

	private long pTimeWaitMax = 180000; // temps max attente Reply

	private boolean pComplete = false; // reply fin ?
	// exception memorisee
	private Throwable pMemorizedException = null;
	// pour reprise attente
	private boolean pHasMessSynchrone = false;
	// attente plus longue si debugger serveur ouvert
	private boolean pHasMessSynchroneDebugger = false;

	protected ITracer pTracer; // Tracer general de cette requete

	// jamais assignée
	private final long pWaitFirstSegDuration = 0L;

	/**
	 * Constructeur de Base, appele par les constructeurs avec Reply
	 *
	 * @param rCommClient client de communication originateur de la requete
	 *
	 * @throws CCommException
	 */
	protected CCommRequestSeg(ICommClient rCommClient) throws CCommException {
		super();

		pTimeCreate = System.currentTimeMillis();
		pCommClient = rCommClient;
		pTracer = pCommClient.getTracer();
		pTraceThisRequestOn = pCommClient.mustTraceThisCommCli();
		pConnClient = rCommClient.getConnClient();
		initTimeOut(rCommClient.getCommConfig());
	}

	/**
	 * Constructeur sans parametres d'action.
	 */
	@Deprecated
	public CCommRequestSeg(ICommClient aCommClient, CCommReply aReply) throws CCommException {
		this(aCommClient, aReply, null);
	}

	/**
	 * @param aCommClient client de communication originateur de la requete
	 * @param aReply      l'objet reply
	 * @param aParams     1ere place ActionId puis les Params
	 *
	 * @throws CCommException
	 */
	public CCommRequestSeg(ICommClient aCommClient, CCommReply aReply, ArrayList<Object> aParams)
			throws CCommException {
		this(aCommClient);
		pReply = aReply;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.append(" Start of constructor");
			wTB.appendDescr("NbParams", aParams != null ? aParams.size() : -1);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (aParams == null)
		{
			// Without parameters the action id comes from the reply, so pReply must not be null
			// here.
			pActionId = pReply.getOrderId();
		}

		try {
			if (aParams != null && aParams.size() > 0) // Contient l'Id Action en 1ere position
			{
				// The first element must be a non-null Integer, or the cast or unboxing throws. It
				// is removed from the caller's list, so the list is changed in place.
				pActionId = (Integer) aParams.get(0);
				aParams.remove(0);
				pReply.setOrderId(pActionId);
			}
			// Trace ActionId
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendConstructorName();
				wTB.appendDescr("ActionId", pActionId);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			// Local actions build no segment, and pSegmentToSend stays null.
			if (CDefAction.isActionLocal(pActionId) == false) {
				CSegmentAction wSegmentAction = CSegmentActionFactory.buildSegmentAction(pTracer, pTraceThisRequestOn,
						pCommClient.getRemoteProtocolNum(), pActionId);

				pSegmentToSend = wSegmentAction;

				if (aParams != null && aParams.size() > 0) {
					listenSendingArgs(pActionId, aCommClient, aParams); // on touche ici le tableau
					if (pTracer.traceLevelFilter(9)) {
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendConstructorName();
						wTB.append(" After listenActionArgs");
						wTB.appendDescr("NbParams", aParams != null ? aParams.size() : -1);
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
					// IstDatas puis arguments puis valeurs etendues
					if (aParams.size() > 0) {
						wSegmentAction.setIstDatas(buildIstDatasOfAction(aParams.get(0)));
						aParams.remove(0);
						if (aParams.size() > 0 && wSegmentAction.hasArgs()) {
							wSegmentAction.setArgsValues(aParams);
							// The same list goes to both setters. Extended values are set only
							// when elements remain after setArgsValues.
							if (aParams.size() > 0 && wSegmentAction instanceof CSegmentActionExtended) {
								((CSegmentActionExtended) wSegmentAction).setExtendsValues(aParams);
							}
						}
					}
				}
			}
			return;
		} catch (CCommException e) {
			// The exception is traced and rethrown unchanged.
			pTracer.trace(this, "<init>", e);
			throw e;
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		addDescrMiniInSB(aSB);
		if (pSegmentToSend != null) {
			CStringFacilities.addInStringDescr(aSB, LIB_SEGACTION, pSegmentToSend);
		} else {
			CStringFacilities.addInStringDescr(aSB, LIB_SEGACTION, LIB_NULL);
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_COMPLETE, isComplete());
		// pReply must be non-null, or describing the request throws.
		aTB.appendDescr("OK", pReply.isOk());
		if (pSegmentToSend != null) {
			aTB.appendDescr(LIB_SEGACTION, pSegmentToSend);
		} else {
			aTB.appendDescr(LIB_SEGACTION, LIB_NULL);
		}
		return aTB;
	}

	public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_COMPLETE, isComplete());
		CStringFacilities.addInStringDescr(aSB, "OK", pReply != null && pReply.isOk());
		return aSB;
	}

	/**
	 * Ajustement Time Out (si Serveur sous debugger).
	 */
	private void adjustTimeOut() {
		if (pHasMessSynchroneDebugger) {
			// Nothing lowers the limit again except initTimeOut or setTimeWaitMini, so all later
			// waits of this request also get an hour.
			setTimeWait(3600000); // une heure
		}
	}

	/**
	 * Réveille le thread endormi dans execWaiting()
	 */
	protected synchronized void breakWaiting(boolean aCompleteReply) {
		// The reply is marked complete even on the exception path (false), so a timeout after a
		// failure does not restart the wait.
		setComplete(aCompleteReply);

		if (pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BREAKWAITING);
			addDescrInTB(wTB);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Clearing the flags here keeps a finished or failed request from looking as if a
		// synchronous message were still pending.
		razFlagsMessagesSynchrones();
		this.notify();
	} // breakWaiting

	/**
	 * Construction des IstDatas a partir d'un Object
	 *
	 * @param aParam Element IstDatas ou CStructIstDatas
	 * @return les IstDatas
	 * @throws CCommException si la classe du parametre n'est pas acceptee
	 */
	protected CStructIstDatas buildIstDatasOfAction(Object aParam) throws CCommException {
		traceBuildIstDatas(aParam);
		if (CStructIstDatas.isIstDatasElmt(aParam) == true) {
			// A DOM Element is parsed into edited IstDatas. An object that is already a
			// CStructIstDatas is returned as is.
			return CStructIstDatas.buildEditedIstDatas(pTracer, (Element) aParam);
		}
		if (CStructIstDatas.isIstDatas(aParam) == true) {
			return (CStructIstDatas) aParam;
		}
		// aParam pas accepte
		String wMess = String.format("Param of class [%s] is not accepted to build IstDatas.",
				aParam.getClass().getName());
		throw new CCommException(4, wMess);
	}

	protected CStructIstDatas buildIstDatasOfAction(String aTdoTypedString) throws CCommException {
		if (CStructResu.isTdoTypedString(aTdoTypedString) == true) {
			return new CStructIstDatas(pTracer, aTdoTypedString);
		}
		// on passe sans typeDO
		return new CStructIstDatas(pTracer, 122, aTdoTypedString);
	}

	protected abstract CCommException buildRequestException();

	/**
	 * Duration de cette requete (individuelle).
	 */
	public CTraceBuffer dunmpDurationInTB(CTraceBuffer aTB) {
		long wNow = System.currentTimeMillis();
		aTB.append(DURATION_LIB);
		// These are differences of the stored stamps. Created at t, before send t+5, before wait
		// t+20, after wait t+520 gives init 5, send 15, wait 500. Stamps not yet set are 0, so the
		// results are then negative.
		aTB.appendDescr(LIB_TOTAL, wNow - pTimeCreate);
		aTB.appendDescr(LIB_INIT, pTimeBeforeSend - pTimeCreate);
		aTB.appendDescr(LIB_SEND, pTimeBeforeWait - pTimeBeforeSend);
		aTB.appendDescr(LIB_WAIT, pTimeAfterWait - pTimeBeforeWait);
		aTB.appendDescr(LIB_WAITFS, pWaitFirstSegDuration);
		return aTB;
	}

	/**
	 * Execution de la requete
	 *
	 * @param withSending Do sending
	 * @param withReply   attente de la reponse
	 * @throws CCommException
	 */
	private void execRequest(boolean withSending, boolean withReply) throws CCommException {

		// Listeners are registered only when this call both sends and waits. The finally block
		// removes them, so they never outlive the call, even when sending or waiting fails.
		boolean wWithAddListner = (withSending && withReply);
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECREQUEST);
			wTB.appendDescr(LIB_ACTION, getActionIdInString());
			// The timeout is traced only for JULIET, the only type that waits here.
			if (pCommClient.getTypeClient() == IIxvodexClient.ETypeClient.JULIET) {
				wTB.appendDescr(LIB_TIMEOUT, pTimeWaitMax);
			}
			wTB.appendDescr(LIB_WITHADDLISTNER, wWithAddListner);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (wWithAddListner) {
			pConnClient.addSegmentListner(this);
			pConnClient.addExceptionListner(this);
		}

		try {
			pTimeBeforeSend = System.currentTimeMillis();
			// An exception left from an earlier run must not fail this one.
			razMemorizedException();

			if (withSending) { // soit pas envoi car juste attente
				execSending(withReply);
			}
			pTimeBeforeWait = System.currentTimeMillis();

			// Only JULIET clients wait here. For others the wait flag goes to writeSegment, and
			// pTimeAfterWait stays unset.
			if ((pCommClient.getTypeClient() == IIxvodexClient.ETypeClient.JULIET) && (withReply)) {
				waitReply();
				pTimeAfterWait = System.currentTimeMillis();
			}

		} catch (CCommException e) {
			String wMessage = CStringFacilities.sprintf("Unable to send request=[%s]", getActionIdInString());
			// Every failure, timeout included, reaches callers as code 4 wrapping the first
			// exception.
			CCommException wE = new CCommException(4, e, wMessage);
			throw wE;

		} finally {
			if (wWithAddListner) {
				pConnClient.removeSegmentListner(this);
				pConnClient.removeExceptionListner(this);
			}
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_EXECREQUEST);
				wTB.append(LIB_AFTER);
				wTB.appendDescr(LIB_REQUEST, getActionIdInString());
				addDescrInTB(wTB);
				dunmpDurationInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Envoi du segment.
	 *
	 * @param waitReply attente de la reponse
	 * @throws CCommException
	 */
	private void execSending(boolean waitReply) throws CCommException {

		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECSENDING);
			if (hasSegmentActionToSend()) {
				wTB.appendDescr(LIB_ACTION_ID, ((CSegmentAction) pSegmentToSend).isSegmentAction());
			} else {
				pSegmentToSend.addDescrInTB(wTB);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CActionSenderPool.getActionSenderPool();

		// JULIET clients send through a pooled sender. Others register this request as current
		// before writing, so the reply can be routed back to it.
		if (pCommClient.getTypeClient() == IIxvodexClient.ETypeClient.JULIET) {
			CActionToSend wActionTosend = new CActionToSend(pCommClient, this, pSegmentToSend);
			CActionSender wActionSend = CActionSenderPool.getSender();
			wActionSend.sendAction(wActionTosend);
		} else {
			pCommClient.setCurrentRequest(this);
			pCommClient.writeSegment(pSegmentToSend, waitReply);
		}
	} // execSending

	/**
	 * Attente de la Reply sémaphorique.
	 *
	 * @throws CCommException causes : TimeOut ou interruption
	 */
	private synchronized void execWaiting() throws CCommException {

		boolean wInterrupted = false;
		boolean wTimeOut = false;
		long wStartTime = System.currentTimeMillis(); // duree precise
		long wDuration = 0L; // duree precise
		long wPercent = 0L; // % duree

		pConnClient.initLogicalWait();
		
		try {
			// The wait releases the monitor so the synchronized breakWaiting can run and notify. A
			// reply completed before this point is seen under the monitor, so no wait is done.
			if (!pComplete) {
				this.wait(pTimeWaitMax);
			}
		} catch (InterruptedException e) {
			wInterrupted = true;
		}
		wDuration = System.currentTimeMillis() - wStartTime;
		if (wInterrupted != true) {
			long wDelta = pTimeWaitMax - wDuration;
			// The whole wait elapsed, or a little more; under 1 ms left is always a timeout.
			if (wDelta < 1L) {
				wTimeOut = true;
			} else {
				// timeout si moins de 3% du temps restant
				wPercent = (wDelta * 100) / pTimeWaitMax;
				wTimeOut = wPercent < 3;
			}
		}

		if (pTracer.traceLevelFilter(5)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXEC_WAIT);
			wTB.append(LIB_AFTER);
			wTB.appendDescr(LIB_DURATION, wDuration, pTimeWaitMax);
			wTB.appendDescr(LIB_TIMEOUT, wTimeOut, wPercent);
			wTB.appendDescr(LIB_INTERRUPTED, wInterrupted);
			wTB.appendDescr(LIB_COMPLETE, isComplete());
			wTB.appendDescr(LIB_HAS_MESS_SYNCHRONE, hasMessSynchrone());
			wTB.appendDescr(LIB_HAS_MEMORISED_EXCEPION, hasMemorizedException());
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (wTimeOut) {
			StringBuilder wSBt = new StringBuilder(32);
			CStringFacilities.addInStringDescr(wSBt, LIB_DURATION, wDuration, pTimeWaitMax);
			CStringFacilities.addInStringDescr(wSBt, LIB_TIMEOUT, wTimeOut);
			addDescrInSB(wSBt);
			throw new CCommException(1, wSBt.toString());
		}
		if (wInterrupted) {
			StringBuilder wSBi = new StringBuilder(32);
			CStringFacilities.addInStringDescr(wSBi, CCommRequestSeg.LIB_DURATION, wDuration);
			addDescrInSB(wSBi);
			throw new CCommException(10, wSBi.toString());
		}
	} // execWaiting()

	public String formatDuration() {
		return dunmpDurationInTB(new CTraceBuffer(96)).toString();
	}

	public int getActionId() {
		return pActionId;
	}

	public String getActionIdInString() {
		return CDefAction.actionToString(getActionId());
	}

	public IConnClient getConn() {

		// The connection is read again from the client when none is set.
		if (pConnClient == null) {
			pConnClient = pCommClient.getConnClient();
		}

		return pConnClient;
	}

	public long getDuration() {
		return pTimeBeforeWait - pTimeCreate;
	}

	public ICommClient getExtremite() {
		return pCommClient;
	}

	/**
	 * Longueur du descripteur (toString())
	 */
	@Override
	public int getLengthOfDescr() {
		return 256;
	}

	/**
	 * getMemorizedException : exception memorisee
	 *
	 * @return null ou Exception
	 */
	protected synchronized Throwable getMemorizedException() {
		return pMemorizedException;
	}

	ArrayList<CSegment> getReceivedSegments() {
		return pReceivedSegments;
	}

	public CCommReply getReply() {
		return pReply;
	}

	/**
	 * @return le moment de creation de cette Request
	 */
	public long getTimeCreate() {
		return pTimeCreate;
	}

	/**
	 * Duree depuis la creation de cette Request
	 */
	public long getTotalDuration() {
		return System.currentTimeMillis() - pTimeCreate;
	}

	public boolean hasDataReceived() {
		return false;
	}

	/**
	 * Exception Memorisee.
	 *
	 * @return true si une exception est memorisee
	 */
	protected synchronized boolean hasMemorizedException() {
		return pMemorizedException != null;
	}

	/**
	 * Reponse synchronisee dans encours.
	 *
	 * @return true si oui.
	 */
	private synchronized boolean hasMessSynchrone() {
		return pHasMessSynchrone;
	}

	/**
	 * Sur le serveur un debugger est ouvert.
	 *
	 * @return true si oui.
	 */
	private synchronized boolean hasMessSynchroneDebugger() {
		return pHasMessSynchroneDebugger;
	}

	protected boolean hasSegmentActionToSend() {
		return (pSegmentToSend != null) && pSegmentToSend.isSegmentAction();
	}

	/**
	 * InitTimeOut : lecture du timeOut serveur.
	 */
	private void initTimeOut(CCommConfig pCommConfig) {
		pInitialTimeWaitMax = pCommConfig.getLongParam("x3server.timeout.reply");
		// -1 means the parameter is not set, so the limit falls back to 180000 ms (three minutes).
		if (pInitialTimeWaitMax == -1L) {
			pInitialTimeWaitMax = TIME_MAX;
		}
		setTimeWait(pInitialTimeWaitMax);
	}

	/**
	 * @return true si la reply est complete
	 */
	private synchronized boolean isComplete() {
		return pComplete;
	}

	/**
	 * listenException : Reponse en Exception.
	 *
	 * @param e Exception descriptive
	 */
	@Override
	public boolean listenException(Throwable e) {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_EXCEPTION);
			wTB.appendDescr("Throwable", e);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (pReply != null) {
			pReply.setStatusNOTOK(e);
		} else {
			// Without a reply the exception is kept for waitReply; with a reply it goes into the
			// reply's status, and waitReply does not throw for it.
			setMemorizedException(e);
		}
		breakWaiting(false);
		return true;
	}

	/**
	 * Les reponses provoquees par les requetes sont traitees dans la classe
	 * qui herite de cette classe.
	 */
	@Override
	public abstract boolean listenSegment(CSegment aIncomingSegment) throws CCommException;

	abstract protected void listenSendingArgs(int aActionId, ICommClient pCommClient, ArrayList<Object> aParams)
			throws CCommException;

	/**
	 * Raz des flags message synchrone.
	 */
	synchronized private void razFlagsMessagesSynchrones() {
		pHasMessSynchrone = false;
		pHasMessSynchroneDebugger = false;
	}

	/**
	 * raz memorised exception
	 */
	protected void razMemorizedException() {
		setMemorizedException(null);
	}

	/**
	 * Libere les references de cet objet.
	 */
	public void releaseRefs() {
		// After this the request can no longer send or wait.
		pCommClient = null;
		pConnClient = null;
	}

	/**
	 * Envoi de l'action, avec ou sans attente de Reply.
	 */
	public void sendAction(boolean withReply) throws CCommException {
		execRequest(true, withReply);
	}

	/**
	 * Marque la reply comme complete (le flag n'est pas utilise).
	 */
	private synchronized void setComplete(boolean aFlag) {
		pComplete = true;
	}

	/**
	 * Memorisation du flag de synchro en cours.
	 * <p>
	 * Memorise l'etat de debuggage sur le serveur
	 */
	synchronized protected void setFlagsMessagesSynchrones(boolean aServerDebuggerOn) {
		pHasMessSynchrone = true;
		// The first debugger state is kept until the flags are cleared, so a later false does not
		// lower a timeout already raised.
		if (pHasMessSynchroneDebugger == false) { // on conserve le 1er etat
			pHasMessSynchroneDebugger = aServerDebuggerOn;
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETFLAGMESS);
			wTB.appendDescr(LIB_HAS_MESS_SYNCHRONE, pHasMessSynchrone);
			wTB.appendDescr(LIB_HAS_MESS_SYNCDEBUG, pHasMessSynchroneDebugger);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * setMemorizedException : memorisation de l'exception
	 * 
	 * @param e
	 */
	protected synchronized void setMemorizedException(Throwable e) {
		pMemorizedException = e;
	}

	private void setTimeWait(long aTimeWait) {
		pTimeWaitMax = aTimeWait;
	}

	/**
	 * Le TimeOut passe a 3 secondes.
	 */
	public void setTimeWaitMini() {
		// 3000 ms.
		setTimeWait(TIME_MINI);
	}

	@Override
	@Deprecated
	public String toString() {
		return toStringDescr();
	}

	/**
	 * Internal (Display).
	 */
	@Override
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(getLengthOfDescr());
		addDescrInSB(wSB);
		return wSB.toString();
	}

	/**
	 * Description des messages envoyes et/ou recus
	 */
	public String toStringDescr(int aWhat, int aKind) {

		StringBuilder wSB = new StringBuilder();
		// DESCR_ALL_MESS (3) selects both the sent and the received parts.
		if (aWhat == DESCR_MESS_S || aWhat == DESCR_ALL_MESS) {
			wSB.append("\nMessS:");
			wSB.append((pSegmentToSend != null) ? pSegmentToSend.toString() : LIB_NULL);
		}
		if (aWhat == DESCR_MESS_R || aWhat == DESCR_ALL_MESS) {
			wSB.append("\nMessR:");
			int wMax = pReceivedSegments.size();
			for (int wI = 0; wI < wMax; wI++) {
				// Any kind other than DESCR_FULL gives the short form of each segment.
				if (aKind == DESCR_FULL) {
					pReceivedSegments.get(wI).addDescrFullInSB(wSB);
				} else {
					pReceivedSegments.get(wI).addDescrInSB(wSB);
				}
			}
		}
		return wSB.toString();
	}

	public String toStringDescrMini() {
		StringBuilder wSB = new StringBuilder(64);
		addDescrMiniInSB(wSB);
		return wSB.toString();
	}

	protected void traceBuildIstDatas(Object aParam) {

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BIDA);
			if (aParam == null) {
				wTB.appendDescr(LIB_PARAM, (String) null);
			} else if (aParam instanceof String) {
				wTB.appendDescr(LIB_PARAM, (String) aParam);
			} else if (aParam instanceof ITraceDescriber) {
				wTB.appendDescr(LIB_PARAM, (ITraceDescriber) aParam);
			} else {
				wTB.appendDescr(LIB_PARAM, aParam.getClass());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Attente de la reponse sans envoi.
	 * 
	 * @param aConnClient connexion a utiliser
	 * @throws CCommException
	 */
	public void waitEndResponse(IConnClient aConnClient) throws CCommException {
		// The given connection replaces the stored one. With no sending, no listeners are
		// registered here.
		pConnClient = aConnClient;
		execRequest(false, true);
	}

	/**
	 * Attente de la Reponse.
	 * <p>
	 * Reprise de l'attente sur timeout si un message synchrone a ete recu.
	 *
	 * @throws CCommException
	 */
	private void waitReply() throws CCommException {

		// If the reply was already read before waiting, the loop is skipped entirely.
		boolean wWait = (!isComplete());

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WAITREPLY);
			wTB.append(LIB_BEFORE);
			wTB.appendDescr("Begin Waiting", wWait);
			if (wWait != true) {
				wTB.append(" Segment reply already read !");
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		while (wWait) {
			try {
				// Flags are cleared before every wait, so a restart needs a new synchronous
				// message during that wait, not one from an earlier round.
				razFlagsMessagesSynchrones();
				execWaiting();
				// An exception is memorized only when listenException ran with no reply object. It
				// becomes the subclass's request exception, after the server is marked not
				// connected if the link is down.
				if (hasMemorizedException()) {
					// Si la connexion n'est plus vivante statuer
					if (getConn().isConnectionRunning() == false) {
						getExtremite().setServerNotConnected();
					}
					throw buildRequestException();
				} else if ((wWait != true) && (pReply == null)) {
					throw new CCommException(99, "no segment received from server.");
				}
				wWait = false;
			} catch (CCommException e) {
				// Timeout code 1 is only recovered from here. Any other code, or a timeout with
				// neither completion nor a synchronous message, is rethrown.
				if (e.getWhy() == 1) { // timeout
					// The reply finished despite the timeout (late or lost notify), so the wait
					// ends normally.
					if (isComplete()) {
						wWait = false;
					} else if (hasMessSynchrone()) { // message synchrone recu : reprise de l'attente
						wWait = true;
						adjustTimeOut();
						if (pTracer.traceLevelFilter(9)) {
							CTraceBuffer wTB = pTracer.popTraceBuffer();
							wTB.appendMethodName(LIB_METHOD_WAITREPLY);
							wTB.append(LIB_RESTART);
							wTB.appendDescr(LIB_HAS_MESS_SYNCHRONE, hasMessSynchrone());
							wTB.appendDescr(LIB_HAS_MESS_SYNCDEBUG, hasMessSynchroneDebugger());
							wTB.appendDescr(hasMessSynchroneDebugger() ? LIB_NEW_TIMEOUT : LIB_SAME_TIMEOUT,
									pTimeWaitMax);
							pTracer.trace(this, 9, wTB);
							pTracer.pushTraceBuffer(wTB);
						}
					} else {
						throw e;
					}
				} else {
					throw e;
				}
			}
		}

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WAITREPLY);
			wTB.append(LIB_AFTER).append(LIB_AFTER_NORMAL);
			wTB.appendDescr(LIB_COMPLETE, isComplete());
			wTB.appendDescr("OK", pReply.isOk());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Retourne le nom de ma classe d'appartenance.
	 */
	@Override
	public String whichListnerAmI() {
		return CStringFacilities.getClasseName(this.getClass());
	}

}
