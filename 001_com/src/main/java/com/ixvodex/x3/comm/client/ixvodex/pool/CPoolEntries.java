/*
 * Manages one named group of pool entries: its lifecycle state, trace client, config, context,
 * logger and the live list of entries that requests are routed to. The constructor builds the
 * trace client, config, context, logger, entry list, supervisor and distributor in that order,
 * then starts at once when the definition asks for auto-start. Administrative calls (start, stop,
 * lock, unlock) only set a transitional state and hand the request to the supervisor. Their
 * Synchrone variants then wait through a CStateWaiter for a target state, within a timeout.
 * Requests go through sendActionCallRemote, which checks availability and reservation before
 * waiting on the distributor's reply. The inner CEntries class holds the entries in a Vector and
 * walks them under its lock with small traverser classes that describe, dispose, mark, purge or
 * query the entries.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliFactory;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.util.Vector;

/**
 * State lives in pState and is read and written only through the synchronized getState and
 * setState. The STATE_ codes are not contiguous: lifecycle states use 0-7, definition states
 * 11-13, lock states 21-24 and the unavailable state 31.
 */
@JmxGenerate
public class CPoolEntries extends CPoolObjectBase implements IDescriber, ITraceDescriber {
    static final int STATE_LOCKED = 22;
    /**
     * startSynchrone waits until the state matches either of these two codes, so a start that
     * settles in STOPPED also ends the wait.
     */
    static final int[] WANTED_STATES_START = new int[]{CPoolEntries.STATE_STARTED, CPoolEntries.STATE_STOPPED};
    static final String TAG_POOLENTRIES = "poolentries";
    static final String TAG_LISTENTRIES = "listentries";
    /**
     * An id whose first character is this one addresses every pool entries group; see
     * isAllPoolEntriesId.
     */
    static final char CHAR_ALL_POOLENTRIES = '*';
    static final String ID_ALL_POOLENTRIES = String.valueOf(CHAR_ALL_POOLENTRIES);
    /**
     * Wait bound handed to CStateWaiter by lockSynchrone, unlockSynchrone and stopSynchrone;
     * startSynchrone computes its own bound instead.
     */
    static final long TIMEOUT_ADM_ACTIONS = 60000L;
    static final int STATE_INITED = 0;
    static final int STATE_STARTING = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_STOPING = 3;
    static final int STATE_STOPPED = 4;
    static final int STATE_PAUSING = 5;
    static final int STATE_PAUSED = 6;
    static final int STATE_CONTINUING = 7;
    static final int STATE_CREATED = 11;
    static final int STATE_UPDATED = 12;
    static final int STATE_DELETED = 13;
    static final int STATE_LOCKING = 21;
    static final int STATE_UNLOCKING = 23;
    static final int STATE_UNLOCKED = 24;
    static final int STATE_UNAVAILABLE = 31;
    /**
     * Name of the trace channel that getIxvodexClientTracer looks up in the trace client.
     */
    static final String CHANEL_CNX = "POOLCN";
    static final String LABEL_HASTRACECLI = "hasTraceCli";
    private static final String ISAUTOSTART = "isAutoStart";
    /**
     * Counts constructions across all instances; its current value is passed to the trace
     * definition each time initTraceCli runs, including the rebuild in updateDef.
     */
    private static int sEntriesCounter = 0;
    private CEntries pEntries;
    private CPoolEntriesConfig pEntriesConfig;
    private CPoolEntriesContext pEntriesContext;
    private CPoolEntriesDef pEntriesDef;
    /**
     * One-way flag: only setUnPublished changes it. Once it is true, startSynchrone refuses to
     * start and stateToString reports unpublished whatever pState holds.
     */
    private boolean pIsUnpublished = false;
    /**
     * Incremented by every start() call, including the auto-start from the constructor and
     * restarts from updateDef.
     */
    @JmxGenerate
    private int pNbStart = 0;
    /**
     * Incremented by stop() only when it goes on to stopAlways; a forced stop of a group that is
     * already STOPPED is not counted.
     */
    @JmxGenerate
    private int pNbStop = 0;
    /**
     * Built in the constructor with the tracer inherited at that moment, before initTraceCli may
     * switch this object's tracer to the trace client's default channel.
     */
    CPoolThreadExecutorPool pPoolExecutor = null;
    /**
     * Starts as CREATED; updateDef treats CREATED like STOPPED and skips the stop.
     */
    private int pState = STATE_CREATED;
    CPoolThreadSupervisor pSupervisor;
    private CPoolThreadDistributor pDistributor;
    /**
     * Null when the factory built no client, and again after disposeTraceCli; hasTraceCli tests
     * exactly that.
     */
    private CTraceCli pTraceCli = null;
    protected IPoolEntriesLogger pEntriesLogger;

