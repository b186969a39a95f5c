/*
 * Mirrors the servlet container's session lifecycle into the process-wide CTsvcSessionsMap. On
 * creation it looks up the HTTP session id, adds an entry only when none is present, and writes a
 * log line. On destruction it removes the entry and logs either its description or the bare id
 * when there was none. Tracing goes through a tracer that is resolved lazily. Each trace buffer is
 * taken with popTraceBuffer and handed back with pushTraceBuffer once the line has been traced.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 
 * Listener called by Application server when a web application session is created and destroyed 
 * 
 */
public class CWebAppSessionListener implements HttpSessionListener {

    static final String LIB_ALREADY_EXISTS = "TsvcSessionAlreadyExists";
    static final String LIB_EXISTS = "TsvcSessionExists";
    static final String LIB_ID = "Id";
    static final String LIB_ISNEW = "isNew";
    static final String LIB_METHOD_SESSION_CREATED = "sessionCreated";
    static final String LIB_METHOD_SESSION_DESTROYED = "sessionDestroyed";
    static final String SESSION_DESTROYED = "Session destroyed.";
    
    /**
     * Stays null until the first getTracer call. It may then hold the null tracer, which hasTracer
     * treats as absent so that the lookup is retried.
     */
    ITracer pTracer = null;

    public CWebAppSessionListener() {
        super();
    }

    // Construct the tracer once and after can call getTracer.
    private ITracer getTracer() {
        // Because a CTracerNull counts as "no tracer", every call queries the trace service again
        // until it exists. Events that arrive before the trace service is registered therefore go
        // to the null tracer, and later events go to the real one.
        if (!hasTracer()) {
            initTracer();
        }
        return pTracer;
    }

    private boolean hasTracer() {
        return pTracer != null && !(pTracer instanceof CTracerNull);
    }
    
    private void initTracer() {
        if (CTsvcTraceSvc.getTsvcTraceSvc() != null) {
            pTracer = CTsvcTraceSvc.getTsvcTraceSvc().getTracer();
        } else {
            // Without a registered trace service the shared null tracer is used, so the callers
            // below never need a null check.
            pTracer = CTracerNull.getInstance();
        }
    }
    
    private void logCreate(CTsvcSession aTsvcSession) {
        StringBuilder wSB = new StringBuilder();
        CStringFacilities.addInStringDescr(wSB, "NEW SESSION idx", aTsvcSession.getIdx());
        // The section sign separates the index header from the session description within one log
        // line.
        wSB.append('\u00a7');
        wSB.append(aTsvcSession.toStringDescr());
        CTsvcLogSvc.getFormatedLog().logLine(aTsvcSession, wSB.toString());
    }
    
    private void logDestroy(String aSessionId, boolean aExist, CTsvcSession aTsvcSession) {
        StringBuilder wSB = new StringBuilder();
        wSB.append("TIMEOUT SESSION DESTROYED");
        wSB.append('\u00a7');
        // With no entry there is no session to describe, so the line records exists=false and the
        // raw session id instead.
        if (aExist) {
            wSB.append(aTsvcSession.toStringDescr());
        } else {
            CStringFacilities.addInStringDescr(wSB, CWebAppSessionListener.LIB_EXISTS, aExist);
            CStringFacilities.addInStringDescr(wSB, CWebAppSessionListener.LIB_ID, aSessionId);
        }
        // This listener is passed as the log source because aTsvcSession is null whenever aExist
        // is false.
        CTsvcLogSvc.getFormatedLog().logLine(this, wSB.toString());
    }
        
    public void sessionCreated(HttpSessionEvent e) {
        HttpSession wHttpSession = e.getSession();
        // isNew and the already-exists flag are only traced; neither one changes what happens
        // below.
        boolean wIsNew = wHttpSession.isNew();
        String wSessionId = wHttpSession.getId();
        CTsvcSession wTsvcSession = CTsvcSessionsMap.getTsvcSession(wSessionId);
        boolean wAlreadyExist = wTsvcSession != null;
        if (getTracer().traceLevelFilter(1)) {
            CTraceBuffer wTB = getTracer().popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SESSION_CREATED);
            wTB.appendDescr(LIB_ISNEW, wIsNew);
            wTB.appendDescr(LIB_ID, wSessionId);
            wTB.appendDescr(LIB_ALREADY_EXISTS, wAlreadyExist);
            getTracer().trace(this, 1, wTB);
            getTracer().pushTraceBuffer(wTB);
        }
        // If the id is already in the map, the existing entry is kept and logged, so a repeated
        // creation event for the same id never replaces it.
        if (!wAlreadyExist) {
            wTsvcSession = CTsvcSessionsMap.newTsvcSession(getTracer(), wSessionId, wHttpSession);
        }
        logCreate(wTsvcSession);
    }

    public void sessionDestroyed(HttpSessionEvent e) {
        HttpSession wSession = e.getSession();
        String wSessionId = wSession.getId();
        try {
            // A null result means the map had no entry for this id, for example one that was
            // already removed or never created.
            CTsvcSession wTsvcSession = CTsvcSessionsMap.removeTsvcSession(wSessionId);
            boolean wExist = wTsvcSession != null;
            logDestroy(wSessionId, wExist, wTsvcSession);
            if (getTracer().traceLevelFilter(1)) {
                CTraceBuffer wTB = getTracer().popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_SESSION_DESTROYED);
                if (wExist) {
                    wTB.append(wTsvcSession.toStringDescr());
                } else{
                    wTB.appendDescr(LIB_EXISTS, wExist);
                    wTB.appendDescr(LIB_ID, wSessionId);
                }
                getTracer().trace(this, 1, wTB);
                getTracer().pushTraceBuffer(wTB);
            }
        } catch (Exception wException) {
            getTracer().trace(this, CWebAppSessionListener.LIB_METHOD_SESSION_DESTROYED, wException);
        }
        // This closing line is written whether or not the removal above failed.
        if (getTracer().traceLevelFilter(1)) {
            CTraceBuffer wTB = getTracer().popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SESSION_DESTROYED);
            wTB.appendDescr(LIB_ID, wSessionId);
            wTB.append(' ');
            wTB.append(SESSION_DESTROYED);
            getTracer().trace(this, 1, wTB);
            getTracer().pushTraceBuffer(wTB);
        }
    }
}
