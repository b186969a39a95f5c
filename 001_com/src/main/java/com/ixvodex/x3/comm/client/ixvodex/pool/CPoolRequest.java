/*
 * Sends one call through a connection pool and waits for its reply, retrying when a retry
 * controller asks for it. The request holds the user, password, language and email it needs. Once
 * a pool entry is attached with setEntry, mustChangeContextOfEntry compares those values with the
 * entry's current ones, and "*" means any value is accepted. buildAckCall and getAckCalls package
 * a copy of the action arguments for sending. waitReplyFrom hands the request to a distributor or
 * straight to an entry, blocks on the inherited waiter, and records every try. The final reply is
 * then stamped with the request-side flags and counters.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CWaiter;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public abstract class CPoolRequest extends CWaiter implements IDescriber, ITraceDescriber {
    /**
     * A "*" user, password or language makes the matching hasAll... test true, so that attribute
     * never forces a context change on the entry; email reuses CTX_ALL_USER for the same purpose.
     */
    static final String CTX_ALL_LANG = "*";

    static final String CTX_ALL_PASS = "*";

    static final String CTX_ALL_USER = "*";

    static final String CTX_EMPTY_PASS = "";

    static final String EMPTY = "";

    static final boolean FLUSH_ADX = true;

    /**
     * Labels used by addDescrInSB and addDescrInTB to name each described field.
     */
    static final String LABEL_ID = "Id";

    static final String LABEL_LANG = "lang";

    static final String LABEL_LOCAL = "local";

    static final String LABEL_NBAR = "nbArgs";

    static final String LABEL_PASS = "hasPass";

    static final String LABEL_SPGM = "spgmId";

    static final String LABEL_USER = "userId";

    /**
     * Labels and method names written into level 9 trace buffers; they do not change behaviour.
     */
    static final String LIB_CURRENT = "current";

    static final String LIB_KINDWAIT = "waitFrom";

    static final String LIB_METHOD_BUILDACKCALLS = "buildAckCall";

    static final String LIB_METHOD_CLEANARGS = "cleanIxvodexArgs";

    static final String LIB_METHOD_SETSTATUS = "setServerStatus";

    static final String LIB_METHOD_TESTCONTEXT = "mustChangeContextOfEntry";

    static final String LIB_METHOD_TESTLANGUAGE = "testLanguage";

    static final String LIB_METHOD_TESTPASSWORD = "testPassword";

    static final String LIB_METHOD_TESTUSERID = "testUserId";

    static final String LIB_METHOD_WAITREPLYFROM = "waitReplyFrom";

    static final String LIB_MUSTCHANGE = "MustChange";

    static final String LIB_REQUEST = "request";

    static final String LIB_RETRYERR = "retryErr";

    static final String LIB_STATUS = "Status";

    static final String LIB_TIACD = "isTypeInAckCalldefs";

    static String NO_ID = "-";

    /**
     * Program identifiers in "A:B" form; addLogInfosInSB writes their ':' as ';' in log lines.
     */
    static final String SPGMID_CHANGECTX = "CHGUSR:CHGLOGINWS";

    public static final String SPGMID_CHANGECTXSD = "CHGUSR:CHGLOGINSD";

    static final String SPGMID_FLUSHADX = "AFLUSHADX:FLUSHADX";

    static final String SPGMID_GETENTRY = "DUMMY:GETENTRY";

    static final String SPGMID_RECUPHDAT = "AWEB:RECUPHDAT";

    /**
     * Splits a request id into its root and a sub-request counter, e.g. "R12,3" has root "R12".
     */
    private static final char SUB_ID_SEPARATOR = ',';

    /**
     * An empty or "*" user id counts as anonymous; null does not, because equals is called on the
     * literal.
     */
    private static boolean isUserAnonymous(final String aUserId) {
        return "".equals(aUserId) || "*".equals(aUserId);
    }

    /**
     * Returns the simple class name of whichever source is waited on for the trace line,
     * preferring the distributor, then the entry, else "???".
     */
    private static String kindOfWaitToString(final CPoolThreadDistributor aDistributor, final CPoolEntry aEntry) {
        if (aDistributor != null) {
            return CStringFacilities.getClasseName(aDistributor.getClass());
        }
        if (aEntry != null) {
            return CStringFacilities.getClasseName(aEntry.getClass());
        }
        return "???";
    }

    /**
     * May be null, in which case getNbIxvodexActionArgs reports -1; getIxvodexActionArgs hands out
     * copies, so this list itself is not exposed.
     */
    private final ArrayList<Object> pIxvodexActionArgs;

    boolean pAnonymousRequest;

    private CPoolRequestTryController pControlTry = null;

    int pDebugFlag = 0;

    String pEmail = EMPTY;

    IPoolEntriesLogger pEntriesLogger;

    private CPoolEntry pEntry = null;

    CPoolObjectBase pFather;

    boolean pFlushAdx = false;

    String pLanguage;

    private CPoolRequestTries pListTry = null;

    boolean pMustChangeEmail = false;

    boolean pMustChangeLanguage = false;

    boolean pMustChangePassword = false;

    boolean pMustChangeUserId = false;

    /**
     * Counts distribution passes via addOneDistributionCycle; the value goes into the log line and
     * the final reply.
     */
    int pNbDistributionCycle = 0;

    /**
     * Index of the pool entry serving this request, set from outside; logged and copied into the
     * final reply.
     */
    int pPoolEntryIdx;

    /**
     * Not final: updateRequestIdTry rewrites it with a "-n" suffix on each retry.
     */
    private String pRequestId;

    String pSpgmId;

    /**
     * Starts at 0 and is pre-incremented, so the first sub id ends in ",1".
     */
    private int pSubRequestId = 0;

    CTraceTimer pTraceTimer;

    /**
     * Defaults to true until setEntry copies the pool client's setting; it decides whether
     * buildOneParamDef writes a fourth short.
     */
    boolean pTypeInAckCalldefs = true;

    String pUserId;

    String pUserPass;

    CPoolRequest(
            final CPoolObjectBase aFather,
            final String aRequestId,
            final String aSpgmId,
            final String aUserId,
            final String aUserPass,
            final String aLang,
            final ArrayList<Object> aIxvodexActionArgs) {
        // Anonymity is derived from the user id, so "" or "*" gives an anonymous request.
        this(aFather, isUserAnonymous(aUserId), aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
    }

    CPoolRequest(
            final CPoolObjectBase aFather,
            final String aRequestId,
            final String aSpgmId,
            final ArrayList<Object> aIxvodexActionArgs) {
        // Wildcard user, password and language, so no context change is ever requested; never
        // anonymous.
        this(aFather, false, aRequestId, aSpgmId, CTX_ALL_USER, CTX_ALL_PASS, CTX_ALL_LANG, aIxvodexActionArgs);
    }

    CPoolRequest(
            final CPoolObjectBase aFather,
            final String aRequestId,
            final String aSpgmId,
            final ArrayList<Object> aIxvodexActionArgs,
            final int aDebugFlag) {
        this(aFather, false, aRequestId, aSpgmId, CTX_ALL_USER, CTX_ALL_PASS, CTX_ALL_LANG, aIxvodexActionArgs);
        // Set after delegation because the shared constructor leaves the debug flag at 0.
        pDebugFlag = aDebugFlag;
    }

    CPoolRequest(
            final CPoolObjectBase aFather,
            final boolean aAnonymousRequest,
            final String aRequestId,
            final String aSpgmId,
            final String aUserId,
            final String aUserPass,
            final String aLang,
            final ArrayList<Object> aIxvodexActionArgs) {
        // Tracer comes from the father, and a fresh pool reply becomes the waiter's initial reply.
        super(aFather.getTracer(), CLocker.NO_THREAD, new CIxvodexPoolReply(aFather.getTracer()));
        pTraceTimer = new CTraceTimer();
        // Started here so getLifeDuration measures from construction.
        pTraceTimer.start();
        pFather = aFather;
        pRequestId = aRequestId;
        super.setTimeWaitMax(720000);
        pAnonymousRequest = aAnonymousRequest;
        pSpgmId = aSpgmId;
        setIdentity(aUserId, aUserPass);
        pLanguage = aLang;
        pIxvodexActionArgs = aIxvodexActionArgs;
        pListTry = new CPoolRequestTries();
        // Retry control exists only when the father is a CIxvodexPool; otherwise waitReplyFrom
        // never retries.
        if (pFather instanceof CIxvodexPool) {
            pControlTry = new CPoolRequestTryController(pTracer, ((CIxvodexPool) pFather).getPoolConfig(), pListTry);
        }
    }

    /**
     * Only reports whether a password is present, never its value; the trace version below keeps
     * the same rule.
     */
    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_ID, pRequestId);
        CStringFacilities.addInStringDescr(aSB, LABEL_SPGM, pSpgmId);
        CStringFacilities.addInStringDescr(aSB, LABEL_USER, pUserId);
        CStringFacilities.addInStringDescr(aSB, LABEL_PASS, (pUserPass != null) && (pUserPass.length() > 0));
        CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLanguage);
        CStringFacilities.addInStringDescr(aSB, LABEL_LOCAL, isLocalRequest());
        CStringFacilities.addInStringDescr(aSB, LABEL_NBAR, getNbIxvodexActionArgs());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_ID, pRequestId);
        aTB.appendDescr(LABEL_SPGM, pSpgmId);
        aTB.appendDescr(LABEL_USER, pUserId);
        aTB.appendDescr(LABEL_PASS, (pUserPass != null) && (pUserPass.length() > 0));
        aTB.appendDescr(LABEL_LANG, pLanguage);
        aTB.appendDescr(LABEL_LOCAL, isLocalRequest());
        aTB.appendDescr(LABEL_NBAR, getNbIxvodexActionArgs());
        return aTB;
    }

    /**
     * Field order is id, program, user, language, entry index, cycles; e.g. with '|' it gives
     * "R1|AWEB;RECUPHDAT|U1|FRA|2|1".
     */
    StringBuilder addLogInfosInSB(final StringBuilder aSB, final char aSep) {
        aSB.append(pRequestId);
        aSB.append(aSep);
        aSB.append(pSpgmId.replace(':', ';'));
        aSB.append(aSep);
        aSB.append(pUserId);
        aSB.append(aSep);
        aSB.append(pLanguage);
        aSB.append(aSep);
        aSB.append(getPoolEntryIdx());
        aSB.append(aSep);
        aSB.append(pNbDistributionCycle);
        return aSB;
    }

    void addOneDistributionCycle() {
        pNbDistributionCycle++;
    }

    protected void breakWaitingReply(final CIxvodexPoolReply aReply) {
        super.breakWaitingReply(aReply);
    }

    /**
     * Built from a copy of the arguments, so the call cannot alter this request's list.
     */
    CPoolAckCall buildAckCall() {
        final CPoolAckCall wPoolAckCall = new CPoolAckCall(getFather(), this, getIxvodexActionArgs());
        if (pTracer.traceLevelFilter(9)) {
            traceBuildAckCall(wPoolAckCall);
        }
        return wPoolAckCall;
    }

    /**
     * Both builders produce a CCommException with code 18 whose text comes from the pool
     * resources, filled with the program id and numbers.
     */
    CCommException buildInvalidReturnCodeException(final String aSpgmId, final String aReturnCode) {
        final String wMess = getPoolResources().getMessage(
                "error.pool.spgm.result.code",
                new Object[] { aSpgmId, String.valueOf(aReturnCode) });
        return new CCommException(18, wMess);
    }

    CCommException buildNoResultException(final String aSpgmId, final int aReturnCode, final int aNbParams) {
        final String wMess = getPoolResources().getMessage(
                "error.pool.spgm.no.result",
                new Object[] { aSpgmId, String.valueOf(aReturnCode), String.valueOf(aNbParams) });
        return new CCommException(18, wMess);
    }

    /**
     * Appends three shorts, plus a fourth holding 256 + type when types are included; e.g. type 3
     * becomes 259.
     */
    void buildOneParamDef(
            final ArrayList<Short> aCallParamsDefs,
            final short aDim,
            final short aNbVal,
            final short aSize,
            final int aType) {
        aCallParamsDefs.add(new Short(aDim));
        aCallParamsDefs.add(new Short(aNbVal));
        aCallParamsDefs.add(new Short(aSize));
        if (isTypeInAckCalldefs()) {
            aCallParamsDefs.add(new Short(new Integer(256 + aType).shortValue()));
        }
    }

    /**
     * Only strings carrying the crypted prefix are decrypted; any other string is returned
     * unchanged.
     */
    private String decryptPass(final String aPassword) {
        try {
            if (CCrypton.isCryptedPrefixedString(aPassword)) {
                return CCrypton.X3DecryptPrefixedString(aPassword);
            } else {
                return aPassword;
            }
        } catch (final Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Wraps the single ack call of this request in a new list.
     */
    CPoolAckCalls getAckCalls() {
        final CPoolAckCalls wPoolAckCalls = new CPoolAckCalls(pFather);
        wPoolAckCalls.addLILO(buildAckCall());
        return wPoolAckCalls;
    }

    /**
     * Returns a new list each call, so callers may modify it freely.
     */
    ArrayList<Object> getIxvodexActionArgs() {
        final ArrayList<Object> wList = new ArrayList<Object>();
        wList.addAll(pIxvodexActionArgs);
        return wList;
    }

    CPoolRequestTryController getControlTry() {
        return pControlTry;
    }

    String getEmail() {
        return pEmail;
    }

    CPoolEntry getEntry() {
        return pEntry;
    }

    CPoolObjectBase getFather() {
        return pFather;
    }

    String getId() {
        return pRequestId;
    }

    String getLanguage() {
        return pLanguage;
    }

    @Override
    public int getLengthOfDescr() {
        return 128;
    }

    /**
     * Stops the timer on every call, so the duration runs from construction to the latest call.
     */
    double getLifeDuration() {
        pTraceTimer.stop();
        return pTraceTimer.getDuration();
    }

    private IPoolEntriesLogger getLogger() {
        return pEntriesLogger;
    }

    String getLogInfos(final char aSep) {
        return addLogInfosInSB(new StringBuilder(), aSep).toString();
    }

    /**
     * -1 separates "no argument list" from an empty list, which gives 0.
     */
    int getNbIxvodexActionArgs() {
        return hasIxvodexActionArgs()
                ? pIxvodexActionArgs.size()
                : -1;
    }

    int getNbDistributionCycle() {
        return pNbDistributionCycle;
    }

    private int getNextSubRequestId() {
        pSubRequestId++;
        return pSubRequestId;
    }

    int getPoolEntryIdx() {
        return pPoolEntryIdx;
    }

    /**
     * The waiter's current reply; waitReplyFrom replaces it with a fresh object before each retry.
     */
    public CIxvodexPoolReply getPoolReply() {
        return (CIxvodexPoolReply) getReply();
    }

    /**
     * Copies the request-side state (stack row, entry index, change flags, flush flag, cycles)
     * into the reply before it is returned.
     */
    private CIxvodexPoolReply getPoolReplyComplete(final int aRowInDistribStack) {
        final CIxvodexPoolReply wPoolReply = getPoolReply();
        wPoolReply.setRowInDistribStack(aRowInDistribStack);
        wPoolReply.setPoolEntryIdx(getPoolEntryIdx());
        wPoolReply.setMustChangeUserId(mustChangeUserId());
        wPoolReply.setMustChangeLanguage(mustChangeLanguage());
        wPoolReply.setMustChangeEmail(mustChangeEmail());
        wPoolReply.setFlushAdx(isFlushAdx());
        wPoolReply.setNbDistributionCycle(getNbDistributionCycle());
        return wPoolReply;
    }

    CPoolResources getPoolResources() {
        return pFather.getPoolResources();
    }

    /**
     * Text before the first ','; e.g. "R12,3" gives "R12", and "R12" is returned whole.
     */
    private String getRootId() {
        final int wPos = pRequestId.indexOf(SUB_ID_SEPARATOR);
        return (wPos == -1)
                ? pRequestId
                : pRequestId.substring(0, wPos);
    }

    String getSpgmId() {
        return pSpgmId;
    }

    /**
     * Each call advances the counter; for "R12" the calls give "R12,1", then "R12,2".
     */
    String getSubId() {
        final StringBuffer wSB = new StringBuffer();
        wSB.append(getRootId());
        wSB.append(SUB_ID_SEPARATOR);
        wSB.append(getNextSubRequestId());
        return wSB.toString();
    }

    ITracer getTracer() {
        return pTracer;
    }

    String getUserId() {
        return pUserId;
    }

    String getUserPass() {
        return pUserPass;
    }

    boolean hasIxvodexActionArgs() {
        return pIxvodexActionArgs != null;
    }

    boolean hasAllEmail() {
        return CTX_ALL_USER.equals(pEmail);
    }

    boolean hasAllLanguage() {
        return CTX_ALL_LANG.equals(pLanguage);
    }

    boolean hasAllPassword() {
        return CTX_ALL_PASS.equals(pUserPass);
    }

    boolean hasAllUser() {
        return CTX_ALL_USER.equals(pUserId);
    }

    boolean hasControlTry() {
        return pControlTry != null;
    }

    private boolean hasLogger() {
        return pEntriesLogger != null;
    }

    boolean hasUserId() {
        return (pUserId != null) && (pUserId.length() > 0);
    }

    boolean isAnonymousResquest() {
        return pAnonymousRequest;
    }

    boolean isFlushAdx() {
        return pFlushAdx;
    }

    /**
     * Base requests are never local; a subclass may return true.
     */
    boolean isLocalRequest() {
        return false;
    }

    boolean isTypeInAckCalldefs() {
        return pTypeInAckCalldefs;
    }

    /**
     * Needs an attached entry. When the entry has an email, the current id is "user;email", e.g.
     * "U1;E1", which must equal pUserId exactly; a null current user gives false.
     */
    private boolean isUserIdCurrent() {
        String wCurrentUserId = null;
        if (getEntry().getEmail() == null || getEntry().getEmail().length() == 0) wCurrentUserId = getEntry().getCurrentUserId();
        else
            wCurrentUserId = getEntry().getCurrentUserId() + ";" + getEntry().getEmail();

        return (wCurrentUserId != null) && wCurrentUserId.equals(pUserId);
    }

    /**
     * Writes only when a logger is set and accepts info; newlines in the try text become ';' so
     * the record stays on one line.
     */
    private void logExecErr(final CPoolRequestTry aPoolRequestTry, final CPoolRequestTryController aPoolController) {
        if (hasLogger() && getLogger().isInfoLoggable()) {
            final StringBuilder wSB = new StringBuilder();
            wSB.append(getId());
            wSB.append(';');
            wSB.append(aPoolRequestTry.toString().replace('\n', ';'));
            wSB.append(';');
            wSB.append(aPoolRequestTry.getWhy());
            wSB.append(';');
            wSB.append(aPoolController.getCurrentMaxRetry());
            wSB.append(';');
            getLogger().logRequestInfo(this, "retry", wSB.toString());
        }
    }

    @Deprecated
    boolean mustChangeContext() {
        return mustChangeUserId() || mustChangeLanguage() || mustChangeEmail();
    }

    /**
     * Uses non-short-circuit '|' so all four tests run and every flag is refreshed; with '||' the
     * later flags would keep stale values once an earlier one was true.
     */
    boolean mustChangeContextOfEntry() {
        final boolean wMustChange = setMustChangeUserId(testUserId())
                | setMustChangePassword(testPassword())
                | setMustChangeLanguage(testLanguage())
                | setMustChangeEmail(testEmail());
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_TESTCONTEXT);
            wTB.appendDescr(LIB_MUSTCHANGE, wMustChange);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wMustChange;
    }

    boolean mustChangeEmail() {
        return pMustChangeEmail;
    }

    boolean mustChangeLanguage() {
        return pMustChangeLanguage;
    }

    boolean mustChangePassword() {
        return pMustChangePassword;
    }

    boolean mustChangeUserId() {
        return pMustChangeUserId;
    }

    /**
     * Traces the new entry before storing it, then takes the pool client's type-in-defs setting
     * and tells the retry controller how many entries the pool may hold.
     */
    void setEntry(final CPoolEntry aEntry) {
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setEntry");
            aEntry.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        pEntry = aEntry;
        setTypeInAckCalldefs(aEntry.getPoolClient().isTypeInAckCallDefs());
        if (hasControlTry()) {
            getControlTry().setMaxPoolEntry(pEntry.getEntries().getEntriesDef().getMaxNbEntries());
        }
    }

    /**
     * Always sets the flag to true.
     */
    boolean setFlushAdx() {
        return setFlushAdx(true);
    }

    boolean setFlushAdx(final boolean aFlushAdx) {
        pFlushAdx = aFlushAdx;
        return pFlushAdx;
    }

    void setIdentity(final String aUserId, final String aUserWord) {
        pUserId = aUserId;
        pUserPass = aUserWord;
    }

    void setLogger(final IPoolEntriesLogger iPoolEntriesLogger) {
        pEntriesLogger = iPoolEntriesLogger;
    }

    boolean setMustChangeEmail(final boolean aMustChange) {
        pMustChangeEmail = aMustChange;
        return pMustChangeEmail;
    }

    boolean setMustChangeLanguage(final boolean aMustChange) {
        pMustChangeLanguage = aMustChange;
        return pMustChangeLanguage;
    }

    boolean setMustChangePassword(final boolean aMustChange) {
        pMustChangePassword = aMustChange;
        return pMustChangePassword;
    }

    boolean setMustChangeUserId(final boolean aMustChange) {
        pMustChangeUserId = aMustChange;
        return pMustChangeUserId;
    }

    void setPoolEntryIdx(final int aPoolEntryIdx) {
        pPoolEntryIdx = aPoolEntryIdx;
    }

    public void setSpgmId(final String aSpgmId) {
        pSpgmId = aSpgmId;
    }

    void setTypeInAckCalldefs(final boolean aTypeInAckCalldefs) {
        pTypeInAckCalldefs = aTypeInAckCalldefs;
    }

    private boolean testEmail() {
        // Case-insensitive comparison with the entry's current email; a "*" email never asks for a
        // change.
        final boolean wMustChangeLanguage = !pEmail.equalsIgnoreCase(getEntry().getCurrentEmail()) && !hasAllEmail();
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_TESTLANGUAGE);
            wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeLanguage);
            wTB.appendDescr(LIB_REQUEST, pLanguage);
            wTB.appendDescr(LIB_CURRENT, getEntry().getCurrentLanguage());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wMustChangeLanguage;
    }

    private boolean testLanguage() {
        // Case-insensitive, so "fra" against "FRA" asks for no change; "*" never does.
        final boolean wMustChangeLanguage = !pLanguage.equalsIgnoreCase(getEntry().getCurrentLanguage()) && !hasAllLanguage();
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_TESTLANGUAGE);
            wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeLanguage);
            wTB.appendDescr(LIB_REQUEST, pLanguage);
            wTB.appendDescr(LIB_CURRENT, getEntry().getCurrentLanguage());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wMustChangeLanguage;
    }

    private boolean testPassword() {
        // The request password is decrypted before being compared with the entry's current
        // password. The trace shows only whether each side is crypted, and only when the entry is
        // connected to SUPERV.
        final String wDecrypedPass = decryptPass(pUserPass);
        final boolean wMustChange = !wDecrypedPass.equals(getEntry().getCurrentPassword()) && !hasAllPassword();
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_TESTPASSWORD);
            wTB.appendDescr(LIB_MUSTCHANGE, wMustChange);
            if (getEntry().isConnectToSUPERV()) {
                wTB.appendDescr(
                        LIB_REQUEST,
                        (CCrypton.isCryptedPrefixedString(pUserPass)) ? "crypted" : "notcrypted");
                wTB.appendDescr(
                        LIB_CURRENT,
                        (getEntry().isCurrentPasswordCrypted()) ? "crypted" : "notcrypted");
                wTB.append(" Trace only on SUPERV.");
            }
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wMustChange;
    }

    private boolean testUserId() {
        // Change is needed when the entry's current user differs and the request is not "*".
        // Unlike the other tests, this trace is gated by debug mode rather than level 9.
        final boolean wMustChangeUserId = !isUserIdCurrent() && !hasAllUser();
        if (pTracer.isTraceDebugOn()) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_TESTUSERID);
            wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeUserId);
            wTB.appendDescr(LIB_REQUEST, pUserId);
            wTB.appendDescr(LIB_CURRENT, getEntry().getCurrentUserId());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wMustChangeUserId;
    }

    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    /**
     * Checks the level again, so it is safe to call without checking first.
     */
    void traceBuildAckCall(final CPoolAckCall aPoolAckCall) {
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_BUILDACKCALLS);
            wTB.appendDescr(LIB_TIACD, isTypeInAckCalldefs());
            aPoolAckCall.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Performs no level check, so callers must gate it, as validReply does with debug mode.
     */
    void traceValidReply(final String aMethod, final StringBuilder aInfos) {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(aMethod);
        wTB.append(aInfos);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Numbers retries from the try count: after one try "R12" becomes "R12-1", and after two
     * "R12-1" becomes "R12-2". An id with no '-' stays unchanged once the count is above 1.
     */
    private void updateRequestIdTry() {
        int wSize = 0;
        if (pListTry != null) wSize = pListTry.getListTry().size();
        if (wSize == 1) {
            pRequestId = pRequestId + "-1";
        } else if (wSize > 1) {
            int wPos = pRequestId.lastIndexOf('-');
            if (wPos > -1) {
                pRequestId = pRequestId.substring(0, wPos) + '-' + wSize;
            }
        }
    }

    /**
     * Returns 1 when the reply is ok; otherwise it throws code 18 carrying the reply's throwable
     * and message.
     */
    int validReply() throws CCommException {
        final boolean wPoolReplyIsOk = getPoolReply().isOk();
        if (pTracer.isTraceDebugOn()) {
            final StringBuilder wSB = new StringBuilder();
            CStringFacilities.addInStringDescr(wSB, "PoolReplyIsOk", wPoolReplyIsOk);
            traceValidReply("validReply_Request", wSB);
        }
        if (!wPoolReplyIsOk) {
            throw new CCommException(18, getPoolReply().getThrowable(), getPoolReply().getMessage());
        }
        return 1;
    }

    CIxvodexPoolReply waitReplyFrom(final CPoolThreadDistributor aDistributor) throws CCommException {
        return waitReplyFrom(aDistributor, null);
    }

    /**
     * One of aDistributor and aEntry must be non-null. The loop repeats the send-and-wait cycle
     * until the controller stops asking for retries.
     */
    CIxvodexPoolReply waitReplyFrom(final CPoolThreadDistributor aDistributor, final CPoolEntry aEntry) throws CCommException {
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
            wTB.appendDescr(LIB_KINDWAIT, kindOfWaitToString(aDistributor, aEntry));
            if (aDistributor != null) {
                aDistributor.addDescrInTB(wTB);
            }
            if (aEntry != null) {
                aEntry.addDescrInTB(wTB);
            }
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        int wRowInDistribStack = 0;
        CPoolRequestTry wTry = null;
        boolean retry = false;
        do {
            // Called at the start of every pass, before the request is handed off for that try.
            prepareWaiting();
            if (aDistributor != null) {
                // Only the distributor path yields a stack row; with a direct entry the row stays
                // 0 in the final reply.
                wRowInDistribStack = aDistributor.addRequest(this);
            } else {
                aEntry.launchRequest(0, this);
            }

            wTry = new CPoolRequestTry();
            try {
                wTry.getTraceTimer().start();
                waitReply();
            } catch (final CException e) {
                // An interrupted or failed wait is wrapped with code 10 and ends the loop without
                // a retry.
                throw new CCommException(10, e);
            }

            wTry.getTraceTimer().stop();
            // pEntry must be set by the time the wait returns, since its hash code is recorded for
            // the try.
            wTry.setEntryHashCode(pEntry.hashCode());
            wTry.setReply(getReply());
            if (hasControlTry()) {
                getControlTry().updateState(wTry);
            }
            pListTry.addTry(wTry);
            // Without a controller the first try is final; otherwise the controller decides from
            // the state it just updated.
            retry = hasControlTry() ? getControlTry().isRetry() : false;
            if (retry) {
                // A retry gets a blank reply that keeps the previous order id, so the next pass
                // does not see the failed result.
                final CIxvodexPoolReply wReplyDefault = new CIxvodexPoolReply(pFather.getTracer());
                setReply(wReplyDefault);
                getReply().setOrderId(wTry.getReply().getOrderId());
                updateRequestIdTry(); // add "-x" to requestId where x as current try count
                logExecErr(wTry, getControlTry());
            }
            if (pTracer.traceLevelFilter(9)) {
                final CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
                wTB.appendDescr(LIB_RETRYERR, wTry.toString());
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        } while (retry);

        // After the loop the full try list is traced, then the reply is completed with the last
        // stack row.
        if (pTracer.traceLevelFilter(9)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
            wTB.appendDescr(LIB_RETRYERR, pListTry.toString());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return getPoolReplyComplete(wRowInDistribStack);
    }
}
