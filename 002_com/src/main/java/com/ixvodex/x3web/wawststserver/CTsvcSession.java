/*
 * Per-client state kept by CTsvcSessionsMap: an id, a sequence index, a free-text info string, the
 * client's remote address, a first-use flag, and the header and tester page contexts (object list,
 * object form, subprogram). The info string starts with HttpSession timings at construction and
 * grows as request details are appended. The remote address is set only from a request, and the
 * map uses it to match sessions. isNew reports true once and then false.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.wawststserver.main.CTsvcHeaderCtx;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CTsvcSession implements IDescriber {

    /** SESSION_KEY = "CTsvcSession" */
    static final String SESSION_KEY = "CTsvcSession";
    /** LIB_ID = "Id" */
    static final String LIB_ID = "Id";
    /** LIB_IDX = "Idx" */
    static final String LIB_IDX = "Idx";
    /** LIB_INFOS = "Infos" */
    static final String LIB_INFOS = "Infos";

    /**
     * Builds the session and, at trace level 1, traces its description using a borrowed trace
     * buffer.
     */
    static CTsvcSession newSession(ITracer aTracer, String aId, int aIdx, HttpSession aHttpSession) {
        CTsvcSession wTsvcSession = new CTsvcSession(aTracer, aId, aIdx, aHttpSession);
        if (aTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendMethodName("newSession");
            wTB.append(wTsvcSession.toStringDescr());
            aTracer.trace(wTsvcSession, 1, wTB);
            // The buffer is pushed back after use so the tracer can reuse it.
            aTracer.pushTraceBuffer(wTB);
        }
        return wTsvcSession;
    }

    private String pId = null;
    /**
     * -1 means no index was assigned; the map always passes one starting at 1.
     */
    private int pIdx = -1;
    private String pInfos = null;
    private String pRemoteAddr = null;
    /**
     * Cleared by the first isNew call.
     */
    private boolean pIsNew = true;
    private ITracer pTracer;
    private CTsvcHeaderCtx pTsvcHeaderCtx = null;
    private CTsvcTesterPageObjectListCtx pTesterPageObjectListCtx = null;
    private CTsvcTesterPageObjectFormCtx pTesterPageObjectFormCtx = null;
    private CTsvcTesterPageSpgmCtx pTesterPageSpgmCtx = null;

    /*
     * Constructeur.
     */
    CTsvcSession(ITracer aTracer, String aId, int aIdx, HttpSession aHttpSession) {
        pTracer = aTracer;
        pId = aId;
        pIdx = aIdx;
        // pInfos is still null here, so the info starts with the session timings only. The remote
        // address stays null, so hasRemoteAddr is false until setInfos(HttpServletRequest) runs.
        setInfos(aHttpSession);
    }

    /*
     * add the contents of this object in the StringBuilder.
     * 
     * @param aSB the StringBuilder to fill.
     * 
     * @return the StringBuilder given.
     * 
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_ID, getId());
        CStringFacilities.addInStringDescr(aSB, LIB_IDX, getIdx());
        CStringFacilities.addInStringDescr(aSB, LIB_INFOS, getInfos());
        return aSB;
    }

    /**
     * Appends the request fields to any existing info rather than replacing it, so each call makes
     * the string longer.
     */
    private String buildInfos(HttpServletRequest aRequest) {
        StringBuilder wSB = new StringBuilder();
        if (hasInfos()) {
            wSB.append(getInfos());
        }
        CStringFacilities.addInStringDescr(wSB, "RemoteUser", aRequest.getRemoteUser());
        CStringFacilities.addInStringDescr(wSB, "RemoteHost", aRequest.getRemoteHost());
        CStringFacilities.addInStringDescr(wSB, "RemoteAddr", aRequest.getRemoteAddr());
        CStringFacilities.addInStringDescr(wSB, "RequestURI", aRequest.getRequestURI());
        return wSB.toString();
    }

    private String buildInfos(HttpSession aHttpSession) {
        StringBuilder wSB = new StringBuilder();
        if (hasInfos()) {
            wSB.append(getInfos());
        }
        CStringFacilities.addInStringDescr(wSB, "CreationTime", aHttpSession.getCreationTime());
        CStringFacilities.addInStringDescr(wSB, "LastAccessedTime", aHttpSession.getLastAccessedTime());
        CStringFacilities.addInStringDescr(wSB, "MaxInactiveInterval", aHttpSession.getMaxInactiveInterval());
        return wSB.toString();
    }

    String getId() {
        return pId;
    }

    int getIdx() {
        return pIdx;
    }

    String getInfos() {
        return pInfos;
    }

    /*
     * ________________________________________________________________________
     * implementation of IDescriber.
     */
    public int getLengthOfDescr() {
        // Used only as the initial StringBuilder capacity in toStringDescr; longer descriptions
        // still fit.
        return 128;
    }

    CTsvcHeaderCtx getTsvcHeaderCtx() {
        return pTsvcHeaderCtx;
    }

    CTsvcTesterPageObjectListCtx getTesterPageObjectListCtx() {
        return pTesterPageObjectListCtx;
    }

    CTsvcTesterPageObjectFormCtx getTesterPageObjectFormCtx() {
        return pTesterPageObjectFormCtx;
    }

    CTsvcTesterPageSpgmCtx getTesterPageSpgmCtx() {
        return pTesterPageSpgmCtx;
    }

    boolean hasInfos() {
        return (pInfos != null);
    }

    boolean hasTsvcHeaderCtx() {
        return (pTsvcHeaderCtx != null);
    }

    boolean hasTsvcPageListCtx() {
        return (pTesterPageObjectListCtx != null);
    }

    boolean hasTsvcPageObjectCtx() {
        return (pTesterPageObjectFormCtx != null);
    }

    boolean hasTsvcPageSpgmCtx() {
        return (pTesterPageSpgmCtx != null);
    }

    /**
     * Read-and-clear: the first call returns true and every later call returns false, so calling
     * it just to inspect the flag uses it up.
     */
    boolean isNew() {
        boolean wIsNew = pIsNew;
        pIsNew = false;
        return wIsNew;
    }

    void setInfos(HttpServletRequest aRequest) {
        pInfos = buildInfos(aRequest);
        // This is the only place the remote address is taken from a request; findSessionWtihAddr
        // in the map matches on it.
        setRemoteAddr(aRequest.getRemoteAddr());
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setInfos");
            wTB.appendDescr("Infos", new String[] { pInfos });
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

    }

    void setRemoteAddr(String aRemoteAddr) {
        pRemoteAddr = aRemoteAddr;
    }

    String getRemoteAddr() {
        return pRemoteAddr;
    }

    boolean hasRemoteAddr(String aRemoteAddr) {
        // A null stored address never matches, and a null argument never matches either, since
        // equals(null) is false.
        return ((pRemoteAddr != null) && pRemoteAddr.equals(aRemoteAddr));
    }

    void setInfos(HttpSession aHttpSession) {
        pInfos = buildInfos(aHttpSession);
    }

    /**
     * Replaces the info wholesale, with no appending.
     */
    void setInfos(String aInfos) {
        pInfos = aInfos;
    }

    void setTsvcHeaderCtx(CTsvcHeaderCtx aTsvcHeaderCtx) {
        pTsvcHeaderCtx = aTsvcHeaderCtx;
    }

    void setTesterPageObjectListCtx(CTsvcTesterPageObjectListCtx aTsvcPageListCtx) {
        pTesterPageObjectListCtx = aTsvcPageListCtx;
    }

    void setTesterPageObjectFormCtx(CTsvcTesterPageObjectFormCtx aTsvcPageObjectCtx) {
        pTesterPageObjectFormCtx = aTsvcPageObjectCtx;
    }

    void setTesterPageSpgmCtx(CTsvcTesterPageSpgmCtx aTsvcPageSpgmCtx) {
        pTesterPageSpgmCtx = aTsvcPageSpgmCtx;
    }

    /*
     * implementation of IDescriber.
     * ________________________________________________________________________
     */
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
