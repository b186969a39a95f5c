package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CNodeArgTblResu;
import com.ixvodex.x3.comm.protocol.CStructResu;

/*
* 
* Gére le lien entre une listes de lignes(CAdapiLeftListLine) et une entité(CAdapiLeftListLine) pour laquelles on détermine des propriétés (setColumnsTitles) 
Ex d'utilisation: On crée une liste de ligne avec deux colonnes, Acronyme fill, et description(titre), 
puis pour pour chaque ligne on y ajoute une valeur pour acronyme et une autre pour empl fill

* Cependant on gére un aspect hiérarchique
*/
public class CAdapiLeftListHierarchic extends CAdapiLeftList implements ITraversable, IDescriber, ITraceDescriber {
	static final String LIB_FOUND_IDX = "IdxFound";
	static final String LIB_KEYPARTS = "NbKeyParts";
	int pNbKeyParts;// Nombre de parties de la clé
	/**
	 * Created on first use and shared by every line appended afterwards. Branch texts stay in it
	 * between calls, and the same object is passed to each new line's setColumns.
	 */
	private CNodeArgTblResu pWorkingVal = null;// variable interne recevant le texte de chaque ligne

	CAdapiLeftListHierarchic(final ITracer aTracer, final IAdapiClient aAdapiClient, final CAdapiStackedWindow aStackedWindow, final CAdapiScreen aAdapiScreen, final int aEntityIndexBaseOne, final String aId, final int aListFormat, final int aNbColumns,
			final int aNbKeyParts) {
		super(aTracer, aAdapiClient, aStackedWindow, aAdapiScreen, aEntityIndexBaseOne, aId, aListFormat, aNbColumns);
		pNbKeyParts = aNbKeyParts;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LIB_KEYPARTS, pNbKeyParts);
		super.addDescrInTB(aTB);
		return aTB;
	}

	@Override
	public void appendServerLine(final int aIdx, final int aBranche, final String aTxt, final CNodeArgTblResu aVal, final CNodeArgTblResu aClf, final CNodeArgTblResu aClp) {
		// Branch 1 only stores the text and adds no line.
		boolean wIsBanch = (aBranche == 1);
		if (pTracer.traceLevelFilter(9)) if (pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_APPEND_SERVER_LINES);
			wTB.appendDescr(LIB_FORMAT, getListFormatInString());
			wTB.appendDescr(LIB_BRANCH, wIsBanch);
			wTB.appendDescr(LIB_TXT, aTxt);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Le texte est placé dans la dernière variable de workingVal (indice de la dernière variable de aClf)
		int wIdxResuToSetInWorkingVal = aClf.size() - 1;
		setTextInWorkingVal(aTxt, wIdxResuToSetInWorkingVal);
		/*
		 * Une ligne est créée et ajoutée dans le vector. Mais si branche = 1 on ne fait que stocker le texte
		 */
		if (!wIsBanch) {
			// créé une ligne par inspiration de la ligne référence
			CAdapiLeftListLine wLeftListLine = (CAdapiLeftListLineLevel) ((CAdapiLeftListLineLevel) pEntrySup).clone();
			// pEntrySup must be a CAdapiLeftListLineLevel.
			wLeftListLine.setColumns(aIdx - 1, pWorkingVal, aClf);
			wLeftListLine.forceServerValueModification();
			pLines.add(wLeftListLine);
			setLinesAdded();
		}
	}

	public int getNbKeyParts() {
		return pNbKeyParts;
	}

	private void initWorkingVal() {
		// Sized from the reference line's variable count at first use. A later widening by
		// changeColumnsFormats does not resize it.
		pWorkingVal = new CNodeArgTblResu(pTracer, pEntrySup.getNbVar());
	}

	@Override
	public boolean setServerSelectLine(int aNewState, final CNodeArgTblResu aCle) {
		// In picking hierarchic format only the found line takes the new state, and the result
		// reports whether it was found. Every other format uses the parent's selection logic.
		if (isListFormat(FMT_PICKING_HIERARCHIC)) {
			int wSelectedIdx = findLineIdx(aCle);
			boolean wFound = wSelectedIdx > -1;
			if (pTracer.traceLevelFilter(5)) if (pTracer.traceModuleFilter("lst")) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_SET_SERVER_SELECT);
				wTB.appendDescr(LIB_NEW_STATE, stateToString(aNewState));
				wTB.appendDescr(LIB_FOUND, wFound);
				wTB.appendDescr(LIB_FOUND_IDX, wSelectedIdx);
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			if (wFound) {
				((CAdapiLeftListLineLevel) pLines.get(wSelectedIdx)).setEntityState(aNewState);
			}
			return wFound;
		}
		return super.setServerSelectLine(aNewState, aCle);
	}

	private void setTextInWorkingVal(final String aTxt, final int aIdxResuToSetInWorkingVal) {
		if (pWorkingVal == null) {
			initWorkingVal();
		}
		pWorkingVal.setResu(aIdxResuToSetInWorkingVal, CStructResu.X3TYP_STRU, aTxt);

	}

}
