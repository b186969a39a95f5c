/*
 * Represents one menu entry as a button that also carries its parent menu id, a rank, an Ide and
 * an Acc value. Entries order by rank, both as their natural ordering and as a Comparator, so a
 * lower rank comes first. An Acc of -1 marks an entry that opens a submenu, and a null or empty
 * label marks a separator.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Comparator;

public class CAdapiMenuItem extends CAdapiButton implements Comparator<CAdapiMenuItem>, IDescriber, ITraceDescriber,Cloneable,Comparable<CAdapiMenuItem>{
	final static String LABEL_MENUID = "MenuId";
	final static String LABEL_RANG = "Rng";
	final static String LABEL_IDE = "Ide";
	final static String LABEL_ACC = "Acc";
	static final int FLAG_SUBMENU = -1;

    int pMenuId=0;
	int pRng=0;
	int pIde=0;
    int pAcc=0; 
      
    /**
     * Tracing at level 9 lists the four menu values; clone also goes through here, so copies are
     * traced as well.
     */
    CAdapiMenuItem(ITracer aTracer, int aActionId, String aLibelle, int aMenuId, int aRng, int aIde, int aAcc) {
    	super(aTracer, 2, aActionId, true, aLibelle, "");
    	pMenuId = aMenuId;
    	pRng = aRng;
    	pIde = aIde;
    	pAcc = aAcc;
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            wTB.appendDescr(LABEL_MENUID, pMenuId);
            wTB.appendDescr(LABEL_RANG, pRng);
            wTB.appendDescr(LABEL_IDE, pIde);
            wTB.appendDescr(LABEL_ACC, pAcc);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }	
    }
	
    
    public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LABEL_MENUID, pMenuId);
        CStringFacilities.addInStringDescr(aSB, LABEL_RANG, pRng);
        CStringFacilities.addInStringDescr(aSB, LABEL_IDE, pIde);
        CStringFacilities.addInStringDescr(aSB, LABEL_ACC, pAcc);
        return aSB;
    }
 
    /**
     * Appends the menu values after the button's own description, in the same order as
     * addDescrInSB.
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
        aTB.appendDescr(LABEL_MENUID, pMenuId);
        aTB.appendDescr(LABEL_RANG, pRng);
        aTB.appendDescr(LABEL_IDE, pIde);
        aTB.appendDescr(LABEL_ACC, pAcc);
        return aTB;
    }

    @Override
    public Object clone() {
    	// The copy is rebuilt from the current id, label and menu values rather than copied field
    	// by field.
    	return new CAdapiMenuItem(pTracer, pId, pLibelle, pMenuId, pRng, pIde, pAcc);
    }
	@Override
	public int compare(CAdapiMenuItem element1, CAdapiMenuItem element2) {
		// Rank difference: ranks 10 and 30 give -20, so the rank-10 entry sorts first; equal ranks
		// give 0.
		return element1.pRng - element2.pRng;
	}
	@Override
	public int compareTo(CAdapiMenuItem o) {
		return pRng - o.pRng;
	}


	public int getAcc(){
    	return pAcc;
    }
    


	int getMenuId(){
    	return pMenuId;
    }


    public int getRng(){
    	return pRng;
    }

    boolean isItemSubMenu(){
    	return pAcc==FLAG_SUBMENU;
    }

    
    public boolean isSeparator() {
    	return getLibelle()==null || getLibelle().length()==0;
	}	

}
