/*
 * Holds one process-wide table of node definitions keyed by id, built on first use through
 * prepareDefs and CDefsNodesFactory. The package constructor publishes itself into sNodesDefs and
 * then obtains the unmarshal-function definitions from their factory, keeping them for
 * getDefsNodeUnMarshFuncs. Lookups by id go through findNode. toXml, its formatted variants and
 * the key-sorted entrySet produce dumps, and one variant is limited to nodes of kind 'I'.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CXmlFormater;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CDefsNodes extends Hashtable<Integer, CDefNode> implements IDefsNodes {

    private static final long serialVersionUID = -1258452438284089911L;
    protected ITracer pTracer;
    private static CDefsNodes sNodesDefs = null;
    /**
     * Set once, in the constructor, from the unmarshal-function factory.
     */
    private CDefsUnMarshFuncs pDefsNodeUnMarshFuncs;

    CDefsNodes(ITracer aTracer) {
        sNodesDefs = this;
        pTracer = aTracer;
        if (aTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendConstructorName();
            aTracer.trace(this, 1, wTB);
            aTracer.pushTraceBuffer(wTB);
        }
        // Runs after the instance is already published, so isLoaded is already true while this
        // call is still in progress.
        pDefsNodeUnMarshFuncs = CDefsUnMarshFuncsFactory.makeDefs(aTracer);
    }

    CDefsUnMarshFuncs getDefsNodeUnMarshFuncs() {
        return pDefsNodeUnMarshFuncs;
    }

    @Override
    public void addNodeDefinition(CDefNode aNodeDefinition) {
        int wId = aNodeDefinition.getId();
        // The put happens before tracing, so the logged Nb already counts this node; a duplicate
        // id replaces the earlier definition and leaves Nb unchanged.
        super.put(wId, aNodeDefinition);

        // Tracing here depends on isTraceBufferOn rather than on a trace level.
        if (pTracer.isTraceBufferOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("addNodeDef");
            wTB.appendDescr("Id", wId);
            wTB.appendDescr("Nb", size());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

    }

    /**
     * Builds the table if needed and returns the definition for aNodeId, or null when the id is
     * unknown.
     */
    public static CDefNode findNode(ITracer aTracer, int aNodeId) {
        prepareDefs(aTracer);
        return sNodesDefs.findNodes(aNodeId);
    }

    static CDefsNodes getDefs() {
        return sNodesDefs;
    }

    public static CDefsNodes getDefs(ITracer aTracer) {
        prepareDefs(aTracer);
        return sNodesDefs;
    }

    /**
     * -1 means no table exists yet, which is distinct from an empty table (0).
     */
    static int getNbDefs() {
        return sNodesDefs != null ? sNodesDefs.size() : -1;
    }

    public static boolean isLoaded() {
        return sNodesDefs != null;
    }

    /**
     * preparation de la collection
     */
    public static synchronized void prepareDefs(ITracer aTracer) {
        // The method is synchronized on the class, so concurrent first callers build the table
        // only once.
        if (sNodesDefs == null) {
            sNodesDefs = CDefsNodesFactory.makeDefs(aTracer);
        }
    }

    public String toXml() {
        return toXml('?');
    }

    @Override
    public Set<Map.Entry<Integer, CDefNode>> entrySet() {
        // Returns a fresh copy sorted by ascending id; changes made to the copy do not reach the
        // table.
        TreeSet<Map.Entry<Integer, CDefNode>> wTreeSet = new TreeSet<Map.Entry<Integer, CDefNode>>(new CDefsNodesComparator());
        wTreeSet.addAll(super.entrySet());
        return wTreeSet;
    }

    /**
     * '?' selects every node, while any other value filters through isKind. The header comment
     * gives the total size, and each entry comment numbers only the selected nodes, separated by
     * newlines from the second one on.
     */
    String toXml(char aNodeKind) {
        StringBuilder wSB = new StringBuilder(4 * 1024);
        wSB.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?> ");
        wSB.append('<').append("defnodes").append('>');
        wSB.append("<!-- ").append(size()).append(" -->");
        Enumeration<CDefNode> wNodes = elements();
        int wI = 0;
        while (wNodes.hasMoreElements()) {
            CDefNode wDefNode = wNodes.nextElement();
            if ((aNodeKind == '?') || (wDefNode.isKind(aNodeKind))) {
                if (++wI > 1) {
                    wSB.append('\n');
                }
                wSB.append("<!-- ").append(wI).append(" -->");
                wDefNode.addXmlViewInBuffer(wSB);
            }
        }
        wSB.append('<').append('/').append("defnodes").append('>');
        return wSB.toString();
    }

    public String toXmlFormated() {
        CXmlFormater wXmlFormater = new CXmlFormater();
        return wXmlFormater.format(toXml());
    }

    /**
     * Produces the same dump limited to nodes whose isKind accepts 'I', then passes it through
     * CXmlFormater.
     */
    public String nodesInteractToXmlFormated() {
        CXmlFormater wXmlFormater = new CXmlFormater();
        return wXmlFormater.format(toXml('I'));
    }

    @Override
    public CDefNode findNodes(int aid) {
        // Reads the shared instance rather than this.
        return sNodesDefs.get(aid);
    }
}
