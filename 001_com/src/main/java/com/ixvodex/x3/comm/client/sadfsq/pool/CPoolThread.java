package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Abstract class regrouping:
 * <UL>
 * <LI> Threading management asociated with the {@link CPoolObjectBase} class </LI>
 * <LI> associated with the {@link Runnable} interface </LI>
 * </UL>
 *
 */
public abstract class CPoolThread extends CPoolObjectBase implements IDescriber, ITraceDescriber, Runnable{
	
	
	static final String TRACE_MODULE_THREAD					= "thread";													// module de traces pour les thread
	
	
	static final String LABEL_ID					= "Id";
	static final String LABEL_CONTINUE 				= "continue";								// description label of {@link #pContinue}
	static final String LABEL_ISALIVE 				= "isAlive";								// Libellé du booleen pour {@link #isAlive()}
	
	static final String LIB_METHOD_RUN				= "run";
	static final String LIB_RUNNING					= " Running";
	static final String LIB_ENDRUNNING				= " EndRunning";
	static final String LIB_RUNNINGDURATION			="runnigDuration";
	
	static final String LIB_METHOD_STOPUNNIG		= "stopRunning";
	static final String LIB_ISALIVE 				= "isAlive";								// Libellé du booleen pour {@link #isAlive()}
	static final String LIB_TIMEOUT					= "timeout";
	static final String LIB_METHOD_JOIN				= "joinThread";
	
	static final String LIB_METHOD_KILLPOOLTHREAD	= "killPoolThread";
	static final String LIB_WAITDEATH				= " wait the death of the tread.";
	static final String LIB_DURATION				= "duration";
	static final String LIB_THREADKILLED			= "Thread killed ! InterruptedException";
	
	
	/*___ Default value ______________________________________________________________*/
	static final long	DEFAULT_TRACE_DELAY			=  20000L;								// Delay between traces for processing watching
	static final long 	DEFAULT_JOIN_DURATION 		= 5000L;								// Max delay to wait the death of the thread
	static final long 	DEFAULT_SLEEP_DURATION 		= 10L;									// Sleep duration (in ms) for sleepTempo method
	
	
	
	/**
	 * Volatile so that stopRunning() called from another thread is seen by the loop running on
	 * pThread.
	 */
	volatile boolean	pContinue					= true;									// The thread must continue to run.
			/**
			 * Bound to this instance but not started here; run() executes on it once it is
			 * started.
			 */
			Thread  	pThread 					= new Thread(this);						// The thread! The "THREAD"...
			long 		pSleepDuration 				= DEFAULT_SLEEP_DURATION;				// Sleep duration (in ms) for sleepTempo method
			long		pStartRunning				= 0;									// Start running
			long 		pLastTraceRunnibng 			= 0;									// Last trace running for delay between traces
	
	
	
	
	private static final String THREAD_NAME_PREFIXE = "X3_PoolSadfq";
	private static final String CLASSENAME_PREFIXE = "CPoolThread";
	
	
	/* *******************************************************
	 *                    Constructors                       *
	  ******************************************************* */
	CPoolThread(final CPoolObjectBase aFather)throws CCommException{
		this(aFather, aFather.getId());
		
	}
	
	
	CPoolThread(final CPoolObjectBase aFather, final String aId)throws CCommException{
		super(aFather, aId);
		// Daemon, so a pool thread that is still running never keeps the JVM alive.
		pThread.setDaemon(true);
		// Built after super() so that getId() already returns the id given to the constructor.
		pThread.setName(buildThreadName());
	}
	
	
	/**
	 * For example, class CPoolThreadDistributor with id "P1" gives "X3_PoolSadfq_Distributor_P1_"
	 * followed by System.nanoTime(), which keeps names from the same id apart.
	 */
	private String buildThreadName(){
		StringBuilder wSB = new StringBuilder();
		wSB.append(THREAD_NAME_PREFIXE);
		wSB.append('_');
		wSB.append(getThreadWhat());
		wSB.append('_');
		wSB.append(getId());
		wSB.append('_');
		wSB.append(System.nanoTime());
		return wSB.toString();
	}
	
