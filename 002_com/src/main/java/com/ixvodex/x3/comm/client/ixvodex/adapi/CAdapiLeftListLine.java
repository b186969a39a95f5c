/*
 * A line of a left list that holds the line's key (pCle) alongside the per-column variables it
 * inherits from the data-source line. setColumns stores the line index and key, then loads each
 * column's server result into its variable. When a result is a date and the variable is not yet a
 * date variable, it first swaps in a date variable. setColumnsFormats and setColumnsTitles apply
 * per-column server formats and titles the same way, column by column. The describer methods
 * report the key, or "No Key!" when none is set.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CNodeArgTblResu;
import com.ixvodex.x3.comm.protocol.CStructResu;

public class CAdapiLeftListLine extends CAdapiDataSrcLine implements Cloneable, ITraversable, IDescriber,
		ITraceDescriber {
	static final String LIB_CLE = "Key";
	static final String LIB_CLE_SIZE = "SizeOfKey";
	static final String LIB_COL_IDX = "ColIdx";
	static final String LIB_COL_VALUE = "Value";
	static final String LIB_COL_VALUE_MODIF = "Modif";
	static final String LIB_FORMAT_SIZE = "FormatSize";
	static final String LIB_LIG_IDX = "LigIdx";
	static final String LIB_METHOD_SET_COLUMNS = "setColumns";
	static final String LIB_NO_KEY = "No Key!";
	static final String LIB_NOVALUE = "no value";
	static final String LIB_SELECTED = "Selected";
	static final String LIB_VAL = "Val";

	/**
	 * Stays null until setColumns stores a key, and both describer methods check for that null
	 * case.
	 */
	CNodeArgTblResu pCle = null;

	CAdapiLeftListLine(ITracer aTracer, IAdapiClient aAdapiClient,
			CAdapiStackedWindow aStackedWindow, CAdapiLeftList aLeftList,
			String aId, int aNbVariables) {
		super(aTracer, aAdapiClient, aStackedWindow, aLeftList, aId,
				aNbVariables);
	}

	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB) {
		// The key is described before the inherited description, so it leads the full trace text.
		if (pCle != null)
			pCle.addDescrInTB(aTB);
		else {
			aTB.append(LIB_NO_KEY);
		}
		super.addDescrFullInTB(aTB);
		return aTB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, CAdapiLeftListLine.LIB_SELECTED,
				isStateSelected());
		if (pCle != null) {
			CStringFacilities.addInStringDescr(aSB, LIB_CLE_SIZE,
					String.valueOf(pCle.size()));
		} else {
			CStringFacilities.addInStringDescr(aSB, LIB_CLE_SIZE, LIB_NO_KEY);
		}
		return aSB;
	}

	@Override
	public Object clone() {
		// The data source is cast to CAdapiLeftList, so the clone is built with the same
		// collaborators, id and column count. cloneVars then copies the variables, and the clone
		// is marked with movement 'I'.
		CAdapiLeftListLine wClone = new CAdapiLeftListLine(pTracer, pAdapiClient,
				pAdapiRequester, (CAdapiLeftList) pAdapiDataSrc, pId, pNbVar);
		cloneVars(wClone);
		wClone.setMvt('I');
		return wClone;
	}

	public CNodeArgTblResu getCle() {
		return pCle;
	}

	void setColumns(int aIdx, CNodeArgTblResu aVal, CNodeArgTblResu aClf) {
		// The index and key are stored before tracing, so the trace below already shows the new
		// values.
		setLocalIndex(aIdx);
		pCle = aClf;
		if (pTracer.traceLevelFilter(9)
				&& pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SET_COLUMNS);
			wTB.appendDescr(LIB_LIG_IDX, getLocalIndex());
			wTB.appendDescr(LIB_CLE, pCle);
			wTB.appendDescr(LIB_VAL, aVal);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		int wNbResu = aVal.size();
		// The loop stops at whichever is smaller, the variable count or the result count. For
		// example, with 5 variables and 3 results, columns 0 to 2 are loaded and columns 3 and 4
		// keep their previous values.
		for (int wI = 0; (wI < pNbVar) && (wI < wNbResu); wI++) {
			CStructResu resu = aVal.getResu(wI);
			// A date result in a column whose variable is not a date variable replaces that
			// variable. Once replaced, the instanceof test sends later loads of that column to the
			// plain branch.
			if (resu.isDate() && (!(pVars[wI] instanceof CAdapiVariableDate))) {
				pTracer.trace("change format date");
				CAdapiVariable var = pVars[wI];
				IAdapiClient client = getAdapiClient();
				CAdapiClientConfig wConfig = client.getAdapiClientConfig();
				CAdapiFormat wFormat = new CAdapiFormat(pTracer,
						client.getFormaterKind(), "");
				int wLocalformat = wConfig
						.getIntParam("date.format");
				int wDatePivot = wConfig
						.getIntParam("date.pivot");
				// The date format is built from the client's formatter kind and then passed
				// through valiDateFormat, together with the configured date.format and date.pivot
				// parameters.
				wFormat = CAdapiVariableFactory.valiDateFormat(pTracer, client, wConfig,
						wFormat);

				// The new date variable copies the entity index, name, id, data type, size and
				// state of the variable it replaces.
				pVars[wI] = new CAdapiVariableDate(pTracer, this, var
						.getEntityIndexBaseOne(), var.getName(), var.getId(), var
						.getDataType(), var.getSize(), wFormat, var.getState(),
						wLocalformat, wDatePivot);

				// Unlike the plain branch, the value goes through setServerValue and the column is
				// marked to be formatted.
				pVars[wI].setMustBeFormated(true);
				pVars[wI].setServerValue(aVal.getResu(wI));
			} else {
				pVars[wI].setUnModifiableServerValue(aVal.getResu(wI));
			}
			if (pTracer.traceLevelFilter(9)
					&& pTracer.traceModuleFilter("lst")) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_SET_COLUMNS);
				wTB.appendDescr(LIB_LIG_IDX, getLocalIndex());
				wTB.appendDescr(LIB_COL_IDX, wI);
				if (!pVars[wI].hasValue()) {
					wTB.appendDescr(LIB_COL_VALUE, new String[] { LIB_NOVALUE });
				} else {
					wTB.appendDescr(LIB_COL_VALUE, new String[] { pVars[wI]
							.getBrowserValue() });
					// When the server value exceeds the variable size, the trace also records the
					// size and the raw server value.
					if (pVars[wI].isSizeOfServerValueTooLong()) {
						wTB.appendDescr(LIB_FORMAT_SIZE, pVars[wI].getSize());
						wTB.appendDescr(LIB_COL_VALUE, new String[] { pVars[wI]
								.getServerValue() });
					}
				}
				wTB.appendDescr(LIB_COL_VALUE_MODIF, pVars[wI]
						.hasServerValueModification());
				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	// le résultat correspond à la liste des variables
	void setColumnsFormats(CNodeArgTblResu aFormats) {
		int wFormaterKind = pAdapiClient.getFormaterKind();
		int wNbResu = aFormats.size();
		// Only non-null results whose format is valid change a column; any other entry leaves the
		// column's current format untouched.
		for (int wI = 0; (wI < pNbVar) && (wI < wNbResu); wI++) {
			CStructResu wFormatDef = aFormats.getResu(wI);
			if ((wFormatDef != null) && (wFormatDef.isNotNullResu())) {
				CAdapiFormat wFormat = new CAdapiFormat(wFormaterKind, wFormatDef
						.getValue());
				if (wFormat.isValid()) {
					pVars[wI].setServerFormat(wFormat);
					// Local-menu formats are stored but the column is flagged not to be formatted;
					// every other valid format is flagged to be formatted.
					pVars[wI].setMustBeFormated(wFormat.isLocalMenu() ? false
							: true);
				}
			}
		}
	}

	// le résultat correspond à la liste des variables
	void setColumnsTitles(CNodeArgTblResu aTitles) {
		int wNbResu = aTitles.size();
		for (int wI = 0; (wI < pNbVar) && (wI < wNbResu); wI++) {
			CStructResu wTitre = aTitles.getResu(wI);
			// A null or null-valued title leaves the column's existing title in place.
			if ((wTitre != null) && (wTitre.isNotNullResu())) {
				pVars[wI].setServerTitle(wTitre.getValue());
			}
		}
	}
}
