package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CNodeArgTblResu;

/*
 * 
 * Gére le lien entre une listes de lignes(CAdapiLeftListLine) et une entité(CAdapiLeftListLine) pour laquelles on détermine des propriétés (setColumnsTitles) Ex d'utilisation: On crée une liste de
 * ligne avec deux colonnes, Acronyme fill, et description(titre), puis pour pour chaque ligne on y ajoute une valeur pour acronyme et une autre pour empl fill
 */
public class CAdapiLeftList extends CAdapiDataSrc implements ITraversable, IDescriber, ITraceDescriber {
	/**
	 * The codes are not in order: picking hierarchic is 3 and picking flat is 5. Only
	 * FMT_HIERARCHIC and FMT_PICKING_HIERARCHIC count as hierarchic.
	 */
	static final int FMT_FLAT = 1;
	static final int FMT_HIERARCHIC = 2;
	static final int FMT_PICKING_FLAT = 5;
	// Valeurs assignées à pListFormat
	static final int FMT_PICKING_HIERARCHIC = 3;
	static final int FMT_RECURSIVE = 4;

	static final String LABEL_FMT_FLAT = "FLAT";
	static final String LABEL_FMT_HIERARCHIC = "HIERARCHIEC";
	static final String LABEL_FMT_PICKING_FLAT = "PICKING_FLAT";
	static final String LABEL_FMT_PICKING_HIERARCHIC = "PICKING_HIERARCHIC";
	// Valeurs descriptives pour les formats
	static final String LABEL_FMT_RECURSIVE = "RECURSIVE";
	static final String LIB_BRANCH = "Branch";
	
	static final String LIB_DEFS_FORMATS = "Formats";
	static final String LIB_DEFS_TITLES = "Titles";
	static final String LIB_FMT_UNKNOWN = "unknown format";// Valeur du format non mappée
	static final String LIB_FORMAT = "Format";
	static final String LIB_FOUND = "Found";// Label
	static final String LIB_HIERARCHIC = "Hierarchic";// Valeur type string descriptive par rapport au format
	static final String LIB_IDX = "Idx";
	// Label descriptifs des champs échangés
	static final String LIB_IDX_CURRENT = "CurrentSelectedIdx";// label ligne sélectionnée
	static final String LIB_IDX_TO_SELECT = "IdxToBeSelected";// label ligne à sélectionner
	static final String LIB_METHOD_APPEND_SERVER_LINES = "appendServerLine";
	static final String LIB_METHOD_CHANGE_COLS_FORMATS = "changeColumnsFormats";
	static final String LIB_METHOD_CHANGE_COLS_TITLES = "changeColumnsTitles";
	static final String LIB_METHOD_FIND_LINE_IDX = "findLineIdx";
	// Libs toString pour debugging
	static final String LIB_METHOD_SET_SERVER_SELECT = "setServerSelectLine";
	static final String LIB_NB_FORMATS = "NbFormats";
	static final String LIB_NEW_STATE = "NewState";// Label descriptifs utiliser dans des traces
	static final String LIB_TXT = "Text";
	static final String LIB_TYP = "Type";
	static final String LIB_TYP_UNKNOWN = "unknown type";// Valeur du type non mappé

	static String formatToString(final int aFormat) {
		String wLabel;
		switch (aFormat) {
		case FMT_FLAT:
			wLabel = LABEL_FMT_FLAT;
			break;
		case FMT_HIERARCHIC:
			wLabel = LABEL_FMT_HIERARCHIC;
			break;
		case FMT_PICKING_HIERARCHIC:
			wLabel = LABEL_FMT_PICKING_HIERARCHIC;
			break;
		case FMT_RECURSIVE:
			wLabel = LABEL_FMT_RECURSIVE;
			break;
		case FMT_PICKING_FLAT:
			wLabel = LABEL_FMT_PICKING_FLAT;
			break;
		default:
			// An unmapped code gives a label that includes the number instead of failing.
			wLabel = CStringFacilities.toStringDescr(LIB_FMT_UNKNOWN, aFormat);
			break;
		}
		return wLabel;
	}

	static boolean isHierarchicFormat(final int aFormat) {
		return aFormat == FMT_HIERARCHIC || aFormat == FMT_PICKING_HIERARCHIC;
	}

	static boolean isRecursiveFormat(final int aFormat) {
		return aFormat == FMT_RECURSIVE;
	}