    /**
     * The definition is stored and the counter bumped before initPoolEntries, which reads both for
     * the trace client, the context and the auto-start decision.
     */
    public CPoolEntries(CIxvodexPool aPool, CPoolEntriesDef aEntriesDef, IActivityConfig actCfg) throws CException {
        super(aPool, aEntriesDef.getId());
        pEntriesDef = aEntriesDef;
        sEntriesCounter++;
        pPoolExecutor = new CPoolThreadExecutorPool(this, pTracer);
        initPoolEntries(actCfg);
        traceEndConstructor();
    }

    /**
     * Example: "*" and "*x" give true, while null and "" give false, so callers may pass an
     * unchecked id.
     */
    static boolean isAllPoolEntriesId(final String aPoolEntriesId) {
        return (aPoolEntriesId != null) && (aPoolEntriesId.length() > 0) && (aPoolEntriesId.charAt(0) == CHAR_ALL_POOLENTRIES);
    }

    /**
     * Adds a poolentries element holding the alias, the numeric state, the state label and the
     * start-pending flag. The delay attribute is written only when a start is pending, and the
     * entries list is then nested inside the element.
     */
    public CLDomElement addDescrInDOM(final CLDomElement aDescrElement) {
        CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_POOLENTRIES);
        wDescrElmt.setAttribute("alias", getAlias());
        wDescrElmt.setAttribute("state", getState());
        wDescrElmt.setAttribute("statelib", getStateInString());
        boolean wHasStartPending = hasStartPending();
        wDescrElmt.setAttribute("startpending", wHasStartPending);
        if (wHasStartPending) {
            wDescrElmt.setAttribute("startpendingdelay", getStartPendingDelay());
        }
        pEntries.addDescrInDOM(wDescrElmt);
        return wDescrElmt;
    }

    /**
     * The text form carries the trace client and auto-start flags instead of the alias and state,
     * then appends the entries size.
     */
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LABEL_HASTRACECLI, hasTraceCli());
        CStringFacilities.addInStringDescr(aSB, ISAUTOSTART, isAutoStart());
        boolean wHasStartPending = hasStartPending();
        CStringFacilities.addInStringDescr(aSB, "startpending", wHasStartPending);
        if (wHasStartPending) {
            CStringFacilities.addInStringDescr(aSB, "startpendingdelay", getStartPendingDelay());
        }
        pEntries.addDescrInSB(aSB);
        return aSB;
    }

    /**
     * The trace form carries the trace client flag and the state label, then the pending-start
     * data and the entries size.
     */
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr(LABEL_HASTRACECLI, hasTraceCli());
        aTB.appendDescr("statelib", new String[]{getStateInString()});

        boolean wHasStartPending = hasStartPending();
        aTB.appendDescr("startpending", wHasStartPending);
        if (wHasStartPending) {
            aTB.appendDescr("startpendingdelay", getStartPendingDelay());
        }
        pEntries.addDescrInTB(aTB);
        return aTB;
    }

    /**
     * Wraps any failure from serializing the trace definition or from the factory into a
     * CException, so initTraceCli has one checked exception to pass on.
     */
    private CTraceCli buildTraceCli(CPoolEntriesDef aEntriesDef, int aEntriesCounter) throws CException {
        try {
            return CTraceCliFactory.buildTraceCli(aEntriesDef.getSerializedTraceDef(aEntriesCounter));
        } catch (Exception e) {
            throw new CException(e);
        }
    }

    /**
     * Stops with force and waits before tearing down the distributor, supervisor and entries, so
     * they are torn down only after the stop has been waited for. The state becomes DELETED before
     * the trace client goes. The fields are then nulled, so getAliasSecure and
     * getStartPendingDelay fall back to their null-safe results.
     */
    protected void dispose() {
        super.traceStartDispose();
        stopBeforeDispose();
        pDistributor.dispose();
        pSupervisor.dispose();
        pEntries.dispose();
        // Only the default logger type is disposed here; a logger installed by an overriding
        // initPoolEntriesLogger is left as it is.
        if (pEntriesLogger instanceof CPoolEntriesLogger) {
            ((CPoolEntriesLogger) pEntriesLogger).dispose();
        }
        setStateDeleted();
        disposeTraceCli();
        pSupervisor = null;
        pDistributor = null;
        pEntries = null;
        pEntriesContext = null;
        pEntriesConfig = null;
        pEntriesDef = null;
        super.endOfDispose();
    }

    void disposeOneEntry(CPoolEntry aEntry) {
        pEntries.disposeOneEntry(aEntry);
    }

    /**
     * Destroys every channel and reverts this object to the father pool's tracer, so tracing still
     * works without the client; does nothing when there is no client.
     */
    private void disposeTraceCli() {
        if (hasTraceCli()) {
            pTraceCli.destroyAllChanels();
            pTraceCli = null;
            setTracer(getFatherPool().getTracer());
        }
    }

    /**
     * Returns the POOLCN channel when the trace client defines one, else the shared null tracer,
     * so callers can trace without null checks.
     */
    ITracer getIxvodexClientTracer() {
        if (hasTraceCli() && pTraceCli.hasChanel(CHANEL_CNX)) {
            return pTraceCli.getChanel(CHANEL_CNX);
        } else {
            return CTracerNull.getInstance();
        }
    }

    public String getAlias() {
        return getEntriesDef().getAlias();
    }

    /**
     * Falls back to the id once the definition is gone, as after dispose, so error messages built
     * then still name the group.
     */
    String getAliasSecure() {
        return hasEntriesDef() ? getEntriesDef().getAlias() : getId();
    }

    CPoolEntriesConfig getConfig() {
        return pEntriesConfig;
    }

    CPoolEntriesContext getContext() {
        return pEntriesContext;
    }

    public CEntries getEntries() {
        return pEntries;
    }

    public CPoolEntriesDef getEntriesDef() {
        return pEntriesDef;
    }

    IPoolEntriesLogger getEntriesLogger() {
        return pEntriesLogger;
    }

    protected CIxvodexPool getFatherPool() {
        return (CIxvodexPool) getFatherBase();
    }

    public int getLengthOfDescr() {
        return super.getLengthOfDescr() + 32;
    }

    @JmxGenerate
    public int getNbCurrentEntries() {
        return pEntries.size();
    }

    @JmxGenerate
    public int getNbStart() {
        return pNbStart;
    }

    @JmxGenerate
    public int getNbStop() {
        return pNbStop;
    }

    @JmxGenerate
    public int getNbTotalEntries() {
        return pEntries.getNbTotalEntries();
    }

    CPoolEntriesContext getOneCopyOfContext() {
        return getContext().getOneCopy();
    }

    public CPoolThreadExecutorPool getPoolExecutor() {
        return pPoolExecutor;
    }

    protected int getRemoteProtocolNum() {
        return getEntries().getRemoteProtocolNum();
    }

    String getSerializedDef() {
        return pEntriesDef.serialize();
    }

    /**
     * Returns CPoolThreadSupervisor.NODELAY once the supervisor has been released.
     */
    public long getStartPendingDelay() {
        return (pSupervisor != null) ? pSupervisor.getStartPendingDelay() : CPoolThreadSupervisor.NODELAY;
    }

    @JmxGenerate
    public synchronized int getState() {
        return pState;
    }

    String getStateInString() {
        return stateToString(pState);
    }

    /**
     * Sums each entry's getTotalNbRequest over the current list; an empty list gives 0.
     */
    @JmxGenerate
    public int getTotalCurrentNbRequest() {
        int wResult = 0;
        for (CPoolEntry item : pEntries.pEntries) {
            wResult += item.getTotalNbRequest();
        }
        return wResult;
    }

    boolean hasEntriesDef() {
        return getEntriesDef() != null;
    }

    boolean hasFatherPool() {
        return hasFather();
    }

    boolean hasStartDelayBeforeRetryOpen() {
        return (pSupervisor != null) && (pSupervisor.hasStartDelayBeforeRetryOpen());
    }

    /**
     * True only when auto-start is set and the supervisor reports a delay before it retries the
     * open.
     */
    public boolean hasStartPending() {
        return isAutoStart() && hasStartDelayBeforeRetryOpen();
    }

    boolean hasTraceCli() {
        return pTraceCli != null;
    }

    /**
     * The trace client comes first so later steps already use its default channel. The config
     * comes before the context, which takes it. Entries, supervisor and distributor must exist
     * before the auto-start, because start() calls the supervisor at once.
     */
    private void initPoolEntries(IActivityConfig actCfg) throws CException {
        initTraceCli();
        pEntriesConfig = newPoolEntriesConfig(this, getId(), getFatherPool().getPoolConfig());
        initPoolEntriesContext();
        initPoolEntriesLogger(actCfg);
        pEntries = new CEntries(this, getId());
        pSupervisor = new CPoolThreadSupervisor(this, getId());
        pDistributor = new CPoolThreadDistributor(this, getId());

        logPoolEntriesNew();
        if (isAutoStart()) {
            start();
        }
    }

    private void initPoolEntriesContext() throws CException {
        pEntriesContext = new CPoolEntriesContext(this, getId(), getSerializedDef(), pEntriesConfig);
    }

    /**
     * Protected so a subclass can install another IPoolEntriesLogger; dispose disposes only the
     * default CPoolEntriesLogger.
     */
    protected void initPoolEntriesLogger(IActivityConfig actCfg) throws CException {
        pEntriesLogger = new CPoolEntriesLogger(this, actCfg);
    }

    /**
     * Uses the definition and counter as they are now, so after updateDef the new trace settings
     * apply. The tracer is switched only when the client has a default channel; otherwise the
     * current tracer stays.
     */
    private void initTraceCli() throws CException {
        pTraceCli = buildTraceCli(pEntriesDef, sEntriesCounter);
        if (hasTraceCli() && pTraceCli.hasDefaultChanel()) {
            setTracer(pTraceCli.getDefaultChanel());
        }
    }

    boolean isAutoStart() {
        return pEntriesDef.isAutoStart();
    }

    /**
     * Only STARTED counts as available, so STARTING and LOCKED groups reject requests in
     * sendActionCallRemote.
     */
    boolean isAvailable() {
        return isState(STATE_STARTED);
    }

    /**
     * Also true while STARTING, so a start that is already under way counts.
     */
    boolean isGoingToStart() {
        return isStarted() || isState(STATE_STARTING);
    }

    boolean isLocked() {
        return isState(STATE_LOCKED);
    }

    boolean isStarted() {
        return isState(STATE_STARTED);
    }

    boolean isState(int aState) {
        return getState() == aState;
    }

    boolean isStopped() {
        return isState(STATE_STOPPED);
    }

    boolean isUnAvailable() {
        return isState(STATE_UNAVAILABLE);
    }

    public boolean isUnPublished() {
        return pIsUnpublished;
    }

    /**
     * Clears the supervisor's retry delay so that hasStartPending turns false; has no effect once
     * the supervisor is gone.
     */
    public void killStartPending() {
        if (pSupervisor != null) {
            pSupervisor.razStartDelayBeforeRetryOpen();
        }
    }

    /**
     * Allowed only from STARTED, otherwise it fails with code 54. It moves to LOCKING and asks the
     * supervisor, then returns at once; waiting for LOCKED is the job of lockSynchrone.
     */
    boolean lock() throws CException {
        if (!isState(STATE_STARTED)) {
            String wMess = getPoolResources().getMessage("error.adm.cant.lock", new Object[]{getAliasSecure()});
            throw new CCommException(54, wMess);
        } else {
            setStateLocking();
            pSupervisor.setStateLocked();
            return true;
        }
    }

    /**
     * lock's exception passes straight out. Otherwise it waits up to TIMEOUT_ADM_ACTIONS for
     * LOCKED and returns true once execWaiting returns.
     */
    boolean lockSynchrone() throws CException {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("lockSynchrone");
            wTB.appendDescr("state", new String[]{getStateInString()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        lock();
        CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_LOCKED, TIMEOUT_ADM_ACTIONS);
        wStateWaiter.execWaiting();

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("lockSynchrone");
            wTB.appendDescr("duration", wStateWaiter.getDuration());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return true;
    }

    private void logPoolEntriesNew() {
        String wMess = getPoolResources().getLabel("log.pool.entries.new", new Object[]{getAlias()});
        getFatherPool().logPoolAction(wMess);
    }

    /**
     * Protected factory so a subclass can supply its own config type; this version builds it from
     * this object's id and the father pool's config.
     */
    protected CPoolEntriesConfig newPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
        CPoolEntriesConfig wEntriesConfig;
        wEntriesConfig = new CPoolEntriesConfig(this, getId(), getFatherPool().getPoolConfig());
        return wEntriesConfig;
    }

    /**
     * Each refusal below uses code 13 and a message naming the request's program id or the group.
     */
    CIxvodexPoolReply sendActionCallRemote(final CPoolRequest aRequest) throws CCommException {
        String wMess;
        if (!isAvailable()) {
            wMess = getPoolResources().getMessage("error.pool.entries.unavailable", new Object[]{aRequest.getSpgmId(), getAlias(), getStateInString(), String.valueOf(getEntries().size())});
            throw new CCommException(13, wMess);
        }

        // An empty list is rejected only when the definition allows no entries at all; with a
        // positive maximum the request goes on to the distributor.
        if ((getEntries().size() == 0) && (getEntriesDef().getMaxNbEntries() == 0)) {
            wMess = getPoolResources().getMessage("error.pool.entries.noentries", new Object[]{aRequest.getSpgmId(), getAlias(), getStateInString(), String.valueOf(getEntriesDef().getMaxNbEntries())});
            throw new CCommException(13, wMess);
        }

        // A group whose definition is reserved refuses anonymous requests.
        if (aRequest.isAnonymousResquest() && getEntriesDef().isReserved()) {
            wMess = getPoolResources().getMessage("error.pool.no.anonymous.request", new Object[]{getAlias()});
            throw new CCommException(13, wMess);
        }

        // The request gets this group's logger before it waits, so its activity is logged against
        // this group.
        aRequest.setLogger(getEntriesLogger());
        return aRequest.waitReplyFrom(pDistributor);
    }

    /**
     * Passes the error to every current entry, walking from the last to the first.
     */
    void setOnError(CCommException e) {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setOnError");
            wTB.appendDescr("nbEntries", getEntries().size());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        getEntries().setOnError(e);
    }

    /**
     * Synchronized together with getState, so waiter threads read the value most recently set.
     */
    synchronized void setState(int aState) {
        pState = aState;
    }

    void setStateDeleted() {
        setState(STATE_DELETED);
    }

    void setStateLocked() {
        setState(STATE_LOCKED);
    }

    void setStateLocking() {
        setState(STATE_LOCKING);
    }

    void setStateStarting() {
        setState(STATE_STARTING);
    }

    void setStateStoping() {
        setState(STATE_STOPING);
    }

    void setStateStopped() {
        setState(STATE_STOPPED);
    }

    void setStateUnavailable() {
        setState(STATE_UNAVAILABLE);
    }

    void setStateUnlocked() {
        setState(STATE_UNLOCKED);
    }

    void setStateUnlocking() {
        setState(STATE_UNLOCKING);
    }

    /**
     * No method shown resets this flag.
     */
    public void setUnPublished() {
        pIsUnpublished = true;
    }

    /**
     * Has no state guard of its own: startSynchrone checks first, and the constructor calls it
     * only for auto-start. It counts every call and always returns true.
     */
    boolean start() {
        setStateStarting();
        pSupervisor.setStateStarted();
        pNbStart++;
        return true;
    }

    boolean startSynchrone() throws CException {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("startSynchrone");
            wTB.appendDescr("state", new String[]{getStateInString()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Only a STOPPED or LOCKED group may be started synchronously; any other state fails with
        // code 54.
        if (!isState(STATE_STOPPED) && !isState(STATE_LOCKED)) {
            String wMess = getPoolResources().getMessage("error.adm.cant.start", new Object[]{getAliasSecure()});
            throw new CCommException(54, wMess);
        }

        if (isUnPublished()) {
            String wMess = getPoolResources().getMessage("error.adm.not.unpublished", new Object[]{hasEntriesDef() ? getEntriesDef().getAdxFolderFullId() : "Unknown"});
            throw new CCommException(54, wMess);
        }

        start();
        // The bound grows with the number of entries opened at start. For example, 3 initial
        // entries with a sequence timeout of 20000 give 60000; the product is a long because
        // wSequenceTimeOut is long.
        long wSequenceTimeOut = getConfig().getPoolSequenceTimeOut();
        int wInitialNbEntries = getEntriesDef().getInitialNbEntries();
        long wTimeOut = wInitialNbEntries * wSequenceTimeOut;
        CStateWaiter wStateWaiter = new CStateWaiter(this, WANTED_STATES_START, wTimeOut);
        wStateWaiter.execWaiting();

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("startSynchrone");
            wTB.appendDescr("duration", wStateWaiter.getDuration());
            wTB.appendDescr("timeOut", wTimeOut);
            wTB.appendDescr("initialNbEntries", wInitialNbEntries);
            wTB.appendDescr("SequenceTimeOut", wSequenceTimeOut);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return true;
    }

    /**
     * Unpublished wins over any state. Codes without a case, such as STATE_PAUSING (5), come back
     * as "5_???".
     */
    String stateToString(int aState) {
        if (isUnPublished()) {
            return getPoolResources().getLabel("state.unpublished");
        }

        switch (aState) {
            case STATE_INITED:
                return getPoolResources().getLabel("state.inited");
            case STATE_STARTING:
                return getPoolResources().getLabel("state.starting");
            case STATE_STARTED:
                return getPoolResources().getLabel("state.started");
            case STATE_STOPING:
                return getPoolResources().getLabel("state.stoping");
            case STATE_STOPPED:
                return getPoolResources().getLabel("state.stopped");
            case STATE_UPDATED:
                return getPoolResources().getLabel("state.updated");
            case STATE_LOCKING:
                return getPoolResources().getLabel("state.locking");
            case STATE_LOCKED:
                return getPoolResources().getLabel("state.locked");
            case STATE_UNLOCKING:
                return getPoolResources().getLabel("state.unlocking");
            case STATE_UNLOCKED:
                return getPoolResources().getLabel("state.unlocked");
            case STATE_CREATED:
                return getPoolResources().getLabel("state.created");
            case STATE_DELETED:
                return getPoolResources().getLabel("state.deleted");
            case STATE_UNAVAILABLE:
                return getPoolResources().getLabel("state.unavailable");
            default:
                return aState + "_???";
        }
    }

    /**
     * A non-forced stop works only from STARTED or LOCKED, else it fails with code 54. A forced
     * stop works from any state except STOPPED, where it returns false. For example, disposing a
     * group that is already stopped skips the counter and the wait.
     */
    public boolean stop(boolean aForce) throws CException {
        if (aForce || (isState(STATE_STARTED) || isState(STATE_LOCKED))) {
            if (aForce && isState(STATE_STOPPED)) {
                return false;
            }
            pNbStop++;
            return stopAlways();
        } else {
            String wMess = getPoolResources().getMessage("error.adm.cant.stop", new Object[]{getAliasSecure()});
            throw new CCommException(54, wMess);
        }
    }

    /**
     * Makes no state check; it only sets STOPING and asks the supervisor.
     */
    boolean stopAlways() {
        setStateStoping();
        pSupervisor.setStateStopped();
        return true;
    }

    /**
     * Any error is printed to standard output and swallowed, so dispose always goes on to release
     * the other resources.
     */
    private void stopBeforeDispose() {
        try {
            stopSynchrone(true);
        } catch (Exception e) {
            System.out.print(CException.eInString(e));
        }
    }

    /**
     * Returns true even when stop returned false; only the wait depends on stop's result.
     */
    public boolean stopSynchrone(boolean aForce) throws CException {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("stopSynchrone");
            wTB.appendDescr("state", new String[]{getStateInString()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        boolean wStopping = stop(aForce);
        if (wStopping) {
            CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_STOPPED, TIMEOUT_ADM_ACTIONS);
            wStateWaiter.execWaiting();

            if (pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("stopSynchrone");
                wTB.appendDescr("duration", wStateWaiter.getDuration());
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
        return true;
    }

    /**
     * Allowed only from LOCKED, otherwise it fails with code 54; it then moves to UNLOCKING and
     * asks the supervisor.
     */
    boolean unlock() throws CException {
        if (!isState(STATE_LOCKED)) {
            String wMess = getPoolResources().getMessage("error.adm.cant.unlock", new Object[]{getAliasSecure()});
            throw new CCommException(54, wMess);
        } else {
            setStateUnlocking();
            pSupervisor.setStateUnlocked();
            return true;
        }
    }

    /**
     * Waits for STARTED rather than UNLOCKED, so it returns once the group is serving requests
     * again.
     */
    boolean unlockSynchrone() throws CException {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("unlockSynchrone");
            wTB.appendDescr("state", new String[]{getStateInString()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        unlock();
        CStateWaiter wStateWaiter = new CStateWaiter(this, STATE_STARTED, TIMEOUT_ADM_ACTIONS);
        wStateWaiter.execWaiting();

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("unlockSynchrone");
            wTB.appendDescr("duration", wStateWaiter.getDuration());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return true;
    }

    public void updateDef(CLDomElement aElementDef) throws CException {
        // Read before any stop, so the restart decision reflects the state on entry; a LOCKED
        // group gives false and is not restarted.
        boolean wIsStarted = isStarted();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("updateDef");
            wTB.appendDescr("isStopped", isStopped());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // This non-forced stop throws code 54 from any state other than STARTED or LOCKED, such as
        // STARTING or LOCKING, and the update is then not applied.
        if (!isStopped() && !isState(STATE_CREATED)) {
            stopSynchrone(false);
        }
        String wOldAlias = getAlias();
        // Compared before update replaces the alias, which is why the old alias is saved first.
        boolean wNewAlias = !wOldAlias.equals(CPoolEntriesDef.readAlias(aElementDef));
        // The old trace client is removed before the definition changes and rebuilt after it, so
        // the new client reads the updated trace settings.
        disposeTraceCli();
        pEntriesDef.update(aElementDef);
        if (wNewAlias) {
            // The father pool gets this group together with the alias it had before the update.
            getFatherPool().updateOnePoolEntriesAlias(this, wOldAlias);
        }
        initTraceCli(); // !!! attention à l'ordre précis des initializations
        // The context is rebuilt from the updated serialized definition and the current config.
        initPoolEntriesContext();

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("updateDef");
            wTB.appendDescr("NewAlias", wNewAlias);
            wTB.appendDescr("isStarted", wIsStarted);
            wTB.appendDescr("isAutoStart()", isAutoStart());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Restarts only when the group was STARTED on entry and the new definition still asks for
        // auto-start.
        if (wIsStarted && isAutoStart()) {
            startSynchrone();
        }
    }

    /**
     * Returns an administrative action label for four of the state codes and an empty string for
     * any other code.
     */
    String wantedStateToActionLabel(int aState) {
        switch (aState) {
            case STATE_LOCKED:
                return getPoolResources().getLabel("adm.lock");
            case STATE_UNLOCKED:
                return getPoolResources().getLabel("adm.unlock");
            case STATE_STARTED:
                return getPoolResources().getLabel("adm.stop");
            case STATE_STOPPED:
                return getPoolResources().getLabel("adm.start");
            default:
                return "";
        }
    }

    /**
     * Holds the group's entries. Every walk over them takes the Vector's monitor, so adds and
     * removes through add and remove cannot interleave with a traversal.
     */
    public class CEntries extends CPoolObjectBase implements ITraversable {
        public static final String LABEL_LIST = "list";
        public static final String LABEL_SIZE = "size";
        private final Vector<CPoolEntry> pEntries;
        /**
         * Only add increments it, and removals leave it alone, so it counts every entry ever
         * added.
         */
        private int pNbTotalEntries = 0;

        CEntries(CPoolEntries aFather, String aId) {
            super(aFather, CObjectBase.buildObjectBaseId(aId, CEntries.class));
            pEntries = new Vector<>();
        }

        /**
         * Returns the size right after the add, for example 1 for the first entry; the inner block
         * takes the same Vector lock that the traversals hold.
         */
        synchronized int add(CPoolEntry aPoolEntry) {
            int wSize = -1;
            synchronized (pEntries) {
                pNbTotalEntries++;
                pEntries.addElement(aPoolEntry);
                wSize = pEntries.size();
            }
            return wSize;
        }

        public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
            CLDomElement wDescrElmt;
            wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_LISTENTRIES);
            wDescrElmt.setAttribute(LABEL_SIZE, size());
            // Each entry adds its own description under the list element, in list order.
            traverseChilds(new CEntriesDescriberInDOM(wDescrElmt));
            return wDescrElmt;
        }

        public StringBuilder addDescrInSB(final StringBuilder aSB) {
            CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());
            return aSB;
        }

        public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
            aTB.appendDescr(LABEL_SIZE, size());
            return aTB;
        }

        /**
         * Each entry is disposed under the list lock, and the Vector is emptied afterwards.
         */
        protected void dispose() {
            super.traceStartDispose();
            traverseChilds(new CEntriesDestroyer());
            pEntries.removeAllElements();
            super.endOfDispose();
        }

        /**
         * The entry is disposed before it is removed; removeElement leaves the list unchanged when
         * the entry is not in it.
         */
        void disposeOneEntry(CPoolEntry aEntry) {
            aEntry.dispose();
            pEntries.removeElement(aEntry);
        }

        /**
         * Hands aMaxUnUse to each entry in list order, reading the size again on each pass,
         * without taking the list lock.
         */
        void doSuicideUnUseEntry(long aMaxUnUse) {
            for (int i = 0; i < pEntries.size(); i++) {
                CPoolEntry wItem = pEntries.get(i);
                wItem.doSuicideifUnuse(aMaxUnUse);
            }
        }

        CPoolEntry get(int aIndex) {
            return pEntries.elementAt(aIndex);
        }

        public int getNbTotalEntries() {
            return pNbTotalEntries;
        }

        /**
         * Returns the live Vector itself, so callers see and can change the same list.
         */
        public Vector<CPoolEntry> getPoolEntryList() {
            return pEntries;
        }

        /**
         * Walks from the newest entry down and stops at the first one that knows its protocol
         * number; returns -1 when none does or the list is empty.
         */
        int getRemoteProtocolNum() {
            CEntriesProtocolNumGetter wTraverser = new CEntriesProtocolNumGetter();
            traverseValuesReverse(wTraverser);
            return wTraverser.getRemoteProtocolNum();
        }

        /**
         * Example with aStartIdx 3 and wMax 5: aIdx 0, 1, 2, 3, 4 map to 3, 4, 0, 1, 2. One
         * subtraction is enough because both aStartIdx and aIdx stay below wMax.
         */
        private int getRotateIdx(int aStartIdx, int wMax, int aIdx) {
            int wIdx = aIdx + aStartIdx;
            if (wIdx >= wMax) {
                wIdx -= wMax;
            }
            if (pTracer.isTraceBufferOn()) {
                traceGetRotateIdx(aStartIdx, wMax, aIdx, wIdx);
            }
            return wIdx;
        }

        /**
         * Math.random() stays below 1, so the result lies from 0 to wMax-1. A wMax of 0 gives 0,
         * and the traversal loop then does not run.
         */
        private int getStartIdx(int wMax) {
            return (int) (Math.random() * wMax);
        }

        /**
         * Returns how many entries were purged; 0 for an empty list.
         */
        int purgeOnErrorEntries() {
            CEntriesPurger wEntriesPurger = new CEntriesPurger(this);
            traverseValuesReverse(wEntriesPurger);
            return wEntriesPurger.getNbPurgedEntries();
        }

        /**
         * Returns the size left after the removal.
         */
        int remove(CPoolEntry aPoolEntry) {
            int wSize = -1;
            synchronized (pEntries) {
                pEntries.removeElement(aPoolEntry);
                wSize = pEntries.size();
            }
            return wSize;
        }

        public void setOnError(CCommException e) {
            CEntriesOnErrorSetter wOnErrorSetter = new CEntriesOnErrorSetter(e);
            traverseValuesReverse(wOnErrorSetter);
        }

        int size() {
            return pEntries.size();
        }

        private void traceGetRotateIdx(int aStartIdx, int wMax, int aIdx, int aRotateIdx) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("getRotateIdx");
            wTB.appendText(" Start=[%s],Max=[%s],Idx=[%s],RotateIdx=[%s]", new Object[]{String.valueOf(aStartIdx), String.valueOf(wMax), String.valueOf(aIdx), String.valueOf(aRotateIdx)});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        /**
         * Stops at the first traverser call that returns true and returns that value; false means
         * every entry was visited.
         */
        public boolean traverseChilds(ITraverser aTraverser) {
            boolean wTraversingState = false;
            synchronized (pEntries) {
                for (int wI = 0, wMax = pEntries.size(); wI < wMax; wI++) {
                    Object wObject = pEntries.elementAt(wI);
                    wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
                    if (wTraversingState) {
                        break;
                    }
                }
                return wTraversingState;
            }
        }

        /**
         * Same stop rule as traverseChilds, but from the last index down to 0.
         */
        public boolean traverseValuesReverse(ITraverser aTraverser) {
            boolean wTraversingState = false;
            synchronized (pEntries) {
                for (int wI = pEntries.size() - 1; wI > -1; wI--) {
                    Object wObject = pEntries.elementAt(wI);
                    wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
                    if (wTraversingState) {
                        break;
                    }
                }
                return wTraversingState;
            }
        }

        /**
         * Starts at a random index and wraps around, so one pass still visits each entry once
         * while the first entry tried changes from call to call.
         */
        public boolean traverseValuesStartRandom(ITraverser aTraverser) {
            boolean wTraversingState = false;
            synchronized (pEntries) {
                int wMax = pEntries.size();
                int wStartIdx = getStartIdx(wMax);
                for (int wI = 0; wI < wMax; wI++) {
                    int wRotateIdx = getRotateIdx(wStartIdx, wMax, wI);
                    Object wObject = pEntries.get(wRotateIdx);
                    wTraversingState = aTraverser.doWhenTraverse(wObject, wRotateIdx);
                    if (wTraversingState) {
                        break;
                    }
                }
                return wTraversingState;
            }
        }

        /**
         * Never stops the traversal, so every entry is described.
         */
        class CEntriesDescriberInDOM implements ITraverser {
            CLDomElement pDescrElement;

            CEntriesDescriberInDOM(CLDomElement aDescrElement) {
                pDescrElement = aDescrElement;
            }

            @Override
            public boolean doWhenTraverse(Object aValue, int aIdx) {
                ((CPoolEntry) aValue).addDescrInDOM(pDescrElement);
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }
        }

        /**
         * Never stops the traversal, so every entry is disposed.
         */
        class CEntriesDestroyer implements ITraverser {
            @Override
            public boolean doWhenTraverse(Object aValue, int aIdx) {
                ((CPoolEntry) aValue).dispose();
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }
        }

        /**
         * Gives every entry the same exception and never stops the traversal.
         */
        class CEntriesOnErrorSetter implements ITraverser {
            private final CCommException pException;

            CEntriesOnErrorSetter(CCommException e) {
                pException = e;
            }

            @Override
            public boolean doWhenTraverse(Object aValue, int aIdx) {
                ((CPoolEntry) aValue).setOnError(pException);
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }
        }

        /**
         * Holds the last number read, so -1 stays only when no entry answered with another value.
         */
        class CEntriesProtocolNumGetter implements ITraverser {
            int pRemoteProtocolNum = -1;

            @Override
            public boolean doWhenTraverse(Object aValue, int aIdx) {
                pRemoteProtocolNum = ((CPoolEntry) aValue).getRemoteProtocolNum();
                return (pRemoteProtocolNum != -1) ? true : false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }

            int getRemoteProtocolNum() {
                return pRemoteProtocolNum;
            }
        }

        /**
         * Used with the reverse traversal: removing the entry at wI only shifts entries at higher
         * indexes, which were already visited, so no entry is skipped.
         */
        class CEntriesPurger implements ITraverser {
            CEntries pEntries;
            int pNbPurgedEntries = 0;

            CEntriesPurger(CEntries aEntries) {
                pEntries = aEntries;
            }

            @Override
            public boolean doWhenTraverse(Object aValue, int aIdx) {
                CPoolEntry wPoolEntry = (CPoolEntry) aValue;
                // The nested remove takes the Vector lock that the traversal already holds on this
                // thread, which Java monitors allow.
                if (wPoolEntry.isOnError()) {
                    wPoolEntry.dispose();
                    pEntries.remove(wPoolEntry);
                    pNbPurgedEntries++;
                }
                return false;
            }

            public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
                return doWhenTraverse(aValue, aIdx);
            }

            int getNbPurgedEntries() {
                return pNbPurgedEntries;
            }
        }
    }
}
