/*
 * Keeps the state of a status bar: two optional text slots and a list of icons keyed by image id,
 * filled through addIconDef. Each change sets a text or icon flag, and each icon carries its own
 * flag; razModifications clears all of them, so callers read the hasModified methods first and
 * reset after handling the change. getLengthOfDescr adds up an estimated size that toStringDescr
 * uses as the StringBuilder capacity. traverseChilds walks the icons for the two inner traversers.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

public class CAdapiStatusBar implements IDescriber, ITraceDescriber, ITraversable
{
		//======Declarations pour traçage avec CTraceBuffer======
  private static final String LABEL_NB_ICONS		= "NbIcons"; //$NON-NLS-1$
  private static final String LABEL_TXT					= "Text"; //$NON-NLS-1$

  static final String LIB_METHOD_RAZ_MODIFS			= "razModifications"; //$NON-NLS-1$

	/**
	 * Adds each icon's estimated description length; returning false keeps traverseChilds going
	 * over every icon.
	 */
	class CIconsLengthOfDescrCalculator extends CTraverser implements ITraverser
	{
		int pLength = 0;

		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
			pLength += ((CAdapiStatusIcon) aValue).getLengthOfDescr();
			return false;
		}

		int getLength(){
			return pLength;
		}
	}

	/**
	 * Clears the modified flag of each icon and also returns false, so no icon is skipped.
	 */
	class CIconsModificationsErazor extends CTraverser implements ITraverser
	{
		@Override
		public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
			((CAdapiStatusIcon) aValue).razModifications();
			return false;
		}
	}

	ITracer	pTracer;
	ArrayList<CAdapiStatusIcon> pIconsList = new ArrayList<CAdapiStatusIcon>();
	boolean pIconsListModified = false;
	/**
	 * Two text slots numbered from 1: index 0 holds text 1 and index 1 holds text 2, and null
	 * means the slot is empty.
	 */
	String pText[] = new String[2];
	boolean pTextModified = false;

	public CAdapiStatusBar(ITracer aTracer)
	{
		pTracer = aTracer;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB){
		CStringFacilities.addInStringDescr(aSB, LABEL_TXT, getText(1),getText(2));
		CStringFacilities.addInStringDescr(aSB, LABEL_NB_ICONS, pIconsList.size());
		return aSB;
	}

		//====Méthodes de l'interface ITraceDescriber (pour tracer avec CTraceBuffer)====
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		aTB.appendDescr(LABEL_TXT, getText(1),getText(2));
		aTB.appendDescr(LABEL_NB_ICONS, pIconsList.size());
		return aTB;
	}

	/**
	 * An image id of 0 makes the call a text definition for slot aNumtext; any other id defines an
	 * icon, and aText is then ignored.
	 */
	public void addIconDef(int aNumtext, String aText, int aImgId, int aActionId)
	{
		if (aImgId == 0){
			setText(aNumtext,aText);
		}

		if (aImgId != 0)
		{
			// un identifiant d'image négatif signifie une icône non visible
			boolean wVisible = aImgId > 0;

			// Example: aImgId -5 gives a hidden icon stored with id 5; defining 5 again later
			// updates that same icon, since icons compare by image id.
			if (!wVisible)	aImgId = aImgId * -1;
			CAdapiStatusIcon wStatusIcon = new CAdapiStatusIcon(pTracer, aImgId, aActionId, wVisible);
			int wI = pIconsList.indexOf(wStatusIcon);

			// An existing icon keeps its place in the list and only takes the new action id and
			// visibility; the new object is dropped.
			if (wI > -1){
				pIconsList.get(wI).update(aActionId, wVisible);
			}
			else{
				pIconsList.add(wStatusIcon);				
			}
			pIconsListModified = true;
		}
	}

	public int getLengthOfDescr()
	{
		// Example: text 1 "Ready", text 2 null and two icons at 32 each give 16 + 5 + 0 + 64 = 85.
		int wLength = 16; // approximatif avec IMGTXT et IMGICO
		if (hasText()) wLength += getTextLength(1) + getTextLength(2);
		if (hasIcon()) wLength += getLengthOfIconsDescr();
		return wLength;
	}

	private int getLengthOfIconsDescr(){
		CIconsLengthOfDescrCalculator wLengthCalculator = new CIconsLengthOfDescrCalculator();
		traverseChilds(wLengthCalculator);
		return wLengthCalculator.getLength();
	}

	public String getText(int aIdxBaseOne)
	{
		// Callers must pass 1 or 2; any other value falls outside the two-slot array and throws.
		return pText[aIdxBaseOne - 1];
	}

	public int getTextLength(int aIdxBaseOne){
		String wText = pText[aIdxBaseOne - 1];
		if (wText != null){
			return wText.length();
		}
		else{
			return 0;			
		}
	}

	boolean hasIcon(){
		return (pIconsList.size() > 0);
	}

	public boolean hasModifiedIcons(){
		return pIconsListModified;
	}

	public boolean hasModifiedInfos(){
		return pTextModified || pIconsListModified;
	}

	public boolean hasModifiedText(){
		return pTextModified;
	}

	boolean hasText(){
		return (pText[0] != null)||(pText[1] != null);
	}

	public void razModifications()
	{
		if (pTracer.traceLevelFilter(1)){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RAZ_MODIFS);
			pTracer.trace(this,1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Icon flags are reset only while the list flag is set; both bar flags are then cleared
		// whatever their prior state.
		if (pIconsListModified){ 
			traverseChilds(new CIconsModificationsErazor());
		}
		pTextModified = false;
		pIconsListModified = false;
	}

	private void setText(int aNumText, String aText)
	{
		// An out-of-range slot number falls back to slot 1.
		if ((aNumText < 1) || (aNumText > 2)){
			aNumText = 1;
		}
		if ((aText != null)&&(aText.length()>0)){
			pText[aNumText - 1] = aText;
			pTextModified = true;
		}
		else{
			// Null or empty text clears the slot. The flag is set only if the slot held text
			// before.
			pTextModified = pTextModified || (pText[aNumText - 1] != null);
			pText[aNumText - 1] = null;
		}
	}

	public String toStringDescr(){
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public boolean traverseChilds(ITraverser aTraverser)
	{
		int wMax = pIconsList.size();
		// Stops at the first entry for which the traverser returns true and reports true; false
		// means every icon was visited.
		for (int wI = 0; wI < wMax; wI++){
			Object wEntry = pIconsList.get(wI);
			if (aTraverser.doWhenTraverse(wEntry, wI)){
				return true;
			}
		}
		return false;
	}

}