	// indique si des titres ont été modifiés
	private boolean pColumnTitleModified = false;
	/**
	 * -1 means no selected line. After an unmatched key it can also hold -999, so every check
	 * treats any negative value as none.
	 */
	int pCurrentSelectedLine = -1;// Relatif au serveur Ixvodex, 0 Based
	int pListFormat;// Un des formats FMT_*
	// Indique si le nombre de colonnes d'une liste a été modifiée
	private boolean pNbColumnModified = false;

	CAdapiLeftList(final ITracer aTracer, final IAdapiClient aAdapiClient, final CAdapiStackedWindow aStackedWindow, final CAdapiScreen aAdapiScreen,
			final int aEntityIndexBaseOne, final String aId, final int aListFormat, final int aNbColumns) {
		super(aTracer, aAdapiClient, aStackedWindow, aAdapiScreen, aEntityIndexBaseOne, aId, 300, aNbColumns,null);
		pListFormat = aListFormat;
	}

	// Description : utilise pour toString()
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_FORMAT, formatToString(pListFormat));
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LIB_FORMAT, formatToString(pListFormat));
		super.addDescrInTB(aTB);
		return aTB;
	}

	// Ajoute une ligne à la liste. Le vector pLines gére le stockage
	public void appendServerLine(int aIdx, final int aBranche, final String aTxt, CNodeArgTblResu aVal, final CNodeArgTblResu aClf, final CNodeArgTblResu aClp) {
		if (pTracer.traceLevelFilter(9)) if (pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_APPEND_SERVER_LINES);
			wTB.appendDescr(LIB_FORMAT, getListFormatInString());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Créer la ligne à partir de celle de référence de cette liste
		CAdapiLeftListLine wLeftListLine = (CAdapiLeftListLine) ((CAdapiLeftListLine) pEntrySup).clone();
		// -1 stands for the next position, taken from size(). setColumns then gets aIdx - 1, so
		// with size 4 it gets 3. The line is always appended at the end of pLines whatever aIdx
		// is.
		if (aIdx == -1) {
			aIdx = size();
		}
		wLeftListLine.setColumns(aIdx - 1, aVal, aClf);
		pLines.add(wLeftListLine);
		setLinesAdded();
	}

	// Remplace la ligne de référence si le nombre de formats dépasse le nombre de colonnes
	public void changeColumnsFormats(CNodeArgTblResu aFormats) {
		// This trace depends on isTraceParametersOn rather than on a trace level.
		if (pTracer.isTraceParametersOn()) if (pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CHANGE_COLS_FORMATS);
			wTB.appendDescr("NbCols", getNbColumns());
			wTB.appendDescr(LIB_NB_FORMATS, aFormats.size());
			wTB.appendDescr(LIB_DEFS_FORMATS, aFormats);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CAdapiLeftListLine wLeftListLine;
		// Only more formats than columns replaces the reference line, with one sized to the format
		// count. Lines added earlier were cloned from the old reference and are left as they are.
		// pNbColumnModified stays true until razModification.
		if (aFormats.size() > getNbColumns()) {
			wLeftListLine = CAdapiListOfLeftListsFactory.instanciateNewLeftListEntrySup(pTracer, getAdapiClient(), getStackedWindow(), this, aFormats.size());
			setEntrySup(wLeftListLine);
			pNbColumnModified = true;
		} else {
			wLeftListLine = (CAdapiLeftListLine) getEntrySup();
		}
		wLeftListLine.setColumnsFormats(aFormats);
	}

	// Remplace les titres des colonnes de la ligne de référence
	public void changeColumnsTitles(CNodeArgTblResu aTitles) {
		if (pTracer.traceLevelFilter(5)) if (pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CHANGE_COLS_TITLES);
			wTB.appendDescr(LIB_DEFS_TITLES, aTitles);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Il faut une ligne de reférence
		((CAdapiLeftListLine) pEntrySup).setColumnsTitles(aTitles);
		pColumnTitleModified = true;
	}

	// Cherche l'index de la ligne dont la clé est égale à aCle, -999 si aucune
	int findLineIdx(final CNodeArgTblResu aCle) {
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++) {
			CAdapiLeftListLine wLine = (CAdapiLeftListLine) pLines.get(wI);
			CNodeArgTblResu wCle = wLine.getCle();
			if (wCle == null) {
				if (pTracer.traceLevelFilter(1)) if (pTracer.traceModuleFilter("lst")) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_FIND_LINE_IDX);
					wTB.appendDescr(LIB_IDX, new Exception("no cle in line [" + wI + "]"));
					pTracer.trace(this, 1, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} else if (wCle.equals(aCle)) return wI;
		}
		return -999;
	}

	public CAdapiLeftListLine getFirstLine() {
		if (pLines.size() > 0) return (CAdapiLeftListLine) pLines.firstElement();
		return null;
	}

	public CAdapiLeftListLine getLastLine() {
		if (pLines.size() > 0) return (CAdapiLeftListLine) pLines.lastElement();
		return null;
	}

	@Override
	public int getLengthOfDescr() {
		return pId != null ? 16 + pId.length() : 16;
	}

	public String getListFormatInString() {
		// Gives the raw code, not the label from formatToString.
		return String.valueOf(pListFormat);
	}

	// Indique que des titres de colonnes ont été modifiés
	public boolean hasColumnTitleModified() {
		return pColumnTitleModified;
	}

	// Indique que le nombre de colonnes a été modifié. Dans ce cas de nouvelles colonnes ont été créées
	public boolean hasNbColumnModified() {
		return pNbColumnModified;
	}

	public boolean isHierarchic() { return isHierarchicFormat(pListFormat); }

	boolean isListFormat(final int aListFormat) {
		return pListFormat == aListFormat;
	}

	public boolean isRecursive() { return isRecursiveFormat(pListFormat); }

	@Override
	public void razModification() {
		pNbColumnModified = false;
		pColumnTitleModified = false;
		super.razModification();
	}

	@Override
	public void removeServerLines() {
		// pCurrentSelectedLine is not reset here. The bound checks in setServerSelectLine keep a
		// stale index from reaching past the end.
		pLines.removeAllElements();
		setLinesSuppressed();
	}

	// Repositionne la ligne sélecionnée par le serveur ixvodex . L'arguement est une clé informelle.
	public boolean setServerSelectLine(int aNewState, final CNodeArgTblResu aCle) {
		int wSelectedIdx = findLineIdx(aCle);
		boolean wFound = wSelectedIdx > -1;
		if (pTracer.traceLevelFilter(5)) if (pTracer.traceModuleFilter("lst")) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SET_SERVER_SELECT);
			wTB.appendDescr(LIB_NEW_STATE, stateToString(aNewState));
			wTB.appendDescr(LIB_FOUND, wFound);
			wTB.appendDescr(LIB_IDX_TO_SELECT, wSelectedIdx);
			wTB.appendDescr(LIB_IDX_CURRENT, pCurrentSelectedLine);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// In picking flat format only the found line takes the new state. No current selection is
		// tracked and the other lines are left alone.
		if (isListFormat(FMT_PICKING_FLAT)) {
			if (wFound) {
				((CAdapiLeftListLine) pLines.get(wSelectedIdx)).setEntityState(aNewState);
			}
		} else {
			// For state 16, when another line is found it takes 16 and the former current line is
			// forced to 17. When nothing matches, the former current line gets 17 and the stored
			// index becomes negative.
			if (aNewState == 16) {
				if (wSelectedIdx != pCurrentSelectedLine) {
					if (wSelectedIdx > -1) {
						((CAdapiLeftListLine) pLines.get(wSelectedIdx)).setEntityState(aNewState);
						if (pCurrentSelectedLine > -1 && pCurrentSelectedLine < pLines.size()) {
							((CAdapiLeftListLine) pLines.get(pCurrentSelectedLine)).forceEntityState(17);
						}
					} else if (pCurrentSelectedLine > -1 && pCurrentSelectedLine < pLines.size()) {
						((CAdapiLeftListLine) pLines.get(pCurrentSelectedLine)).setEntityState(17);
					}
				} else { // Même ligne que l'interaction
					// La même ligne sera réactivée
					if (wSelectedIdx > -1 && wSelectedIdx < pLines.size()) {
						((CAdapiLeftListLine) pLines.get(wSelectedIdx)).setEntityState(aNewState);
					}

				}
				pCurrentSelectedLine = wSelectedIdx;
			} else if (aNewState == 17) {
				if (wSelectedIdx > -1) {
					((CAdapiLeftListLine) pLines.get(wSelectedIdx)).setEntityState(aNewState);
				}
				pCurrentSelectedLine = -1;
			}
		}
		// Returns true even when no line matched, unlike the hierarchic override.
		return true;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
