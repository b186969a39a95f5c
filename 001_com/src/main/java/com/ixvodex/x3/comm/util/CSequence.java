/*
 * Runs a request/reply conversation on its own daemon thread. The caller either blocks in
 * runSequence, which sets the first order, arms the sequence locker, starts the thread and waits
 * in waitSequence, or returns at once through runSequenceAsync. On each pass, run arms the reply
 * locker, executes the current order with doCurrentOrder (which subclasses override), waits until
 * breakWaitingReply is called, and then promotes pNexOrderToSend to the current order. The loop
 * stops when the continue flag is cleared or an exception is recorded in pRunningException. It
 * then releases the caller, drops its references, and reports to CSequenceCleaner, which is also
 * called at construction, at start and at finalization.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

public class CSequence extends Thread {
	/**@return the name of the sequence based on its class.*/
	private static String buildSequenceName(Class<?> aClass) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(THREAD_NAME_PREFIXE);
		wSB.append(aClass.getSimpleName());
		wSB.append('_');
		// The nanoTime suffix gives two instances of the same class different names, for example
		// X3_CMySeq_123456789.
		wSB.append(System.nanoTime());
		return wSB.toString();
	}
	
	public final static String	LIB_ORDER_END			= "END";
	public final static String	LIB_ORDER_SAME_ORDER	= "ORDER_SAME_ORDER";
	protected final static String LIB_ORDER_UNKNOWN		= "UNKNOWN";
	
	/**
	 * Ends the loop in the default doCurrentOrder; it is the only order for which mustWaitreply is
	 * false, and waitSequence throws unless the sequence finishes on it.
	 */
	public final static int		ORDER_END				= 9;
	/**
	 * Never stored as the current order: setOrderToSend keeps the current order but marks it as
	 * new, so the same order is run again as a fresh one.
	 */
	public final static int		ORDER_SAME_ORDER		= 8;
	/**
	 * Starting value of both order fields, so if nothing calls setNextOrderToSend, the first
	 * promotion makes this the current order.
	 */
	protected final static int	ORDER_UNKNOWN			= 0;
	/** default timer of a request in millisecondes. */
	public static final long	TIME_MAX				= 120000;
	
	private final static String THREAD_NAME_PREFIXE	= "X3_";
	protected CCommReply		pCommReply				= null;
	/**
	 * Volatile because the sequence thread reads it in run while the caller thread writes it
	 * through end().
	 */
	private volatile boolean	pContinue				= true;
	/**
	 * True when the last setOrderToSend changed the order or asked for ORDER_SAME_ORDER.
	 */
	private volatile boolean	pIsNewOrderToSend;
	protected ISequenceLauncher pLauncher			= null;
	
	/**
	 * Set by subclasses during a step and read only by validNextOrderToSend after the reply wait;
	 * it is never reset, so the previous value is reused if a step sets nothing.
	 */
	private volatile int		pNexOrderToSend			= ORDER_UNKNOWN;
	private volatile int		pOrderToSend			= ORDER_UNKNOWN;
	/**
	 * Pairs prepareWaitReply/waitReply in the sequence thread with breakWaitingReply from the
	 * reply side.
	 */
	private CLockerBase			pReplyLocker;
	/**
	 * Holds the failure recorded inside the thread; runSequence rethrows it to the caller after
	 * the wait.
	 */
	private CCommException		pRunningException		= null;
	/**
	 * Blocks the caller in waitSequence until run reaches breakWaitingSequence.
	 */
	private CLockerBase			pSequenceLocker;
	protected ICommClient				pCommClient;
	protected long				pTimeOutReply			= TIME_MAX;
	protected long				pTimeoutSequence		= TIME_MAX;
	protected ITracer			pTracer;
	
	public CSequence(ITracer aTracer, ICommClient aCommClient, ISequenceLauncher aLauncher, long aTimeoutSequence, long aTimeout) {
		super();
		setDaemon(true);// to avoid to be in User Thread list of JVM.
		this.setName(buildSequenceName(getClass()));
		
		// Registration happens before start, so the cleaner also knows about sequences that are
		// never started.
		CSequenceCleaner.instanciateSeq(this);
		
		pTracer = aTracer;
		pCommClient = aCommClient;
		pLauncher = aLauncher;
		
		// Each sequence gets its own two lockers, so replies and the end of one sequence never
		// wake another.
		pReplyLocker = new CLockerBase(pTracer);
		pSequenceLocker = new CLockerBase(pTracer);
		
		pTimeoutSequence = aTimeoutSequence;
		
		pTimeOutReply = aTimeout;
		/* pLauncher can be null */
	}
	
	public CSequence(ITracer aTracer, ICommClient aCommClient, long aTimeoutSequence, long aTimeout) {
		this(aTracer, aCommClient, null, aTimeoutSequence, aTimeout);
	}
	
	/**
	 * Releases the sequence thread blocked in waitReply so that run can move on to the next order.
	 */
	protected void breakWaitingReply() {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("breakWaitingReply");
			wTB.append(" Notify the Sequence Thread.");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pReplyLocker.breakWaiting();
	}
	
	/** notify the thread waiting for the end of the sequence. */
	void breakWaitingSequence() {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("breakWaitingSequence");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pSequenceLocker.breakWaiting();
	}
	
	/**
	 * use it only if local processing (no communication is required) for the
	 * next order.
	 * 
	 * @throws CCommException
	 */
	protected void doCurrentOrder() throws CCommException {
		// Only ORDER_END is handled here; for any other order the exception is recorded rather
		// than thrown, and clearing the continue flag ends the loop after the current pass.
		switch (getOrderToSend()) {
			case ORDER_END:{
				setContinue(false);
				break;
			}
			default:{
				setRunningException(new CCommException(21, "Unknown order=[" + getOrderToSend() + "]"));
				setContinue(false);
				break;
			}
		}
	}
	
	/**
	 * This base version throws code 21 on every call; subclasses override it.
	 */
	protected int doCurrentReply() throws CCommException {
		throw new CCommException(21, "Unknown order=[" + getOrderToSend() + "]");
	}
	
	/** called by the thread when it stops. */
	protected void end() throws CCommException {
		if (pTracer.traceLevelFilter(1)) {
			pTracer.trace(this, 1, ".end");
		}
		
		// Clearing the flag first makes the loop exit at its next check, and then the join gives
		// the thread up to 5000 ms to finish.
		setContinue(false);
		
		// pour eviter d'etre en warn si le sequence n'a pas ete demarre
		if (isSequenceThreadAlive()) {
			// on donne la chance a la thread d'executer la fin du thread
			joinSequenceThread(5000);
		}
		
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("end");
			wTB.append(" after kill sequence thread");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Tells the cleaner when the garbage collector reclaims the sequence.
		CSequenceCleaner.finalizeSeq(this);
		super.finalize();
	}
	
	public ICommClient getCommClient() {
		return pCommClient;
	}
	
	public CCommReply getCommReply() {
		return pCommReply;
	}
	
	private boolean getContinue() {
		return pContinue;
	}
	
	protected ISequenceLauncher getLauncher() {
		return pLauncher;
	}
	
	protected int getOrderToSend() {
		return pOrderToSend;
	}
	
	protected CCommException getRunningException() {
		return pRunningException;
	}
	
	protected boolean hasRunningException() {
		return pRunningException != null;
	}
	
	protected boolean isCurrentOrder(int aOrder) {
		return pOrderToSend == aOrder;
	}
	
	protected boolean isNewOrderToSend() {
		return pIsNewOrderToSend;
	}
	
	/**
	 * Test the thread lifecycle
	 * 
	 * @return is the thread has not terminated ?
	 */
	public boolean isSequenceThreadAlive() {
		// Thread.isAlive is false both before start and after run returns, so end() skips the join
		// for a sequence that was never started.
		boolean wIsAlive = super.isAlive(); // thread is started, running or
											// stoped
		// but it is not already terminated.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("isSequenceThreadAlive");
			wTB.append(" test the live of the thread");
			wTB.appendDescr("isAlive", wIsAlive);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wIsAlive;
	}
	
	/** isWaiting. */
	protected boolean isWaitingReply() {
		return pReplyLocker.isWaiting();
	}
	
	/** attend la terminaison de la thread. */
	public void joinSequenceThread(long aTimeOut) {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("joinSequenceThread");
			wTB.append(" wait the death of the tread");
			wTB.appendDescr("TimeOut", aTimeOut);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		// The join returns after aTimeOut even if the thread is still running; an interruption is
		// only traced, not rethrown.
		long wStartTime = System.currentTimeMillis();
		Exception wInterruptedException = null;
		try {
			super.join(aTimeOut);
		} catch (InterruptedException e) {
			wInterruptedException = e;// rien a faire de plus.
		}
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("joinSequenceThread");
			wTB.appendDescr("duration", System.currentTimeMillis() - wStartTime);
			wTB.appendDescr("interupted", wInterruptedException != null);
			if (wInterruptedException != null) {
				wTB.appendDescr("interuption", new String[]{wInterruptedException.getMessage()});
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	/**
	 * ORDER_END sends nothing, so run neither arms nor waits on the reply locker for it.
	 */
	protected boolean mustWaitreply() {
		return !isCurrentOrder(ORDER_END);
	}
	
	/** override it to give string order. */
	protected String order2String(int aOrder) {
		// For example, 8 gives "ORDER_SAME_ORDER" and 3 gives "UNKNOWN(3)"; subclasses override
		// this to name their own orders.
		if (aOrder == ORDER_END) {
			return LIB_ORDER_END;
		}
		else if (aOrder == ORDER_SAME_ORDER) {
			return LIB_ORDER_SAME_ORDER;
		}
		else {
			return LIB_ORDER_UNKNOWN + '(' + aOrder + ')';
		}
	}
	
	/** appelle par le thread appelant ... */
	protected void prepareWaitReply() {
		// Called from run in the sequence thread before doCurrentOrder, so the locker is armed
		// before the order is executed and waited on afterwards.
		if (pTracer.traceLevelFilter(1)) {
			pTracer.trace(this, 1, ".prepareWaitReply");
		}
		pReplyLocker.prepareWaiting();
	}
	
	/** appelle par le thread appelant ... */
	protected void prepareWaitSequence() {
		// runSequence arms this before starting the thread; waitSequence then blocks on it.
		if (pTracer.traceLevelFilter(1)) {
			pTracer.trace(this, 1, ".prepareWaitSequence");
		}
		pSequenceLocker.prepareWaiting();
	}
	
	protected void razRunningException() {
		pRunningException = null;
	}
	
	/** maky it garbage collector friendly */
	protected void releaseRefs() {
		if (pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("releaseRefs");
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		pLauncher = null;
		pCommClient = null;
		
		if (pReplyLocker != null) {
			pReplyLocker.releaseRefs();
			pReplyLocker = null;
		}
		if (pSequenceLocker != null) {
			pSequenceLocker.releaseRefs();
			pSequenceLocker = null;
		}
		
		pSequenceLocker = null;
		
		pTracer = CTracerNull.getInstance();
	}
	
	@Override
	/* ************************************************* */
	// Methode d'execution de la thread. */
	public void run() {
		
		// Reports the start to the cleaner from inside the new thread.
		CSequenceCleaner.startSeq(this);
		
		setContinue(true);
		
		while (getContinue()) {
			
			try {
				if (pTracer.isTraceCallsOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("run");
					wTB.appendDescr("Order", new String[]{order2String(getOrderToSend()), String.valueOf(getOrderToSend())});
					wTB.appendDescr("NewOrder", pIsNewOrderToSend);
					wTB.appendDescr("hasRunningException", hasRunningException());
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				
				// Checked at the top of each pass, so an exception recorded without clearing the
				// continue flag still stops the loop before another order runs.
				if (hasRunningException()) {
					setContinue(false);
					continue;
				}
				
				// Decided once per pass: the locker is armed before the order runs and waited on
				// after it.
				boolean wMustWaitreply = mustWaitreply();
				if (wMustWaitreply) {
					prepareWaitReply();
				}
				
				doCurrentOrder();
				
				// synchronisation avec handle: attente de la reponse.
				if (wMustWaitreply) {
					waitReply();
				}
				
				// Promotes the next order, e.g. if the next order is still 3 and the current order
				// is 3, the order stays 3 and is not flagged as new.
				validNextOrderToSend();
			} catch (CCommException e) {
				setRunningException(e);
				setContinue(false);
			} catch (Throwable e) {
				setRunningException(new CCommException(21, e, e.getClass().getSimpleName() + " thrown during the sequence."));
				setContinue(false);
			}
		}
		
		// pour arreter le treat appelant.
		breakWaitingSequence();
		
		releaseRefs();
		
		CSequenceCleaner.endSeq(this);
		
		// soit de temps pour que l'objet en attente arrive a TERMINATE
		tempo(50);
	}
	
	/** Methode synchrone.
	 * @throws CCommException
	 */
	protected CCommReply runSequence(int aOrder, CCommReply aCommReply) throws CCommException {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("runSequence");
			wTB.appendDescr("FisrtOrder", new String[]{order2String(aOrder)});
			wTB.appendDescr("hasCommReply", aCommReply != null);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Rejected before the thread starts, because waitSequence later writes the duration into
		// pCommReply.
		if(aCommReply == null){
			throw new CCommException(21, "No reply when start.");
		}
		
		// The order matters: set the first order, arm the sequence locker, start the thread, then
		// wait.
		setOrderToSend(aOrder);
		prepareWaitSequence();
		startSequence(aCommReply);
		
		try {
			waitSequence();
		} catch (CCommException e) {
			// If the wait fails and the thread also recorded an exception, the thread's exception
			// is thrown with the wait failure added as a complement.
			CCommException wException;
			if(pRunningException!= null){
				wException = pRunningException;
				wException.addComplement(e);
			}
			else{
				wException = e;
			}
			pTracer.trace(this, ".runSequence", wException);
			throw wException;
		}
		if (pRunningException != null) {
			pTracer.trace(this, ".runSequence:", pRunningException);
			throw pRunningException;
		}
		
		// If pCommReply is null at this point, a placeholder reply with code 99 and an error
		// message is returned instead of null.
		if (pCommReply == null) {
			pCommReply = new CCommReply(99, 0);
			pCommReply.getMessages().addMessageError("end of sequence. no reply !");
		}
		
		return pCommReply;
	}
	
	/** Methode asynchrone. */
	protected void runSequenceAsync(ISequenceLauncher aLauncher, int aOrder, CCommReply aAdxdReply) throws CCommException {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("runSequenceAsync");
			wTB.appendDescr("FisrtOrder", new String[]{order2String(aOrder)});
			wTB.append(aAdxdReply.toStringDescr());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// No sequence wait is armed, so the method returns at once; the launcher is kept for
		// subclasses through getLauncher.
		pLauncher = aLauncher;
		setOrderToSend(aOrder);
		startSequence(aAdxdReply);
	}
	
	/**
	 * Synchronized on the sequence object, while the volatile field makes the value visible to the
	 * loop.
	 */
	synchronized void setContinue(boolean aOk) {
		pContinue = aOk;
	}
	
	protected void setNextOrderToSend(int aOrder) {
		pNexOrderToSend = aOrder;
	}
	
	private void setOrderToSend(int aOrder) {
		// With current order 3: setting 3 leaves isNew false, setting 4 sets isNew true and
		// current 4, and setting 8 sets isNew true and keeps 3.
		pIsNewOrderToSend = pOrderToSend != aOrder || aOrder == ORDER_SAME_ORDER;
		
		if (aOrder != ORDER_SAME_ORDER) {
			pOrderToSend = aOrder;
		}
	}
	
	protected void setRunningException(CCommException aException) {
		pRunningException = aException;
	}
	
	/** call by the calling thread. */
	private void startSequence(CCommReply aCommReply) throws CCommException {
		// A Thread can be started only once, so a second run on the same instance gets
		// IllegalThreadStateException, which is reported as code 21.
		pCommReply = aCommReply;
		razRunningException();
		try {
			// Priority 4 is one below Thread.NORM_PRIORITY.
			setPriority(4); // pitite prio avec la
							// reponse
			start();
		} catch (IllegalThreadStateException e1) {
			throw new CCommException(21, "Can't start thread [" + e1.toString() + "]");
		}
	}
	
	private void tempo(long aTempo) {
		try {
			// Interruption of the pause is ignored.
			sleep(aTempo);
		} catch (Exception e) {
		}
	}
	
	private void validNextOrderToSend() {
		setOrderToSend(pNexOrderToSend);
	}
	
	protected void waitReply() throws CCommException {
		boolean wTimeOut;
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("waitReply");
			wTB.append(" Begin waiting.");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		long wTimeStart = System.currentTimeMillis();
		try {
			// A failure of the locker wait becomes code 3.
			pReplyLocker.startWaiting(pTimeOutReply);
		} catch (Exception e) {
			throw new CCommException(3, e.getMessage());
		} finally {
			long wDuration = System.currentTimeMillis() - wTimeStart;
			// The timeout is judged by elapsed time, not by how the locker returned; for example,
			// a wait of 120003 ms against a 120000 ms limit throws code 1, and because this throw
			// is in finally it replaces any code-3 exception.
			wTimeOut = wDuration >= pTimeOutReply;
			if (pTracer.isTraceDebugOn()) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("waitReply");
				wTB.append(" End waiting.");
				wTB.appendDescr("Duration", wDuration);
				wTB.appendDescr("MaxWaiting", pTimeOutReply);
				wTB.appendDescr("TimeOut", wTimeOut);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			
			if (wTimeOut) {
				throw new CCommException(1, CStringFacilities.sprintf("The duration [%s] of the request [%s] is equal or longer than the timeout value [%s].", String.valueOf(wDuration), order2String(getOrderToSend()), String.valueOf(pTimeOutReply)));
			}
		}
	}
	
	/** Appelle par le thread appelant pour lui remettre la main lors de la fin du thread.
	 * @throws CCommException
	 * */
	protected void waitSequence() throws CCommException {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("waitSequence");
			wTB.append(" Begin waiting.");
			wTB.appendDescr("TimeoutSequence", pTimeoutSequence);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		long wTimeStart = System.currentTimeMillis();
		try {
			// An interruption is reported as a sequence timeout with code 1.
			pSequenceLocker.startWaiting(pTimeoutSequence);
		} catch (InterruptedException e) {
			long wDuration = System.currentTimeMillis() - wTimeStart;
			throw new CCommException(1, CStringFacilities.sprintf("The duration [%s] of the sequence [%s] is equal or longer than the timeout value [%s].", String.valueOf(wDuration), CStringFacilities.getClasseName(getClass()), String.valueOf(pTimeoutSequence)));
		} finally {
			// appele sur tout les sortie.
			end();
		}
		long wDuration = System.currentTimeMillis() - wTimeStart;
		
		// wTimeOut is only traced here; a sequence that stopped before ORDER_END is caught by the
		// order check below.
		boolean wTimeOut = wDuration >= pTimeoutSequence;
		
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("waitSequence");
			wTB.append(" End waiting.");
			wTB.appendDescr("Duration", wDuration);
			wTB.appendDescr("MaxWaiting", pTimeoutSequence);
			wTB.appendDescr("TimeOut", wTimeOut);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		pCommReply.setDuration(wDuration);
		
		// A sequence stopped by an exception or a timeout while still on another order, for
		// example 3, ends here with code 99.
		if (pOrderToSend != ORDER_END) {
			throw new CCommException(99, "Sequence not ended. CurrentOrder=[" + order2String(pOrderToSend) + "]  Duration=[" + wDuration + "]");
		}
	}
}
