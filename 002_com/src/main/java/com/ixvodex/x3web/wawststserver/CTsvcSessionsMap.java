/*
 * Keeps a process-wide table of CTsvcSession objects keyed by a string id. The static methods
 * reach it through the instance that the constructor stores, so newTsvcSessionsMap must run first.
 * Until then getTsvcSessionsMap returns null and those methods throw NullPointerException.
 * retrieveTsvcSession looks up or creates a session, gives new sessions a number from a shared
 * counter, and copies request data into sessions that report isNew. Sessions can also be found by
 * remote address, and the map describes itself by its current size.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CTsvcSessionsMap implements IDescriber {

    /**
     * Label written before the session count in the description built by addDescrInSB.
     */
    static final String LIB_SIZE = "Size";

    private static CTsvcSessionsMap sTsvcSessionsMap;

    private static int getSessionIdx() {
        return getTsvcSessionsMap().getNextSessionIdx();
    }

    private static Hashtable<String, CTsvcSession> getSessionsMap() {
        return getTsvcSessionsMap().pSessionsMap;
    }
    
    private static ITracer getTracer() {
        return getTsvcSessionsMap().pTracer;
    }

    static CTsvcSession getTsvcSession(String aId) {
        return getSessionsMap().get(aId);
    }

    private static CTsvcSessionsMap getTsvcSessionsMap() {
        return sTsvcSessionsMap;
    }

    static CTsvcSession getTsvcSessionWtihAddr(String aRemoteAddr) {
        return getTsvcSessionsMap().findSessionWtihAddr(aRemoteAddr);
    }

    static boolean hasTsvcSession(String aId) {
        return getSessionsMap().containsKey(aId);
    }

    static CTsvcSession newTsvcSession(ITracer aTracer, String aId, HttpSession aHttpSession) {
        // The index is drawn before the put, so each created session gets the next counter value
        // even if its id is already in the map.
        CTsvcSession wTsvcSession = CTsvcSession.newSession(aTracer, aId, getSessionIdx(), aHttpSession);
        getSessionsMap().put(aId, wTsvcSession);
        return wTsvcSession;
    }
    
    static CTsvcSessionsMap newTsvcSessionsMap(ITracer aTracer) {
        return new CTsvcSessionsMap(aTracer);
    }

    static CTsvcSession removeTsvcSession(String aId) {
        return getSessionsMap().remove(aId);
    }
    
    private static CTsvcSession replaceTsvcSession(String aId, CTsvcSession aTsvcSession) {
        return getSessionsMap().put(aId, aTsvcSession);
    }

    /*
     * Returns the session of the id, creating it if needed.
     */
    static CTsvcSession retrieveTsvcSession(String aId, HttpSession aHttpSession, HttpServletRequest aRequest) {
        CTsvcSession wTsvcSession;
        // Hashtable rejects null keys, so a null aId throws NullPointerException here.
        if (getSessionsMap().containsKey(aId)) {
            wTsvcSession = getTsvcSession(aId);
        } else {
            wTsvcSession = newTsvcSession(getTracer(), aId, aHttpSession);
        }
        // The request data is copied whether the session was just created or found, as long as it
        // still reports isNew.
        if (wTsvcSession.isNew()) {
            wTsvcSession.setInfos(aRequest);
        }
        return wTsvcSession;
    }

    private int pSessionIdx = 0;
    private Hashtable<String, CTsvcSession> pSessionsMap = new Hashtable<String, CTsvcSession>();
    private ITracer pTracer;

    /*
     * Constructeur.
     */
    CTsvcSessionsMap(ITracer aTracer) {
        // Each construction replaces the static instance, so later static calls see only the
        // newest map and its sessions.
        sTsvcSessionsMap = this;
        pTracer = aTracer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_SIZE, getSize());
        return aSB;
    }

    private CTsvcSession findSessionWtihAddr(String aRemoteAddr) {
      // Iterating the values view is not covered by Hashtable's per-call locking. Holding the
      // table's own monitor keeps other threads' puts and removes out during the scan. The first
      // match in table order is returned, or null if none matches.
      synchronized (pSessionsMap) {
        Collection<CTsvcSession> wValues = pSessionsMap.values();
        if (!wValues.isEmpty()) {
            Iterator<CTsvcSession> wTsvcSessions = wValues.iterator();
            while (wTsvcSessions.hasNext()) {
                CTsvcSession wTsvcSession = wTsvcSessions.next();
                if (wTsvcSession.hasRemoteAddr(aRemoteAddr)) {
                    return wTsvcSession;
                }
            }
        }
        return null;
      }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
     */
    public int getLengthOfDescr() {
        // This is only the initial StringBuilder capacity used by toStringDescr, and the builder
        // grows if the text is longer.
        return 128;
    }

    /**
     * Synchronized so concurrent creations get distinct indexes. The first call returns 1, the
     * next 2.
     */
    private synchronized int getNextSessionIdx() {
        pSessionIdx++;
        return pSessionIdx;
    }

    private int getSize() {
        return pSessionsMap.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
