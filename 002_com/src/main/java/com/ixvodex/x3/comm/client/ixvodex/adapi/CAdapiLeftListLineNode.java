package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CNodeArgTblResu;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.ArrayList;

/**
 * Ligne d'une liste gauche représentée sous forme d'arbre
 * 
 */
public class CAdapiLeftListLineNode extends CAdapiLeftListLine implements
        Cloneable, ITraversable, IDescriber, ITraceDescriber {

    /**
     * Null for a root node. Sub-nodes are kept in the order they were attached.
     */
    CAdapiLeftListLineNode pFatherLeftListNode = null;
    ArrayList<CAdapiLeftListLineNode> pSubLeftListNodes = new ArrayList<CAdapiLeftListLineNode>();

    CAdapiLeftListLineNode(ITracer aTracer, IAdapiClient aAdapiClient,
                           CAdapiStackedWindow aStackedWindow, CAdapiLeftListRecursiv aLeftList,
                           String aId, int aNbVariables) {
        super(aTracer, aAdapiClient, aStackedWindow, aLeftList, aId,
                aNbVariables);
    }

    /**
     * Nothing is removed from a previous father and duplicates are not checked. Attaching the same
     * node twice lists it twice, and its father becomes the last caller.
     */
    void attachLefListNode(CAdapiLeftListLineNode aLeftListNode) {
        pSubLeftListNodes.add(aLeftListNode);
        aLeftListNode.setFatherLeftListNode(this);
        if (pTracer.traceLevelFilter(9)
                && pTracer.traceModuleFilter("lst")) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("attachLefListNode");
            wTB.appendDescr("NodeId", getNodeId());
            wTB.appendDescr("SonNodeId", aLeftListNode.getNodeId());
            wTB.appendDescr("HierchyOfIds",
                    new String[] { getHierchyOfIds() });
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    @Override
    public Object clone() {
        CAdapiLeftListLineNode wClone = new CAdapiLeftListLineNode(pTracer,
                pAdapiClient, pAdapiRequester, (CAdapiLeftListRecursiv) pAdapiDataSrc,
                pId, pNbVar);
        cloneVars(wClone);
        wClone.setMvt('I');
        return wClone;
    }

    /**
     * Retourne le père de ce noeud
     * 
     * @return le père de ce noeud
     */
    CAdapiLeftListLineNode getFatherLeftListNode() {
        return pFatherLeftListNode;
    }

    /**
     * Retourne la chaine de caractères représentant l'arbre au dessus de ce
     * noeud. L'id de ce noeud est à la première tête.
     * 
     * @return la chaine de caractères représentant les ids des ancêtres
     */
    String getHierchyOfIds() {
        // The ids run from this node up to the root. Node 5 under node 3 under root 1 gives
        // "5,3,1".
        StringBuilder wSB = new StringBuilder();
        wSB.append(getNodeId());
        CAdapiLeftListLineNode wFatherLeftListNode = pFatherLeftListNode;
        while (wFatherLeftListNode != null) {
            wSB.append(',').append(wFatherLeftListNode.getNodeId());
            wFatherLeftListNode = wFatherLeftListNode.getFatherLeftListNode();
        }
        return wSB.toString();
    }

    public CAdapiLeftListRecursiv getLeftListRecursiv() {
        return (CAdapiLeftListRecursiv) getDataSrc();
    }

    /**
     * The id is the base-one local index. The first node appended after a reset gets index 0, so
     * its id is 1.
     */
    int getNodeId() {
        return getLocalIndexBaseOne();
    }

    public boolean hasSubNode() {
        return pSubLeftListNodes.size() > 0;
    }

    /**
     * Identique à la méthode setColumns définie dans la classe-mère mais prend
     * en compte que le noeud retourné par A3 est composé que d'un seul champ
     * qui contient l'information intéressante
     * 
     * @param aIdx
     * @param aText
     * @param aClf
     */
    void setColumns(int aIdx, String aText, CNodeArgTblResu aClf) {
        super.setLocalIndex(aIdx);
        super.pCle = aClf;
        super.pVars[0].setUnModifiableServerValue(new CStructResu(pTracer,
                CStructResu.X3TYP_STRU, aText));
    }

    void setFatherLeftListNode(CAdapiLeftListLineNode aFatherLeftListNode) {
        pFatherLeftListNode = aFatherLeftListNode;
    }

    /**
     * Implémente le parcours de tous les noeuds inférieurs de l'arbre NB: le
     * parcours est du type préfixé. Chaque noeud est parcouru avant ses fils.
     * 
     * @return true si le parcours a été arrêté anticipativement
     */
    boolean traverseAllSubNodes(ITraverser aTraverser) {
        return traverseNodes(aTraverser, true);
    }

    /**
     * Parcourt d'abord les sous-noeuds directs puis, si le parcours n'a pas
     * été arrêté, les enfants de la ligne. La décision de l'arrêt ou non
     * du parcours revient au traverser
     */
    @Override
    public boolean traverseChilds(ITraverser aTraverser) {
        boolean wTraversingState = false;
        if (hasSubNode()) {
            wTraversingState = traverseSubNodes(aTraverser);
        }
        if (!wTraversingState) {
            super.traverseChilds(aTraverser);
        }
        return wTraversingState;
    }

    /**
     * Implémente le parcours des noeuds inférieurs de l'arbre NB: le parcours
     * est du type préfixé. Chaque noeud est parcouru avant ses fils.
     * 
     * @param aWithSubNodes vrai si le parcours concerne tous les sous-noeuds
     * @return true si le parcours a été arrêté anticipativement
     */
    boolean traverseNodes(ITraverser aTraverser, boolean aWithSubNodes) {
        // The sub-node count is read once before the loop. A stop returned at any depth ends every
        // enclosing loop and is passed up as true.
        boolean wTraversingState = false;
        int wMax = pSubLeftListNodes.size();
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiLeftListLineNode wLeftListNode = pSubLeftListNodes
                    .get(wI);
            // aIdx is the node's position among its siblings, not its depth.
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

    /**
     * Implémente le parcours des noeuds fils directs de ce noeud, sans
     * descendre dans leurs sous-noeuds.
     * 
     * @return true si le parcours a été arrêté anticipativement
     */
    public boolean traverseSubNodes(ITraverser aTraverser) {
        return traverseNodes(aTraverser, false);
    }

}
