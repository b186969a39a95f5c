/*
 * Holds one process-wide table of action definitions keyed by definition id and builds it on first
 * use. The static prepareDefs hands construction to CDefsActionsFactory. The package constructor
 * called there publishes the instance into sActionsDefs before any definition is added, so
 * isLoaded and getNbDefs already see the table while it is still being filled. Callers look up
 * definitions by wire action id through findAction, which subtracts ACTIONID_OFFSET. The XML views
 * and the key-sorted entrySet provide dumps of the table.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CFactoryOfSegment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CDefsActions extends Hashtable<Integer, CDefAction> implements IDefsActions {
    static final String LIB_METHOD_FIND = "ActionDefId";
    static final String LIB_ACTIONDEF_ID = "ActionDefId";
    static final String LIB_ACTIONDEF_FOUND = "ActionDefFound";
    /**
     * Wire action ids sit this far above definition ids, so action 1077 maps to definition 53
     * (1077 - 1024).
     */
    static final int ACTIONID_OFFSET = 1024;

    private static final long serialVersionUID = 6071003445962022104L;
    private static CDefsActions sActionsDefs = null;
    protected ITracer pTracer;

    /**
     * Builds the table if needed, then returns the definition or null for an unknown id; at trace
     * level 10 it also logs the translated id and whether a definition was found.
     */
    public static CDefAction findAction(ITracer aTracer, int aActionId) {
        prepareDefs(aTracer);
        int aActionDefId = aActionId - ACTIONID_OFFSET;
        CDefAction wDefAction = sActionsDefs.findAction(aActionDefId);
        if (aTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_FIND);
            wTB.appendDescr(LIB_ACTIONDEF_ID, aActionDefId);
            wTB.appendDescr(LIB_ACTIONDEF_FOUND, wDefAction != null);
            aTracer.trace(CFactoryOfSegment.class, 9, wTB);
            aTracer.pushTraceBuffer(wTB);
        }
        return wDefAction;
    }

    static CDefsActions getDefs() {
        return sActionsDefs;
    }

    public static CDefsActions getDefs(ITracer aTracer) {
        prepareDefs(aTracer);
        return sActionsDefs;
    }

    /**
     * Returns -1 while no table exists, so callers can tell a table that is not yet built from an
     * empty one (0).
     */
    static int getNbDefs() {
        return sActionsDefs != null ? sActionsDefs.size() : -1;
    }

    public static boolean isLoaded() {
        return sActionsDefs != null;
    }

    /**
     * preparation de la collection
     */
    public static synchronized void prepareDefs(ITracer aTracer) {
        // The method is synchronized on the class, so concurrent first callers build the table
        // only once; later calls just test the field.
        if (sActionsDefs == null) {
            sActionsDefs = CDefsActionsFactory.makeDefs(aTracer);
        }
    }

    /**
     * Registering as the shared instance here means the definitions the factory adds afterwards
     * land in the same table that every static accessor returns.
     */
    CDefsActions(ITracer aTracer) {
        sActionsDefs = this;
        pTracer = aTracer;
        if (aTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendConstructorName();
            aTracer.trace(this, 1, wTB);
            aTracer.pushTraceBuffer(wTB);
        }
    }

    static final String LIB_METHOD_ADD_DEF = "addActionDefinition";
    static final String LIB_ID = "Id";

    @Override
    public void addActionDefinition(CDefAction aActionDefinition) {
        int wActionDefId = aActionDefinition.getId();
        if (pTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ADD_DEF);
            wTB.appendDescr(LIB_ID, wActionDefId);
            wTB.appendDescr(LIB_ID, new String[]{aActionDefinition.getLib()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // This is a plain Hashtable put, so a second definition with the same id replaces the
        // first and leaves the size unchanged.
        super.put(aActionDefinition.getId(), aActionDefinition);
    }

    public String toXml() {
        return toXml('?');
    }

    @Override
    public Set<Map.Entry<Integer, CDefAction>> entrySet() {
        // Returns a fresh TreeSet copy in ascending id order, so iteration order is stable;
        // removing elements from the copy leaves the table untouched.
        TreeSet<Map.Entry<Integer, CDefAction>> wTreeSet = new TreeSet<Map.Entry<Integer, CDefAction>>(new CDefsActionsComparator());
        wTreeSet.addAll(super.entrySet());
        return wTreeSet;
    }

    /**
     * An aActionKind of '?' selects every definition; any other value keeps only the definitions
     * whose isKind accepts it. The header comment gives the total size, while each entry comment
     * counts only selected entries. With 3 definitions and 2 selected, the output reads <!-- 3
     * -->, <!-- 1 -->, then a newline and <!-- 2 -->.
     */
    String toXml(char aActionKind) {
        StringBuilder wSB = new StringBuilder(4 * 1024);
        wSB.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?> ");
        wSB.append('<').append("defactionss").append('>');
        wSB.append("<!-- ").append(size()).append(" -->");
        // Walks elements() in hashtable order, not in the sorted order of entrySet.
        Enumeration<CDefAction> wNodes = elements();
        int wI = 0;
        while (wNodes.hasMoreElements()) {
            CDefAction wDefAction = wNodes.nextElement();
            if ((aActionKind == '?') || (wDefAction.isKind(aActionKind))) {
                if (++wI > 1) {
                    wSB.append('\n');
                }
                wSB.append("<!-- ").append(wI).append(" -->");
                wDefAction.addXmlViewInBuffer(wSB);
            }
        }
        wSB.append('<').append('/').append("defactionss").append('>');
        return wSB.toString();
    }

    @Override
    public CDefAction findAction(int id) {
        // Reads the shared instance rather than this, so the result matches the static table.
        return sActionsDefs.get(id);
    }

}
