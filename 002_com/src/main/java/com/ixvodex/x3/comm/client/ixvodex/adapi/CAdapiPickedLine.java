package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructIst;

/**
 * Sélection d'une ligne d'une liste dans l'affichage en cours. 
 */
public class CAdapiPickedLine implements IDescriber, ITraceDescriber {
    /** Label de description. */
    private static final String LABEL_ID = "Id";
    /** Action de l'évenement associé à la sélection ou désélection de la ligne. **/
    Integer pAction = null;
    /** Ist associé à la ligne.**/
    CStructIst pStructIst = null;
    /** Traceur. **/
    ITracer pTracer;
    
    /**
     * Constructeur à partir d'un Ist et d'une action.
     * @param aTracer Traceur.
     * @param aStructIst StructIst de la ligne.
     * @param aAction Action.
     */
    public CAdapiPickedLine(ITracer aTracer,CStructIst aStructIst,Integer aAction) {
        pTracer = aTracer;
        pStructIst = aStructIst;
        pAction = aAction;
        
		// Traces only when level 9 passes and the "lst" module filter passes. aAction must be
		// non-null here, since it is unboxed. isSelection and isDeselection unbox it too.
		if(pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter("lst")) {
		    CTraceBuffer wTB = pTracer.popTraceBuffer();
		    wTB.appendConstructorName();
		    wTB.appendDescr("Action",aAction.intValue());
    		aStructIst.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
		    pTracer.pushTraceBuffer(wTB);
		}
    }
    
    /* (non Javadoc)
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // The line is identified by its Ist, not by the action.
        CStringFacilities.addInStringDescr(aSB,LABEL_ID,pStructIst);
        return aSB;
    }

    /* (non Javadoc)
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_ID,pStructIst);
        return aTB;
    }

    /**
     * Retourne l'action.
     * @return Action associée.
     */
    public Integer getAction() {
        return pAction;
    }

    /**
     * Retourne l'état de sélection à partir de l'action d'affichage.
     * @return état de la sélection.
     */
    public Integer getBrowserState() {
        // Only selection codes 1061 and 1052 give state 16. Deselection codes and any unknown
        // action give 17.
        return isSelection() ? 16 : 17;
    }
    
    /**
     * Retourne le Ist associé à la ligne.
     * @return Ist associé.
     */
    public CStructIst getIst() {
        return pStructIst;
    }

    /**
     * Donne la taille des descriptions.
     * @return longeur description.
     */
    public int getLengthOfDescr() {
        return 64;
    }

    /**
     * Détermine si c'est une désélection.
     * @return boolean true si désélection.
     */
    boolean isDeselection() {
        // An action may match neither this check nor isSelection. Such a line is neither a
        // selection nor a deselection.
        return pAction.intValue() == 1065 || pAction.intValue() == 1067;
    }
    
    /**
     * Détermine si c'est une sélection.
     * @return boolean true si sélection.
     */
    boolean isSelection() {
        return pAction.intValue() == 1061 || pAction.intValue() == 1052;
    }

    /* (non-Javadoc)
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    public String toStringDescr() {
        return new StringBuilder(getLengthOfDescr()).toString();
    }
}
