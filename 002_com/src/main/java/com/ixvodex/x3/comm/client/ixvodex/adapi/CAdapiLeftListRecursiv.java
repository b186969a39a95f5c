package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CNodeArgTblResu;
import com.ixvodex.x3.comm.protocol.CStructIst;

/**
 * A left list shown as a tree. Root nodes are in pLines and deeper nodes hang off their fathers.
 * Node ids are base-one indexes given in arrival order.
 */
public class CAdapiLeftListRecursiv extends CAdapiLeftList implements
        ITraversable, IDescriber, ITraceDescriber {

    /**
     * Attaches the new node under every visited node whose key equals aClp. It never stops the
     * traversal, so the whole tree is scanned. If several nodes match, each lists the node as a
     * child, and its father becomes the last match.
     */
    class CAdapiLeftNodeAttacher extends CTraverser implements ITraverser {
        CNodeArgTblResu pClp;
        CAdapiLeftListLineNode pLeftListNode;
        CAdapiLeftListLineNode wLeftListNodeFound = null;

        CAdapiLeftNodeAttacher(CAdapiLeftListLineNode aLeftListNode,
                               CNodeArgTblResu aClp) {
            pLeftListNode = aLeftListNode;
            pClp = aClp;
        }

        public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
            boolean wTraversingState = false;
            CAdapiLeftListLineNode wLeftListNode = (CAdapiLeftListLineNode) aValue;
            // Every visited node must have a non-null key.
            boolean wFound = wLeftListNode.pCle.equals(pClp);
            if (pTracer.traceLevelFilter(9)
                    && pTracer.traceModuleFilter("lst")) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("doWhenTraverse");
                wTB.appendDescr("NodeId", wLeftListNode.getNodeId());
                wTB.appendDescr("Level", aIdx);
                wTB.appendDescr("found", wFound);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            if (wFound) {
                wLeftListNode.attachLefListNode(pLeftListNode);
            }
            return wTraversingState;
        }
    }

    /**
     * Le FinDer cherche un noeud arbre à partir d'un Id de noeud Si le noeud
     * est trouvé lors du parcours, le parcours est stoppé
     */
    class CAdapiLeftNodeFinder extends CTraverser implements ITraverser {
        CAdapiLeftListLineNode pLeftListNode = null;
        int pNodeId;

        CAdapiLeftNodeFinder(int aNodeId) {
            pNodeId = aNodeId;
        }

        public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
            boolean wTraversingState = false;
            CAdapiLeftListLineNode wLeftListNode = (CAdapiLeftListLineNode) aValue;
            int wNodeId = wLeftListNode.getNodeId();
            boolean wFound = wNodeId == pNodeId;
            if (pTracer.traceLevelFilter(9)
                    && pTracer.traceModuleFilter("lst")) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("doWhenTraverse");
                wTB.appendDescr("NodeIdToFound", pNodeId);
                wTB.appendDescr("NodeId", wNodeId);
                wTB.appendDescr("Level", aIdx);
                wTB.appendDescr("found", wFound);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            if (wFound) {
                pLeftListNode = wLeftListNode;
                wTraversingState = true;
            }
            return wTraversingState;
        }

        /**
         * Retourne le noeud trouvé, ou null
         */
        CAdapiLeftListLineNode getLeftListNode() {
            return pLeftListNode;
        }
    }

    /**
     * Sentinel for "none". For pNodeIndex it means no node has been appended since the last
     * removeServerLines.
     */
    private static final int NODE_INDEX_NULL = -1;

    /**
     * Once true, it stays true until razModification.
     */
    private boolean pAddingLineInEmptyList = false;

    /**
     * When set, non-root nodes are attached straight under this node instead of being matched by
     * their father's key.
     */
    int pNodeIdToExpanded = NODE_INDEX_NULL;

    private int pNodeIndex = NODE_INDEX_NULL;

    CAdapiLeftListRecursiv(ITracer aTracer, IAdapiClient aAdapiClient,
                           CAdapiStackedWindow aStackedWindow, CAdapiScreen aAdapiScreen,
                           int aEntityIndexBaseOne, String aId, int aListFormat,
                           int aNbColumns) {
        super(aTracer, aAdapiClient, aStackedWindow, aAdapiScreen,
                aEntityIndexBaseOne, aId, aListFormat, aNbColumns);
    }

    /**
     * Ajoute un noeud à la racine si aClp est vide, sinon sous son noeud père
     */
    @Override
    public void appendServerLine(int aIdx, int aBranche, String aTxt,
                                 CNodeArgTblResu aVal, CNodeArgTblResu aClf,
                                 CNodeArgTblResu aClp) {
        if (pTracer.traceLevelFilter(9)
                && pTracer.traceModuleFilter("lst")) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("appendServerLine");
            wTB.appendDescr("Format", new String[] { getListFormatInString() });
            wTB.appendDescr("Txt", new String[] { aTxt });
            wTB.appendDescr("hasClf", aClf != null ? aClf.size() : -1);
            wTB.appendDescr("hasClp", aClp != null ? aClp.size() : -1);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Each node is a copy of the template entry pEntrySup, so pEntrySup must be a
        // CAdapiLeftListLineNode.
        CAdapiLeftListLineNode wLeftListNode = (CAdapiLeftListLineNode) ((CAdapiLeftListLineNode) pEntrySup)
                .clone();
        // This must run before the increment, because it detects an empty list by pNodeIndex still
        // being -1.
        memoAddingLineInEmptyList();
        // The first node gets local index 0, which is id 1.
        pNodeIndex++;
        wLeftListNode.setColumns(pNodeIndex, aTxt, aClf);
        // aClp must not be null. An empty aClp makes the node a root.
        if (aClp.size() == 0) {
            // noeud racine
            pLines.add(wLeftListNode);
        } else {
            attachLeftListNode(wLeftListNode, aClp);
        }
        setLinesAdded();
    }

    private void attachLeftListNode(CAdapiLeftListLineNode aLeftListNode,
                                    CNodeArgTblResu aClp) {
        if (pTracer.traceLevelFilter(9)
                && pTracer.traceModuleFilter("lst")) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("attachLeftListNode");
            wTB.appendDescr("NodeId", aLeftListNode.getNodeId());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // si le requêteur n'a pas demandé la définition d'un noeud pour lequel
        // il veut expandé l'arbre
        // on travese complétement l'arbre en première passe de la récupération
        // de l'arbre!
        if (!hasNodeIdToExpanded()) {
            CAdapiLeftNodeAttacher wNodeAttacher = new CAdapiLeftNodeAttacher(
                    aLeftListNode, aClp);
            traverseAllSubNodes(wNodeAttacher);
        } else {
            // The expand target must already be in the tree, otherwise findLeftListNode returns
            // null here.
            findLeftListNode(pNodeIdToExpanded).attachLefListNode(aLeftListNode);
        }
    }

    /**
     * Retourne le noeud correspondant à l'Id passé en paramètre
     *
     * @param aNodeId
     * @return le noeud demandé ou null si non trouvé
     */
    private CAdapiLeftListLineNode findLeftListNode(int aNodeId) {
        CAdapiLeftNodeFinder wNodeFinder = new CAdapiLeftNodeFinder(aNodeId);
        traverseAllSubNodes(wNodeFinder);
        CAdapiLeftListLineNode wLeftListNode = wNodeFinder.getLeftListNode();
        if (pTracer.traceLevelFilter(9)
                && pTracer.traceModuleFilter("lst")) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("findLeftListNode");
            wTB.appendDescr("nodeId", aNodeId);
            wTB.appendDescr("found", wLeftListNode != null);
            if (wLeftListNode != null) {
                wLeftListNode.addDescrInTB(wTB);
            }
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wLeftListNode;
    }

    public boolean hasAddingLineInEmptyList() {
        return pAddingLineInEmptyList;
    }

    boolean hasNodeIdToExpanded() {
        return pNodeIdToExpanded != NODE_INDEX_NULL;
    }

    private void memoAddingLineInEmptyList() {
        if (!pAddingLineInEmptyList)
            pAddingLineInEmptyList = pNodeIndex == NODE_INDEX_NULL;
    }

    @Override
    public void razModification() {
        super.razModification();
        pAddingLineInEmptyList = false;
        pNodeIdToExpanded = NODE_INDEX_NULL;
    }

    /**
     * Réinitialise l'index des noeuds de la liste
     */
    @Override
    public void removeServerLines() {
        // After this, the next appended node gets id 1 again and counts as added to an empty list.
        super.removeServerLines();
        pNodeIndex = NODE_INDEX_NULL;
    }

    /**
     * Mémorise le noeud sous lequel les noeuds suivants reçus du serveur
     * seront attachés.
     *
     * @param aNodeId
     */
    public void setNodeIdToExpanded(int aNodeId) {
        pNodeIdToExpanded = aNodeId;
        if (pTracer.traceLevelFilter(9)
                && pTracer.traceModuleFilter("lst")) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("setNodeIdToExpanded");
            wTB.appendDescr("NodeIdToExpanded", pNodeIdToExpanded);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Implémente le parcours de tous les noeuds de l'arbre NB: le
     * parcours est du type préfixé. Chaque noeud est parcouru avant ses fils.
     *
     * @return true si le parcours a été arrêté anticipativement
     */
    boolean traverseAllSubNodes(ITraverser aTraverser) {
        return traverseNodes(aTraverser, true);
    }

    /**
     * <b>Synopsis</b> la méthode <code>traverseNodes</code> propose un parcours
     * des noeuds de l'arbre
     * <hr>
     * {@code boolean traverseNodes(ITraverser aTraverser, boolean aWithSubNodes)}
     * <p>
     * Pour être plus précis, la méthode parcourt les noeuds racines dans
     * l'ordre, chaque noeud avant ses sous-noeuds. Elle s'arrête quand le
     * traverser retourne "true"
     *
     * @param aTraverser   le traverser qui a une action sur le noeud en cours
     * @param aWithSubNodes true si le parcours doit prendre en compte tous les sous noeuds
     * @return true si le parcours à été arrêté anticipativement par le traverser
     * @see CTraverser
     */
    boolean traverseNodes(ITraverser aTraverser, boolean aWithSubNodes) {
        // Root nodes are visited in order, each before its sub-nodes, so the order matches the ids
        // assigned during a full load.
        boolean wTraversingState = false;
        int wMax = pLines.size();
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiLeftListLineNode wLeftListNode = (CAdapiLeftListLineNode) pLines
                    .get(wI);
            wTraversingState = aTraverser.doWhenTraverse(wLeftListNode, wI);
            if ((!wTraversingState) && (aWithSubNodes)
                    && (wLeftListNode.hasSubNode())) {
                wTraversingState = wLeftListNode.traverseNodes(aTraverser,
                        aWithSubNodes);
            }
            if (wTraversingState)
                break;
        }
        return wTraversingState;
    }

    @Override
    boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
        // For a line, the IST index is taken as a node id and searched across the whole tree. A
        // missing id passes null to the setter.
        if (aStructIst.isLineIst()) {
            int wI = aStructIst.getIdx();
            if (pTracer.traceLevelFilter(9)
                    && pTracer.traceModuleFilter("lst")) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("traverseSettable");
                wTB.appendDescr("nodeId", wI);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            CAdapiLeftListLineNode wLeftListNode = findLeftListNode(wI);
            return aAdapiSetter.setAdapiModifiable(aStructIst, wLeftListNode);
        } else {
            return super.traverseSettable(aStructIst, aAdapiSetter);
        }
    }

    /**
     * Implémente le parcours des noeuds racines de l'arbre, sans descendre
     * dans leurs sous-noeuds.
     *
     * @return true si le parcours a été arrêté anticipativement
     */
    public boolean traverseSubNodes(ITraverser aTraverser) {
        // Visits only the root nodes in pLines.
        return traverseNodes(aTraverser, false);
    }
}
