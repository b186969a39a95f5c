/*
 * An abstract pool thread that runs a queue of ack calls one at a time. startPoolSequence loads
 * the queue and starts the thread at below-normal priority. run pops calls while canContinue and
 * hasAckCall allow, executes each one, then waits with sleepTempo. Errors end the loop and are
 * traced, not rethrown. The base execOneAckCall only traces the call. dispose stops the thread and
 * drops the queue.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * 
 * Sequence d'appels executee dans un thread du pool.
 * 
 */
abstract class CPoolSequence
        extends CPoolThread
        implements IDescriber, ITraceDescriber {

    /* Constantes */
    static final String      LABEL_HASACKCALL          = "hasAckCall";

    static final String      LIB_METHOD_EXECONEACKCALL = "execOneAckCall";
    static final String      LIB_METHOD_STARTEXEC      = "startExecutor";

    private CPoolAckCalls    pAckCalls                 = null;
    public static final long TIME_MAX                  = 120000L;

    protected long           pTimeoutSequence          = TIME_MAX;
    protected long           pTimeOutReply             = TIME_MAX;

    /**
     * Constructeur
     * 
     * @param aFather : pool parent de la sequence
     */
    CPoolSequence(CPoolObjectBase aFather, String aId, CPoolEntry aPoolEntry, long aTimeoutSequence, long aTimeout)
            throws CCommException {
        super(aFather, aId);
        pTimeoutSequence = aTimeoutSequence;
        pTimeOutReply = aTimeout;
    }

    boolean hasAckCall() {
        return getNbAckCall() > 0;
    }

    /**
     * Retourne le nombre d'appels de la sequence
     */
    int getNbAckCall() {
        // Returns -1 when no queue has been loaded, so hasAckCall is false both before
        // startPoolSequence and once the queue is empty.
        return pAckCalls != null ? pAckCalls.size() : -1;
    }

    /**
     * Renvoi et enleve un AckCall de la sequence.
     * 
     * @return le prochain CPoolAckCall de la séquence ou null
     */
    CPoolAckCall popAckCall() {
        // Returns null when the queue is missing or empty.
        return hasAckCall() ? pAckCalls.pop() : null;
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, "continue", canContinue());
        CStringFacilities.addInStringDescr(aSB, "isAlive", isAlive());
        CStringFacilities.addInStringDescr(aSB, LABEL_HASACKCALL, String.valueOf(hasAckCall()), getNbAckCall());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr("continue", canContinue());
        aTB.appendDescr("isAlive", isAlive());
        aTB.appendDescr(LABEL_HASACKCALL, String.valueOf(hasAckCall()), getNbAckCall());
        return aTB;
    }

    @Override
    protected void dispose() {
        killPoolThread(DEFAULT_JOIN_DURATION);
        // Once the queue is cleared, hasAckCall is false, so a run loop still going exits at its
        // next check.
        pAckCalls = null;
    }

    @Override
    public void run() {
        Throwable wError = null;
        // The parent's run step happens before any call is executed.
        super.run();
        try {
            while (canContinue() && hasAckCall()) {
                execOneAckCall(popAckCall());
                // The pause comes after every call, including the last one, before the loop tests
                // its condition again.
                sleepTempo();
            }
        } catch (CCommException e) {
            wError = e;
        } catch (Throwable e) {
            // Any other throwable is wrapped in a CCommException with code 21 that names the
            // throwable's class, so both paths trace the same way.
            wError = new CCommException(21, e, e.getClass().getSimpleName() + " thrown during the sequence.");
        }
        // Errors are only traced; traceEndRunning is reached whether the loop ends normally or by
        // an exception.
        if (wError != null)
            pTracer.trace(this, "run", wError);
        traceEndRunning();
    }

    /**
     * Execute l'appel en parametre.
     */
    void execOneAckCall(CPoolAckCall aAckCall)
            throws CCommException {
        // At trace level 9, a buffer is borrowed, filled with the call's description, traced, and
        // then returned to the tracer.
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_EXECONEACKCALL);
            aAckCall.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Demarre l'executor apres avoir charge en memoire la liste d'appels de la sequence.
     */
    void startPoolSequence(CPoolAckCalls aAckCalls)
            throws CCommException {
        // The queue must be set before the thread starts, because run reads it right away.
        pAckCalls = aAckCalls;
        startPoolThread();
    }

    /**
     * Demarre le thread de la sequence avec une priorite inferieure a la normale.
     */
    @Override
    void startPoolThread()
            throws CCommException {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_STARTEXEC);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        try {
            // Priority must be set before start. A second start throws
            // IllegalThreadStateException, which is reported as CCommException 53, so each
            // sequence can be started once.
            pThread.setPriority(Thread.NORM_PRIORITY - 1);
            pThread.start();
        } catch (IllegalThreadStateException e) {
            String wMessages = getPoolResources().getMessage(CPoolResources.KEYMESS_ERR_SEQUENCE_CANT_START, new Object[] { getId() });
            throw new CCommException(53, wMessages);
        }
    }

};
