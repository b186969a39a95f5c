package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Each action runs once on its own thread. run() registers the listeners, executes, routes every
 * Throwable to execOnRunError, then closes.
 */
public abstract class CRunnerAction extends Thread implements IActionRunner, ISegmentListner, IExceptionListner {

	/**
	 * @param aSrvActionId le code de l'action donné par le serveur
	 * @return l'identifiant du Runner
	 */
	static String buildId(int aSrvActionId) {
		return CDefAction.actionServerToString(aSrvActionId);
	}

	static final String LABEL_ID = "Id";

	/* valeurs specifique pour la trace humaine text */
	static final String LIB_EXECA_PREFIX = "### ";
	static final String LIB_EXECA_STEP_START = "EXEC_STEP_START";
	static final String LIB_EXECA_STEP_STOP = "EXEC_STEP_STOP";

	/* Nom de la methode et des extends de la trace */
	static final String LIB_METHOD_EXECA = "execAction";

	/** prefixe du nom du Runner */
	private static final String THREAD_NAME_PREFIXE = "X3_CRunnerAction_";

	/** le TimeOut par défaut */
	protected static final long TIMEOUT = 5000;

	/** le pourcentage entre 0 et 100 */
	protected static final int TIMEOUT_PERCENT = 3;

	/** Le nom du chanel de trace pour le logger */
	static final String TRACER_NAME = "RUNNER";

	/** la session associée */
	protected CSession pIxvodexSession;

	/** si true on reboucle sinon ca s'arrete */
	private boolean pContinue = true; // par défaut true

	/** l'identifiant du Runner */
	String pId;

	/***
	 * Locker pour la gestion du wait dans le runner. Instancie a la construction
	 * pour eviter la synchronization dans les methodes de wait
	 */
	private final CLocker pLocker;

	/**
	 * La segment d'action en cours de traitement en mode asynchrone
	 */
	protected CSegmentAction pSegmentAction;

	/** Le timeout global pour chaque étape de l'action */
	private long pStepTimeOut = TIMEOUT;

	/** la trace associée */
	protected ITracer pTracer;

	/** la trace associée sauvegardée */
	protected ITracer pTracerRefSaved;

	/** le temps total de l'action, démarré à l'instanciation */
	protected final CTraceTimer pTimeTotal;

