/*
 * Base for pool worker threads, each owning one daemon Thread that runs this object and is named
 * from the class and id. A subclass starts that thread in startPoolThread and writes a run loop
 * that keeps going while canContinue is true. Stopping is cooperative: killPoolThread clears the
 * synchronized continue flag through stopRunning, then joins for a bounded time, so a loop that
 * never checks the flag can outlive the join. The run start time feeds the running duration in
 * trace lines, and traceRunning limits periodic traces to one per given delay.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

public abstract class CPoolThread extends CPoolObjectBase implements IDescriber, ITraceDescriber, Runnable {

    private static final String CLASSENAME_PREFIXE = "CPoolThread";
    final static long DEFAULT_JOIN_DURATION = 5 * 1000L;

    final static long DEFAULT_SLEEP_DURATION = 10L; // 10ms

    final static long DEFAULT_TRACE_DELAY = 20 * 1000L; // 20s

    final static String LABEL_CONTINUE = "continue";

    final static String LABEL_ID = "Id";
    final static String LABEL_ISALIVE = "isAlive";

    final static String LIB_DURATION = "duration";

    final static String LIB_ENDRUNNING = " EndRunning";

    final static String LIB_ISALIVE = "isAlive";

    final static String LIB_METHOD_JOIN = "joinThread";

    final static String LIB_METHOD_KILLPOOLTHREAD = "killPoolThread";

    final static String LIB_METHOD_RUN = "run";

    final static String LIB_METHOD_STOPUNNIG = "stopRunning";
    final static String LIB_RUNNING = " Running";

    final static String LIB_RUNNINGDURATION = "runnigDuration";

    final static String LIB_THREADKILLED = "Thread killed ! InterruptedException";

    final static String LIB_TIMEOUT = "timeout";
    final static String LIB_WAITDEATH = " wait the death of the tread.";
    private static final String THREAD_NAME_PREFIXE = "X3_PoolIxvodex";
    final static String TRACE_MODULE_THREAD = "thread";

    /**
     * Read and written only through the synchronized canContinue and setContinue, so a false set
     * by the thread calling stopRunning is seen by the pool thread's loop.
     */
    private boolean pContinue = true;
    /**
     * Millisecond time of the last periodic trace; starting at 0 lets the first traceRunning with
     * a positive delay pass its time check.
     */
    long pLastTraceRunnibng = 0L;
    long pSleepDuration = DEFAULT_SLEEP_DURATION;
    /**
     * Set at the start of run; while it is 0, getRunningDuration returns 0.
     */
    long pStartRunning = 0L;

    protected Thread pThread;

    protected CPoolThread(CPoolObjectBase aFather) throws CCommException {
        this(aFather, aFather.getId());
    }

    protected CPoolThread(CPoolObjectBase aFather, String aId) throws CCommException {
        super(aFather, aId);
        // The thread is only created here and must be started by startPoolThread; as a daemon it
        // does not keep the JVM alive at exit.
        pThread = new Thread(this);
        pThread.setDaemon(true);
        // Runs after super(aFather, aId), so getId in buildThreadName already returns the given
        // id.
        pThread.setName(buildThreadName());
    }

    // Description

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LABEL_CONTINUE, canContinue());
        CStringFacilities.addInStringDescr(aSB, LABEL_ISALIVE, isAlive());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr(LABEL_CONTINUE, canContinue());
        aTB.appendDescr(LABEL_ISALIVE, isAlive());
        return aTB;
    }

    protected String buildThreadName() {
        StringBuilder wSB = new StringBuilder();
        wSB.append(THREAD_NAME_PREFIXE);
        wSB.append('_');
        wSB.append(getThreadWhat());
        wSB.append('_');
        wSB.append(getId());
        wSB.append('_');
        // The nanoTime suffix keeps names distinct when two threads share an id. Example:
        // CPoolThreadDistributor with id "P1" gives "X3_PoolIxvodex_Distributor_P1_<nanoTime>".
        wSB.append(System.nanoTime());
        return wSB.toString();
    }

    protected synchronized boolean canContinue() {
        return pContinue;
    }

    protected CPoolEntries getFatherPoolEntries() {
        return (CPoolEntries) getFatherBase();
    }

    @Override
    public int getLengthOfDescr() {
        return 128;
    }

    // Access
    long getRunningDuration() {
        // Example: started at 1000 ms and read at 4500 ms gives 3500; before run it gives 0.
        return pStartRunning != 0L ? System.currentTimeMillis() - pStartRunning : 0L;
    }

    String getRunningDurationJJHHMMSSmmm() {
        return CStringFacilities.time2StringJJJHHMMSSmmm(getRunningDuration());
    }

    private String getThreadWhat() {
        String wName = getClass().getSimpleName();
        // The prefix's length is cut only when the simple name contains it and is longer, so
        // CPoolThreadDistributor gives Distributor while a class named exactly CPoolThread keeps
        // its full name.
        if (wName.indexOf(CLASSENAME_PREFIXE) > -1 && wName.length() > CLASSENAME_PREFIXE.length()) {
            wName = wName.substring(CLASSENAME_PREFIXE.length());
        }
        return wName;
    }

    boolean hasFatherPoolEntries() {
        return hasFather();
    }

    boolean isAlive() {
        return pThread.isAlive();
    }

    void joinThread(long aTimeOut) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_JOIN);
            wTB.append(LIB_WAITDEATH);
            wTB.appendDescr(LIB_TIMEOUT, aTimeOut);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        try {
            // Waits at most aTimeOut ms and returns whether or not the thread ended; a timeout of
            // 0 waits with no limit. An interrupt is traced and not rethrown.
            pThread.join(aTimeOut);
        }
        catch (InterruptedException e) {
            pTracer.trace(this, LIB_METHOD_JOIN, e);
        }
    }

    void killPoolThread(long aTimeOut) {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_KILLPOOLTHREAD);
            wTB.appendDescr(LIB_ISALIVE, isAlive());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // A thread that was never started or has already ended is left as is, so a later call does
        // nothing.
        if (isAlive()) {
            stopRunning();
            joinThread(aTimeOut);
        }
    }

    /**
     * Run methode in sub class and call super as first instruction
     */
    @Override
    public void run() {
        // Sets the start mark before tracing so the begin trace and later durations measure from
        // it.
        pStartRunning = System.currentTimeMillis();
        traceBeginRunning();
    }

    protected synchronized void setContinue(boolean aContinue) {
        pContinue = aContinue;
    }

    void setSleepDuration(long aSleepDuration) {
        pSleepDuration = aSleepDuration;
    }

    // Life cycle
    void sleepTempo() {
        sleepTempo(pSleepDuration);
    }

    void sleepTempo(long aTempo) {
        try {
            // Any exception, an interrupt included, is ignored and only cuts the pause short; the
            // caller's loop goes on.
            Thread.sleep(aTempo);
        }
        catch (Exception e) {
        }
    }

    abstract void startPoolThread() throws CException;

    protected void stopRunning() {
        // The flag is cleared before the trace, so the traced description shows continue as false.
        setContinue(false);
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_STOPUNNIG);
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    void throwStartException(String aMessKey, String aValue) throws CException {
        throw new CCommException(53, getPoolResources().getMessage(aMessKey,
                new Object[] { aValue }));
    }

    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    // Trace thread
    void traceBeginRunning() {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_RUN);
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    protected void traceEndRunning() {
        traceEndRunning(null);
    }

    protected void traceEndRunning(String aComplement) {
        traceRunning(LIB_ENDRUNNING, aComplement);
    }

    protected void traceRunning(long aDelay) {
        traceRunning(aDelay, null);
    }

    protected void traceRunning(long aDelay, String aComplement) {
        if (pTracer.traceModuleFilter(TRACE_MODULE_THREAD)) {
            // Example: with aDelay 20000 and the last trace at 100000 ms, a call at 115000 ms is
            // skipped and one at 120001 ms traces and moves the mark; a delay of 0 or less never
            // traces. The mark moves even when debug tracing is off, since that check comes later.
            if (aDelay > 0 && System.currentTimeMillis() - pLastTraceRunnibng > aDelay) {
                pLastTraceRunnibng = System.currentTimeMillis();
                traceRunning(LIB_RUNNING, aComplement);
            }
        }
    }

    private void traceRunning(String aLibWhen, String aComplement) {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_RUN);
            wTB.append(aLibWhen);
            wTB.appendDescr(LIB_RUNNINGDURATION, new String[] { getRunningDurationJJHHMMSSmmm() });
            // A null complement, as passed by traceEndRunning(), adds nothing after the duration.
            if (aComplement != null) {
                wTB.append(aComplement);
            }
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}
