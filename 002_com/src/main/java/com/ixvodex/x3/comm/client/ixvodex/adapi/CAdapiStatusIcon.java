/*
 * Holds one status-bar icon: image id, action id, visibility and a modified flag. Two icons are
 * equal when their image ids match, which lets the status bar find an existing icon with indexOf
 * before adding a new one. The flag is set on creation and by update, and cleared by
 * razModifications, all of which the owning status bar calls.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CAdapiStatusIcon implements IDescriber, ITraceDescriber
{
	//Déclarations pour traçage avec CTraceBuffer==
	static final String LABEL_ACTION_ID		= "ActionId";
	static final String LABEL_IMG_ID			= "ImgId"; //$NON-NLS-1$
	static final String LABEL_VISIBLE			= "Visible"; //$NON-NLS-1$

	ITracer pTracer;
	int	pImgId;
	int	pActionId;	
	boolean pVisible;
	boolean pIsModified;

	CAdapiStatusIcon(ITracer aTracer, int aImgId, int aActionId, boolean aVisible){
		pTracer = aTracer;
		pImgId = aImgId;
		pActionId = aActionId;
		pVisible = aVisible;
		// A new icon counts as modified until the status bar's razModifications reaches it.
		pIsModified = true;
	}

//=====Méthodes d'instance====
	public StringBuilder addDescrInSB(StringBuilder aSB){
		CStringFacilities.addInStringDescr(aSB, LABEL_IMG_ID, pImgId);
		CStringFacilities.addInStringDescr(aSB, LABEL_ACTION_ID, pActionId);
		CStringFacilities.addInStringDescr(aSB, LABEL_VISIBLE, pVisible);
		return aSB;
	}

	//====Méthodes de l'interface ITraceDescriber (pour tracer avec CTraceBuffer)====
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		aTB.appendDescr(LABEL_IMG_ID, pImgId);
		aTB.appendDescr(LABEL_ACTION_ID, pActionId);
		aTB.appendDescr(LABEL_VISIBLE, pVisible);
		return aTB;
	}

	/**
	 * Action id and visibility are ignored, so two icons with the same image id but different
	 * state compare equal.
	 */
	public boolean equals(Object aObject){
		if (!(aObject instanceof CAdapiStatusIcon)) return false;
		return ((CAdapiStatusIcon) aObject).pImgId == pImgId;
	}

	public int getActionId()	{
		return pActionId;
	}

	public int getImgId(){
		return pImgId;
	}

	public int getLengthOfDescr(){
		// A fixed estimate, used as the builder capacity here and added into the status bar's own
		// estimate for each icon.
		return 32;
	}

	public boolean getVisble(){
		return pVisible;
	}

	public boolean isModified(){
		return pIsModified;
	}

	void razModifications(){
		pIsModified = false;
	}

	public String toStringDescr(){
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	void update(int aActionId, boolean aVisible){
		pActionId = aActionId;
		pVisible = aVisible;
		pIsModified = true;
	}
}