	/**
	 * The prefix is removed only when the name is longer than it; a class named exactly
	 * "CPoolThread" keeps its full name.
	 */
	private String getThreadWhat(){
		String wName = this.getClass().getSimpleName();
		if (wName.indexOf(CLASSENAME_PREFIXE) > -1){
			if (wName.length() > (CLASSENAME_PREFIXE.length())){
				wName = wName.substring(CLASSENAME_PREFIXE.length());
			}
		}
		return wName;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB){
		super.addDescrInSB(aSB);
		// Reads the flag and the thread state without locking, so the description is only a
		// snapshot.
		CStringFacilities.addInStringDescr(aSB, LABEL_CONTINUE, canContinue());
		CStringFacilities.addInStringDescr(aSB, LABEL_ISALIVE, isAlive());
		return aSB;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_CONTINUE, canContinue());
		aTB.appendDescr(LABEL_ISALIVE, isAlive());
		return aTB;
	}
	
	boolean canContinue(){
		return pContinue;
	}
	
	/**
	 * Get the father of this object as such.
	 * It is safe to cast the result in this class.
	 * @return {@link CPoolEntries}.
	 */
	CPoolEntries getFatherPoolEntries(){
		// Throws ClassCastException if the father is not a CPoolEntries.
		return (CPoolEntries)getFatherBase() ;
	}

	/**
	 * returns the size of the description according to {@link IDescriber}
	 */
	public int getLengthOfDescr() {
		// Used as the initial StringBuilder capacity in toStringDescr().
		return 128;
	}
	
	/**
	 * durée de vie de cette instance de thread
	 * @return
	 */
	long getRunningDuration(){
		// Returns 0 until run() has recorded its start time.
		if (pStartRunning != 0){
			return System.currentTimeMillis() - pStartRunning;
		}else{
			return 0;
		}
	}
	
	
	String getRunningDurationJJHHMMSSmmm(){
		return CStringFacilities.time2StringJJJHHMMSSmmm(getRunningDuration());
	}
	
	/**
	 * Indique si cet objet est attaché à un père.
	 * @return true si un père est présent
	 */
	boolean hasFatherPoolEntries(){
		return hasFather();
	}

	/**
	 * Thread is alive or dead.
	 * Warning: 
	 * - the runtime returned status changes occurring 
	 * - the methods of this class are not synchronized
	 * @return true or false.
	 */
	boolean isAlive(){
		return pThread.isAlive();
	}
	
	/**
	 * 
	 * @param aTimeOut time out.
	 */
	void joinThread(final long aTimeOut){
		
		if (pTracer.traceLevelFilter(9)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_JOIN);
			wTB.append(LIB_WAITDEATH);
			wTB.appendDescr(LIB_TIMEOUT, aTimeOut);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// Returns after aTimeOut ms even if the thread is still alive; a timeout of 0 waits
			// without limit. An interrupt ends the wait and is only traced.
			pThread.join(aTimeOut);
		} catch (InterruptedException e) {
			pTracer.trace(this, LIB_METHOD_JOIN, e);
		}
	}
	
	/**
	 * 
	 * @param aTimeOut, time out.
	 */
	void killPoolThread(final long aTimeOut){
		if (pTracer.traceLevelFilter(9)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_KILLPOOLTHREAD);
			wTB.appendDescr(LIB_ISALIVE, isAlive());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
			
		}
		// Only a live thread is stopped. The flag is cleared first so its loop can exit before the
		// join, and the thread may still be alive after the join times out.
		if (isAlive()){
			stopRunning(); 		// Lets the thread stop before waiting for its death
			joinThread(aTimeOut);
		}
	}
	
	

	
	/**
	 * Warning this method is not synchronized !
	 */
	public void run(){
		// Subclasses that override run() must call this first, or getRunningDuration() stays 0.
		pStartRunning = System.currentTimeMillis();
		traceBeginRunning();
	}
	
	
	/**
	 * Set tempo sleep duration between to call {@link #sleepTempo()}
	 * @param aSleepDuration Sleep duration.
	 */
	void setSleepDuration(long aSleepDuration){
		pSleepDuration = aSleepDuration;
	}
	
	/**
	 * Lance une tempo avec la valeur par défaut
	 */
	void sleepTempo(){
		sleepTempo(pSleepDuration);
	}
	
	/**
	 * Lance une tempo selon le paramètre d'entrée
	 * @param aTempo durée de la tempo en ms
	 */
	void sleepTempo(long aTempo){
		try{
			// A negative duration or an interrupt ends the pause at once without an error, so
			// callers must check canContinue() again.
			Thread.sleep(aTempo);
		} catch (Exception e){
		}
	}
	
	/**
	 * Start Pool {@link Thread}.
	 * @throws CException if cant start.
	 */
	abstract void startPoolThread() throws CException;
	
	/**
	 * Arret du {@link Thread}. 
	 */
	protected  void stopRunning(){
		// The flag is cleared before and independently of tracing; the null check lets this be
		// called when no tracer is set.
		pContinue = false;
		if (pTracer != null){
			if (pTracer.traceLevelFilter(9)){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_STOPUNNIG);
				addDescrInTB(wTB);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}
	
	


	
	
	
	
	void throwStartException(String aMessKey, String aValue) throws CCommException{
		// Always throws; start failures carry code 53, while configuration errors carry code 54.
		throw new CCommException(53,  getPoolResources().getMessage(aMessKey, new Object[]{aValue}));
	}


	
	/**
	 * Return small description in SB;
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}


	
	
	void traceBeginRunning(){

		if (pTracer.traceLevelFilter(9)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	
	protected void traceEndRunning(){
		traceEndRunning(null);
	}
	
	
	protected void traceEndRunning(String aComplement){
		// End traces skip the module filter and the delay, so they are written whenever debug
		// tracing is on.
		traceRunning(LIB_ENDRUNNING, aComplement);
	}
	
	
	protected void traceRunning(long aDelay){
		traceRunning(aDelay, null);
	}
	
	/**
	 * Throttled trace. aDelay <= 0 disables it, and the first call traces at once because the
	 * last-trace time starts at 0. With DEFAULT_TRACE_DELAY of 20000 ms and a loop calling every
	 * 10 ms, about one call in 2000 writes a line.
	 */
	protected void traceRunning(long aDelay, String aComplement){
		if (pTracer.traceModuleFilter(TRACE_MODULE_THREAD)){
			if (aDelay > 0){
				if (System.currentTimeMillis() - pLastTraceRunnibng > aDelay){
					pLastTraceRunnibng = System.currentTimeMillis();
					traceRunning(LIB_RUNNING, aComplement);
				}
			}
		}
	}
	
	
	/**
	 * Tracer automatiquement la durée de vie de ce thread si le niveau de tracing le permet
	 * @param aLibWhen
	 */
	private void traceRunning(String aLibWhen, String aComplement){
		// Gated by debug mode, not by level 9 like the other traces in this class.
		if (pTracer.isTraceDebugOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			wTB.append(aLibWhen);
			wTB.appendDescr(LIB_RUNNINGDURATION, new String[]{getRunningDurationJJHHMMSSmmm()});
			if (aComplement != null){
				wTB.append(aComplement);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}


}// CPoolThread