	/**
	 * Constructeur
	 * 
	 * @param aTracer
	 * @param aIxvodexSession
	 * @param aId            l'identifier
	 */
	CRunnerAction(ITracer aTracer, CSession aIxvodexSession, String aId) {
		// Daemon, so a pending runner does not keep the JVM alive.
		super.setDaemon(true);// thread daemon
		// The nanoTime suffix tells the runner threads apart in thread dumps.
		super.setName(THREAD_NAME_PREFIXE + System.nanoTime());
		initTracer(aTracer);
		pIxvodexSession = aIxvodexSession;
		pId = aId;
		// Built after initTracer, because the locker takes the tracer chosen there, which may be
		// the dedicated debug channel.
		pLocker = new CLocker(pTracer, this);
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Started at construction, so the total time also includes the delay before the thread
		// starts.
		pTimeTotal = new CTraceTimer();
		pTimeTotal.start();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		pLocker.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pId });
		pLocker.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Ferme proprement l'action runner.
	 */
	private void close() {
		unRegisterListners();
		getIxvodexSession().removeCurrentActionRunner();
		destroyTracer();
	}

	/**
	 * supprime le chanel de trace DEBUG
	 */
	private void destroyTracer() {
		if (pTracer.isTraceDebugOn() && pTracer.hasTraceCli()) {
			pTracer.getTraceCli().destroyChanel(TRACER_NAME);
			// Restores the session tracer. The condition mirrors the one that created the channel
			// in initTracer.
			pTracer = pTracerRefSaved;
		}
	}

	/**
	 * Execution de l'action recue
	 * 
	 * @return vrai et un NDRESULT doit etre renvoye
	 * @throws Exception
	 */
	@Deprecated
	@Override
	public abstract boolean execAction(CSegmentAction aSegmentAction) throws Exception;

	/**
	 * Execution de l'action recue
	 * 
	 * @return vrai et un NDRESULT doit etre renvoye dans certains cas faux et
	 *         aucune reponse est envoyee.
	 * @throws Exception
	 */
	@Override
	public abstract boolean execAction(CSegmentAction aSegmentAction, CTraceTimer aTimeTotal) throws Exception;

	/**
	 * Action par defaut en cas d'erreur dans le runner.
	 * 
	 * @param e l'erreur
	 */
	@Deprecated
	@Override
	public void execOnRunError(Throwable e) {
		if (!(e instanceof CCommException)) {
			e = new CCommException(62, e);
		}
		pTracer.trace(this, e);
		// Code 63 is what verifyIfContinue throws after stopRunner. A deliberate stop therefore
		// does not remove the session, while any other error does.
		if (!((CCommException) e).isWhy(63)) {
			getIxvodexSession().removeMeWhitoutError();
		}
	}

	/**
	 * Action par defaut en cas d'erreur dans le runner.
	 * 
	 * @param e l'erreur
	 */
	@Override
	public void execOnRunError(Throwable e, CTraceTimer aTimeTotal, CSegmentAction aSegmentAction) {
		if (!(e instanceof CCommException)) {
			e = new CCommException(62, e);
		}
		pTracer.trace(this, e);
		if (!((CCommException) e).isWhy(63)) {
			getIxvodexSession().removeMeWhitoutError();
		}
	}

	/**
	 * @return le connection server associée
	 */
	CIxvodexConnServer getIxvodexConnServer() {
		return pIxvodexSession.getIxvodexConnServer();
	}

	/**
	 * @return la session associée
	 */
	CSession getIxvodexSession() {
		return pIxvodexSession;
	}

	synchronized boolean getContinue() {
		return pContinue;
	}

	@Override
	public int getLengthOfDescr() {
		// Only a capacity hint for the StringBuilder in toStringDescr.
		return 16 + (pId != null ? pId.length() : 0);
	}

	/** @return le timeout pour chaque étape de l'action */
	private long getStepTimeOut() {
		return pStepTimeOut;
	}

	/** @return la marge d'incertitude utilisée pour calculer le delay d'attente */
	private long getStepTimeOutMargin() {
		// Example: 5000 ms times 3 / 100 gives a 150 ms margin.
		return (getStepTimeOut() * TIMEOUT_PERCENT) / 100;
	}

	/** @return le traceur */
	public ITracer getTracer() {
		return pTracer;
	}

	/**
	 * créé le tracer par défaut qui est celui de la session
	 * 
	 * @param aTracer le traceur de la session
	 */
	private void initTracer(ITracer aTracer) {
		pTracer = aTracer;
		pTracerRefSaved = aTracer;
		if (aTracer.isTraceDebugOn() && aTracer.hasTraceCli()) {
			pTracer = aTracer.getTraceCli().newChanel(true,
					TRACER_NAME, 9);
		}
	}

	/**
	 * @param aDuration la durée écoulée
	 * @return vrai si la durée en cours est supérieure à la durée d'attente max
	 *         prévue
	 */
	boolean isTimeOut(double aDuration) {
		// With the defaults, any wait longer than 4850 ms (5000 - 150) counts as a timeout, even
		// if the locker returned before its own 5000 ms limit.
		return aDuration > getStepTimeOut() - getStepTimeOutMargin();
	}

	/**
	 * Lance l'action a executer dans le thread du runner.
	 * 
	 * @return vrai si le run demarre correctement
	 * @throws Exception si erreur au lancement. Ne remonte pas l'erreur de run
	 *                   realtime.
	 */
	boolean launchAction() throws Exception {
		// start() can succeed only once per runner. A second launch fails and is rethrown as code
		// 62.
		try {
			start();
			return true;
		} catch (Exception e) {
			throw new CCommException(62, e);
		}
	}

	/**
	 * Lance l'action a executer.
	 * 
	 * @param aSegmentAction l'action a executer
	 * @return vrai si le run demarre correctement
	 * @throws Exception si erreur au lancement. Ne remonte pas l'erreur de run
	 *                   realtime.
	 */
	boolean launchAction(CSegmentAction aSegmentAction) throws Exception {
		// Must be set before start() so that run() sees the segment.
		pSegmentAction = aSegmentAction;
		return launchAction();
	}

	@Override
	public boolean listenException(Throwable e) {
		// Returning false leaves the exception to the other listeners.
		return false; // par defaut je ne veux pas intercepter
	}

	@Override
	public boolean listenSegment(CSegment aSegment)
		throws CCommException {
		return false; // intercept nothing
	}

	/**
	 * Passe a l'etape suivante de l'action. Desactive l'attente. Permet de
	 * continuer le déroulement de l'action réceptive en cours.
	 */
	void nextStepDontWait() {
		pLocker.stopWaiting();
	}

	/**
	 * Se prepare pour la prise en compte d'un segment recu.
	 */
	void nextStepPrepareWait() {
		pLocker.prepareWaiting();
	}

	/**
	 * Passe a l'etape suivante de l'action. Permet de continuer le déroulement de
	 * l'action emissive en cours. Reception du segements suivant.
	 */
	void nextStepRun() {
		pLocker.breakWaitingReply();
	}

	/**
	 * Passe a l'etape suivante de l'action. et attends la realisation de l'etape
	 * avec un timeout.
	 * 
	 * @throws Exception
	 */
	void nextStepWait() throws Exception {
		// Checked before and after the wait. stopRunner clears the flag and breaks the wait, so a
		// stop during the wait ends as code 63 and not as a timeout.
		verifyIfContinue(); // pour limiter le temps d'attente crade.
		pTracer.startTimer();
		pLocker.startWaiting(getStepTimeOut());
		pTracer.stopTimer();
		verifyIfContinue(); // pour etre plus clean apres l'attente crade.
		double wWaitDuration = pTracer.getDuration();
		if (isTimeOut(wWaitDuration)) {// Timeout
			String wMess = String.format(
					"L'attente de [%d] millisecondes pour l'exécution de l'étape suivante est supérieures au timeout de [%d] millisecondes. La marge d'incertitude utilisée est de [%d] millisecondes.",
					(long) wWaitDuration, getStepTimeOut(), getStepTimeOutMargin());
			throw new CCommException(1, wMess);
		}
	}

	private void registerListners() {
		getIxvodexConnServer().pushSegmentListner(this);
		getIxvodexConnServer().pushExceptionListner(this);
	}

	/**
	 * Methode de Run du Thread. Lance l'execution de l'action. La methode
	 * {@link #execOnRunError(Throwable, CTraceTimer, CSegmentAction)} de gestion
	 * d'erreurs est exécutée dans le thread runnant
	 */
	@Override
	public void run() {
		registerListners();
		try {
			// The boolean result is ignored here. Any reply has to be written by execAction
			// itself.
			execAction(pSegmentAction, pTimeTotal);
		} catch (Throwable e) {// etre certain de tout rattraper.
			execOnRunError(e, pTimeTotal, pSegmentAction);
		}
		// Reached after a normal return and after a handled error. It unregisters the listeners
		// and detaches the runner from the session.
		close();
	}

	/**
	 * Modifie le timeout pour chaque étape de l'action
	 * 
	 * @param aStepTimeOut le nouveau timeout en millisecondes
	 */
	protected void setStepTimeOut(long aStepTimeOut) {
		pStepTimeOut = aStepTimeOut;
	}

	/**
	 * Synchronized with getContinue, so the waiting thread sees the cleared flag.
	 */
	synchronized void stopRunner() {
		pContinue = false;
		pLocker.breakWaitingReply();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Trace a SEGMENT ACTION
	 * 
	 * @param aSegmentAction
	 */
	void traceExecAction(CSegmentAction aSegmentAction) {
		traceExecAction(LIB_EXECA_STEP_START, aSegmentAction);
	}

	/**
	 * Trace a SEGMENT ACTION
	 * 
	 * @param aMessage
	 */
	void traceExecAction(String aMessage) {
		traceExecAction(aMessage, null);
	}

	/**
	 * Trace a SEGMENT ACTION
	 * 
	 * @param aSegmentAction
	 */
	void traceExecAction(String aMessage, CSegmentAction aSegmentAction) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_EXECA);
			wTB.append(LIB_EXECA_PREFIX).append(aMessage).append('_').append('(')
					.append(this.getClass().getSimpleName()).append(')');
			if (aSegmentAction != null) {
				aSegmentAction.addDescrInTB(wTB);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void unRegisterListners() {
		getIxvodexConnServer().removeSegmentListner(this);
		getIxvodexConnServer().removeExceptionListner(this);
	}

	/**
	 * lance une exception si pContinue = false
	 * 
	 * @throws Exception
	 */
	private void verifyIfContinue() throws Exception {
		if (!getContinue()) {
			throw new CCommException(63);
		}
	}

	@Override
	public String whichListnerAmI() {
		return this.getClass().getSimpleName();
	}

}
