/*
 * Keeps the ordered lines of one screen bloc or left list, plus a template line that is cloned
 * whenever lines are inserted locally or by the server. Server removals mark lines with 'D'
 * instead of dropping them, and reindexAfterMvt renumbers local and server indexes after each
 * insert or removal. Suppressed lines are purged only by removeAllSuppressedLines, which runs from
 * razModification or when a full image copy is pending. setAffState and setLinesAddedOrSuppressed
 * decide whether the browser gets a delta or a full image copy, and traverseChilds and
 * traverseSettable walk the template and the lines for traversers and setters.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiRequest;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.Vector;

public class CAdapiDataSrc extends CAdapiEntity implements ITraversable, IDescriber, ITraceDescriber, IAdapiModifiable {

    /**
     * Kind reported by getKind; each constant's toString gives the lowercase name passed to its
     * constructor, so TABLE prints table.
     */
    public enum EAdapiSrcKind {
        LEFTLIST("leftlist"),
        LIST("list"),
        TABLE("table");

        private String pName = null;

        EAdapiSrcKind(String aName) {
            pName = aName;
        }

        @Override
        public String toString() {
            return pName;
        }
    }

    /**
     * Turns one of the four AFTB codes into its label for traces; any other value, such as 7,
     * yields the text aftb unknown followed by that number.
     */
    public static String aftbTypToString(int aAftbTyp) {
        switch (aAftbTyp) {
            case AFTB_START_COMPLETE:
                return LABEL_AFTB_START_COMPLETE;
            case AFTB_START_PARTIAL:
                return LABEL_AFTB_START_PARTIAL;
            case AFTB_END:
                return LABEL_AFTB_END;
            case AFTB_START_COMPLEMENT:
                return LABEL_AFTB_START_COMPLEMENT;
        }
        return "aftb unknown : " + aAftbTyp;
    }

    static final String AFTER_LOCAL_INSERT = " AFTER LOCAL INSERT";
    static final String AFTER_LOCAL_REMOVE = " AFTER LOCAL REMOVE";
    static final String BEFORE_LOCAL_INSERT = " BEFORE LOCAL INSERT";
    static final String BEFORE_LOCAL_REMOVE = " BEFORE LOCAL REMOVE";
    static final String BEFORE_SERVER_INSERT = " BEFORE SERVER INSERT";
    static final String BEFORE_SERVER_REMOVE = " BEFORE SERVER REMOVE";
    static final String LABEL_AFTB_END = "AFTB_END";
    static final String LABEL_AFTB_START_COMPLEMENT = "_AFTB_START_COMPLEMENT";
    static final String LABEL_AFTB_START_COMPLETE = "AFTB_START_COMPLETE";
    static final String LABEL_AFTB_START_PARTIAL = "AFTB_START_PARTIAL";

    static final String LABEL_MVT_LOCAL = "MVT_LOCAL";
    static final String LABEL_MVT_SERVER = "MVT_SERVER";

    /**
     * Values of pLinesAddedOrSuppressed; the trace in setLinesAddedOrSuppressed reads only their
     * sign, where above zero means lines were added.
     */
    static final int LINES_ADDED = 1;
    static final int LINES_NOT_MODIFIED = 0;
    static final int LINES_SUPPRESSED = -1;
    static final String LIB_BASPAG = "BasPage";
    static final String LIB_COMPLEMENT = "ComplementaryLoading";
    static final String LIB_DIM = "Dim";
    static final String LIB_ENTRYSUP = "EntrySup";
    static final String LIB_EXCEPTION = "Exception";
    static final String LIB_ID = "Id";
    static final String LIB_IDX = "Idx";
    static final String LIB_IST = "Instance";
    static final String LIB_KIND = "Kind";
    static final String LIB_LINE_SUPPRESSED_IDX = "LineIdx";
    static final String LIB_MESS = "Mess";
    static final String LIB_METHOD_INSERT_SERVER_LINES = "insertServerLines";
    static final String LIB_METHOD_REINDEX_AFTER = "reindexAfterMvt";
    static final String LIB_METHOD_REINDEX_AFTER_AFTER = "reindexAfterMvt";
    static final String LIB_METHOD_REINDEX_ALL_AFTER = "reindexAllAfterInsert";
    static final String LIB_METHOD_RELEASE_ALL_MVTS = "releaseAllMvts";
    static final String LIB_METHOD_REMOVE_SERVER_LINES = "removeServerLines";
    static final String LIB_METHOD_SET_ENTRY_SUP = "setEntrySup";
    static final String LIB_METHOD_SETAFFSTATE = "setAffState";
    static final String LIB_METHOD_SETUSTSENREBIND = "setMustSendRebindCopy";
    static final String LIB_METHOD_TRAVERSE_SETTABLE = "traverseSettable";
    static final String LIB_MUSTSENDIMAGE = "MustSendImage";
    static final String LIB_MUSTSENREBIND = "MustSendRebindCopy";
    static final String LIB_MVT = "Mvt";
    static final String LIB_MVT_KIND = "MvtKind";
    static final String LIB_NB_COLS = "NbCols";
    static final String LIB_NB_EXIST_LINES = "NbExistingLines";
    static final String LIB_NB_LINES = "NbLines";
    static final String LIB_NBREC = "NbDRecs";
    static final String LIB_PARTIAL = "PartialLoading";
    static final String LIB_PARTIAL_NB_LINES = "PartialNbLines";
    static final String LIB_SETTER = "Setter";
    static final String LIB_START_IDX = "StartIdx";
    static final String LIB_TARGET_IDX = "targetIdx";
    static final String LIB_TARGET_LINE = "targetLine";
    static final String LIB_TYPEAFTB = "AftbTyp";
    /**
     * Passed to findWithIndex and getLastIdx to pick the local index; any other value there picks
     * the server index.
     */
    private static final int LOCAL_IDX = 2;
    /**
     * MVT_LOCAL and MVT_SERVER reach reindexAfterMvt only to choose the label written to its
     * trace; the renumbering is the same for both.
     */
    private static final int MVT_LOCAL = 2;
    private static final int MVT_SERVER = 1;
    /**
     * Values of pDataSrcType: 'E' makes isBlocOfScreen true and 'Q' makes isLeftList true.
     */
    public static final char TYPE_LEFTLIST = 'Q';
    public static final char TYPE_SCREEN = 'E';
    CAdapiScreen pAdapiScreen;
    /**
     * Loading-type codes given to setAffState; AFTB_END leaves the loading state unchanged.
     */
    static final int AFTB_START_COMPLETE = 0;
    static final int AFTB_END = 1;
    static final int AFTB_START_PARTIAL = 2;
    static final int AFTB_START_COMPLEMENT = 3;
    private boolean pComplementaryLoading = false;
    /**
     * Holds the type of the latest start call; razAffState copies it into pLastAftbTyp, which
     * setLinesAddedOrSuppressed reads in the next cycle.
     */
    private int pCurrentAftbTyp = AFTB_START_COMPLETE;
    int pDataSrcType = TYPE_SCREEN;
    private int pDim;
    /**
     * Template line cloned for each inserted line; setEntrySup gives it local index -1 and server
     * index 0, values that no live line gets from reindexAfterMvt.
     */
    CAdapiDataSrcLine pEntrySup = null;
    /**
     * Server index recorded by the first setMustSendRebindCopy call of a cycle; -1 means none yet
     * and is restored by razMustSendFlags.
     */
    int pIndexLastModifiedRecord = -1;
    private boolean pInsert = false;
    EAdapiSrcKind pKind = null;
    private int pLastAftbTyp = AFTB_START_COMPLETE;
    /**
     * Lines in display order, including lines marked suppressed, which stay in place until
     * removeAllSuppressedLines drops them; size() and hasDimOverFlow count them too.
     */
    Vector<CAdapiDataSrcLine> pLines;
    /**
     * First kind of change in the current cycle, one of the LINES_ constants;
     * razLinesAddedOrSuppressed resets it.
     */
    int pLinesAddedOrSuppressed = LINES_NOT_MODIFIED;
    boolean pMustSendImageCopyToBrowser = false;
    boolean pMustSendRebindCopyToBrowser = false;
    private final int pNbColumns;
    /**
     * Line count of the last partial load; traverseChilds stops at it while loading is partial and
     * starts from it while loading is complementary, and razAffState does not clear it.
     */
    private int pNbPartialLines = 0;
    private boolean pPartialLoading = false;
    CAdapiStackedWindow pStackedWindow;
    private String pVarBasPage = null;

    /**
     * The dim is clamped so that 0 or a negative value becomes 1; the line list starts empty and
     * the template is set later through setEntrySup.
     */
    CAdapiDataSrc(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aAdapiRequester, CAdapiScreen aAdapiScreen, int aEntityIndexBaseOne, String aDataSourceID, int aDim, int aNbField, String aVarBasPage) {
        super(aTracer, aAdapiClient, aDataSourceID, aEntityIndexBaseOne, CAdapiEntityTyp.BLOC);
        pLines = new Vector<>();
        pStackedWindow = aAdapiRequester;
        pAdapiScreen = aAdapiScreen;
        pDim = aDim < 1 ? 1 : aDim;
        pNbColumns = aNbField;
        pVarBasPage = aVarBasPage;
    }

    /**
     * Writes the id, dim and kind, the bas page only when it is non-empty, and the line count with
     * suppressed lines included.
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
        CStringFacilities.addInStringDescr(aSB, LIB_DIM, getDim());
        CStringFacilities.addInStringAttributs(aSB, LIB_DIM, String.valueOf(getKind()));
        if (hasVarBasPage()) {
            CStringFacilities.addInStringDescr(aSB, LIB_BASPAG, pVarBasPage);
        }
        CStringFacilities.addInStringDescr(aSB, LIB_NBREC, pLines.size());
        return aSB;
    }

    /**
     * Writes the same content as addDescrInSB to a trace buffer, with the kind under its own
     * label.
     */
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LIB_ID, new String[]{pId});
        aTB.appendDescr(LIB_DIM, getDim());
        aTB.appendDescr(LIB_KIND, new String[]{String.valueOf(getKind())});
        if (hasVarBasPage()) {
            aTB.appendDescr(LIB_BASPAG, new String[]{pVarBasPage});
        }
        aTB.appendDescr(LIB_NBREC, pLines.size());
        return aTB;
    }

    /**
     * Adds the line at the end without reindexing or setting the added flag, so it does not count
     * as a change for the browser.
     */
    void appendFirstBlankLine(CAdapiDataSrcLine aDataSrcEntry) {
        pLines.addElement(aDataSrcEntry);
    }

    /**
     * The new local index is one past the last live line's. getLastLocalIndex returns 0 both when
     * there is no live line and when there is a single line at index 0, so both cases ask for
     * index 1. In the empty case the new line ends at local index 0 after reindexAfterMvt.
     */
    public CAdapiDataSrcLine appendLocalRecord() throws CAdapiException {
        int aLocalIdxMvt = getLastLocalIndex() + 1;
        return insertLocalLine(aLocalIdxMvt);
    }

    /**
     * Fills the error.traverse.settable resource text with the instance's alphanumeric code, this
     * bloc's full id and the setter's class name, then appends the message found under the given
     * suffix key.
     */
    private String buildMessErrorTraverse(CStructIst aStructIst, IAdapiModifier aAdapiSetter, String aKeyOfMessSuffix) {
        String wMess = pAdapiClient.getAdapiResources().getMessage("error.traverse.settable");
        wMess = CStringFacilities.sprintf(wMess, aStructIst.getAlphanumCodage(), getEntityFullId(), CStringFacilities.getClasseName(aAdapiSetter.getClass()));
        return wMess + pAdapiClient.getAdapiResources().getMessage(aKeyOfMessSuffix);
    }

    /**
     * Delta stays preferred unless more than 5 lines are modified and they make up more than half
     * of all lines by integer percent. 8 of 10 gives 80 and returns false; 6 of 12 gives exactly
     * 50 and returns true. With no lines the count test fails first, so no division by zero
     * occurs.
     */
    public boolean calcIfBetterToSendDelta() {
        boolean wDela = true;
        int wNbModifiedEntry = 0;
        int wMax = pLines.size();
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiDataSrcLine wEntry = pLines.get(wI);
            if (wEntry.isModified()) {
                wNbModifiedEntry++;
            }
        }
        if (wNbModifiedEntry > 5 && wNbModifiedEntry * 100 / wMax > 50) {
            wDela = false;
        }
        // Traced at level 9, and only when the answer is a full send.
        if (!wDela && pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(".calcIfBetterToSendDelta");
            wTB.appendDescr(LIB_ID, new String[]{getId()});
            wTB.appendDescr("NbModifiedEntry", wNbModifiedEntry);
            wTB.appendDescr("NbEntry", wMax);
            wTB.appendDescr("IsDelaBetter", wDela);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wDela;
    }

    /**
     * Traces every line with its vector position, suppressed lines included; the callers run it
     * only when debug tracing and the mod module filter are on.
     */
    private void dumpLines(String aTitle) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("dumpLines");
        wTB.append(aTitle);
        int wMax = pLines.size();
        wTB.appendDescr("NbLine", wMax);
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiDataSrcLine wLine = pLines.get(wI);
            wTB.append('\n');
            wTB.appendDescr(LIB_LINE_SUPPRESSED_IDX, wI);
            wLine.addDescrInTB(wTB);
        }
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Fast path: the line at vector position wI usually has local index wI. Otherwise a linear
     * search looks for that local index, and when none matches, the line at position wI is
     * returned anyway. wI must lie within pLines.
     */
    private CAdapiDataSrcLine findDataSrcLine(int wI) {
        CAdapiDataSrcLine wDataSrcLine = pLines.get(wI);
        if (wDataSrcLine.getLocalIndex() == wI) {
            return wDataSrcLine;
        }
        boolean find = false;
        for (int i = 0; i < pLines.size() && !find; i++) {
            if (pLines.get(i).getLocalIndex() == wI) {
                wDataSrcLine = pLines.get(i);
                find = true;
            }
        }

        return wDataSrcLine;
    }

    private CAdapiDataSrcLine findEntry(int aRecordIdx) throws CAdapiException {
        int wIndexVector = findWithLocalIndex(aRecordIdx);
        return getEntry(wIndexVector);
    }

    /**
     * The linear scan does not skip suppressed lines, so a marked line can still match. When
     * nothing matches, the message lists the data source id, the index and its kind, the line
     * count and each line's short description; it is traced at level 9 and thrown as NO_RECORD.
     */
    private int findWithIndex(int aIdxKind, int aIdx) throws CAdapiException {
        int wMax = pLines.size();

        for (int wI = 0; wI < wMax; wI++) {
            CAdapiDataSrcLine wEntry = pLines.get(wI);
            if (aIdxKind == LOCAL_IDX) {
                if (wEntry.getLocalIndex() == aIdx) {
                    return wI;
                }
            } else if (wEntry.getServerIndex() == aIdx) {
                return wI;
            }
        }
        StringBuilder wSB = new StringBuilder(128);
        wSB.append(".findFromIndex:");
        wSB.append(" DS:[").append(pId).append(']');
        wSB.append(" Idx:[").append(aIdx).append(']');
        if (aIdxKind == LOCAL_IDX) {
            wSB.append(" (Idx LOCAL)");
        } else {
            wSB.append(" (idx SERVER)");
        }
        wSB.append(" NbRec=[").append(pLines.size()).append(']');
        wSB.append(" Entries=[");

        for (int wJ = 0; wJ < wMax; wJ++) {
            CAdapiDataSrcLine wEntry = pLines.get(wJ);
            wEntry.addDescrMiniInSB(wSB);
            wSB.append(',');
        }
        wSB.append(']');
        pTracer.trace(this, 9, wSB.toString());
        throw new CAdapiException(CAdapiException.NO_RECORD, wSB.toString());
    }

    private int findWithLocalIndex(int aLocalIdx) throws CAdapiException {
        return findWithIndex(LOCAL_IDX, aLocalIdx);
    }

    /**
     * Screen id, then a comma, then this bloc's one-based index in alphanumeric form.
     */
    @Override
    public String getAdxId() {
        return pAdapiScreen.getAdxId() + ',' + getEntityIndexBaseOneInAlphanumFormat();
    }

    public int getDim() {
        return pDim;
    }

    private CAdapiDataSrcLine getEntry(int aIndexVector) {
        return pLines.get(aIndexVector);
    }

    public CAdapiDataSrcLine getEntrySup() {
        return pEntrySup;
    }

    /**
     * Returns null on an empty list; the first element may be a suppressed line.
     */
    CAdapiRecord getFirstRecord() {
        if (pLines.size() == 0) {
            return null;
        }
        return pLines.firstElement();
    }

    public boolean getInsert() {
        return pInsert;
    }

    @Override
    public String getIstDescr() {
        return pAdapiScreen.getIstDescr() + CStringFacilities.toStringDescr("blc", getEntityIndexBaseOne());
    }

    /**
     * Computed once and cached: TABLE for a screen bloc with a bas page, LIST for a screen bloc of
     * dim 1 without one, LEFTLIST for a left list. A screen bloc with dim above 1 and no bas page
     * matches none of these, so null is returned and the check runs again on the next call.
     */
    public EAdapiSrcKind getKind() {
        if (pKind == null) {
            if (isBlocTableau()) {
                pKind = EAdapiSrcKind.TABLE;
            } else if (isBlocFiche()) {
                pKind = EAdapiSrcKind.LIST;
            } else if (isLeftList()) {
                pKind = EAdapiSrcKind.LEFTLIST;
            }
        }
        return pKind;
    }

    /**
     * Scans backward for the last line not marked suppressed and returns its local or server
     * index; when there is no such line it returns 0.
     */
    private int getLastIdx(int aIdxKind) {
        int wI = pLines.size();
        for (wI--; wI >= 0; wI--) {
            CAdapiDataSrcLine wEntry = pLines.get(wI);
            if (wEntry.isNotSuppressed()) {
                if (aIdxKind == LOCAL_IDX) {
                    return wEntry.getLocalIndex();
                }
                return wEntry.getServerIndex();
            }
        }
        return 0;
    }

    private int getLastLocalIndex() {
        return getLastIdx(LOCAL_IDX);
    }

    /**
     * Returns null on an empty list; the last element may be a suppressed line.
     */
    CAdapiRecord getLastRecord() {
        if (pLines.size() == 0) {
            return null;
        }
        return pLines.lastElement();
    }

    /**
     * Initial capacity used by toStringDescr.
     */
    @Override
    public int getLengthOfDescr() {
        return 48;
    }

    public int getNbColumns() {
        return pNbColumns;
    }

    public int getNbPartialLines() {
        return pNbPartialLines;
    }

    @Deprecated
    public String getOneFieldValue(int aRecordIdx, String aFieldId) throws CAdapiException {
        CAdapiRecord wRecord = getRecord(aRecordIdx);
        return wRecord.getField(aFieldId).getFormatedValue();
    }

    /**
     * Counts the lines not marked suppressed, unlike size(), which counts every element.
     */
    public int getRealSize() {
        int wRealSize = 0;
        int wMax = pLines.size();
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiDataSrcLine wLine = pLines.get(wI);
            if (!wLine.isSuppressed()) {
                wRealSize++;
            }
        }
        return wRealSize;
    }

    public CAdapiRecord getRecord(int aRecordIdx) throws CAdapiException {
        return findEntry(aRecordIdx);
    }

    /**
     * Adds one for the template only when the dim exceeds 1 and a template exists; suppressed
     * lines are counted.
     */
    @Deprecated
    public int getSize() {
        int wSize = pLines.size();
        if (getDim() > 1 && pEntrySup != null) {
            wSize++;
        }
        return wSize;
    }

    CAdapiStackedWindow getStackedWindow() {
        return pStackedWindow;
    }

    /**
     * Having a template line is what makes a bloc count as having columns.
     */
    public boolean hasColumn() {
        return hasEntrySup();
    }

    /**
     * Compares the full element count, suppressed lines included, with the dim.
     */
    public boolean hasDimOverFlow() {
        return size() > getDim();
    }

    public boolean hasEntrySup() {
        return pEntrySup != null;
    }

    public boolean hasLinesAddedOrSuppressed() {
        return pLinesAddedOrSuppressed != LINES_NOT_MODIFIED;
    }

    boolean hasVarBasPage() {
        return pVarBasPage != null && pVarBasPage.length() > 0;
    }

    /**
     * Needs a template, because the new line is its clone. When appending, the clone goes at the
     * end and the start index passed on is the old size plus one, past every element, so
     * reindexAfterMvt renumbers all lines by suppression state alone. Otherwise the clone goes at
     * the vector position of the line holding that local index, and that line moves down. For live
     * lines at local 0, 1 and 2, inserting at 1 gives the clone local 1 and server 2, and the old
     * line becomes local 2. An unknown local index throws NO_RECORD before anything changes.
     */
    CAdapiDataSrcLine insertLocalLine(int aLocalIdxMvt) throws CAdapiException {
        int wIndexVector = 0;
        boolean wAppendLast = aLocalIdxMvt == getLastLocalIndex() + 1;
        if (wAppendLast) {
            wIndexVector = pLines.size() + 1;
        } else {
            wIndexVector = findWithLocalIndex(aLocalIdxMvt);
        }
        CAdapiDataSrcLine wDataSrcEntry = (CAdapiDataSrcLine) pEntrySup.clone();
        if (wAppendLast) {
            pLines.addElement(wDataSrcEntry);
        } else {
            pLines.insertElementAt(wDataSrcEntry, wIndexVector);
        }
        setLinesAdded();
        reindexAfterMvt(wIndexVector, 1, MVT_LOCAL, 'I');
        return wDataSrcEntry;
    }

    /**
     * aTargetLine is one-based: the new lines follow the line at that position, and 0 puts them
     * first. The added flag is set before the purge, so a flag raised by this call, for example
     * when lines were already suppressed in the cycle, clears suppressed lines before any position
     * is used. aTargetLine then counts positions in the purged list.
     */
    public void insertServerLines(int aTargetLine, int aNbLines) {
        int wTargetIdx = aTargetLine - 1;
        if (pTracer.isTraceParametersOn()) {
            if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
                dumpLines(BEFORE_SERVER_INSERT);
            }
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_INSERT_SERVER_LINES);
            wTB.appendDescr(LIB_TARGET_LINE, aTargetLine);
            wTB.appendDescr(LIB_TARGET_IDX, wTargetIdx);
            wTB.appendDescr(LIB_NB_LINES, aNbLines);
            wTB.appendDescr(LIB_NB_EXIST_LINES, pLines.size());
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        setLinesAdded();
        if (mustSendImageCopyToBrowser()) {
            removeAllSuppressedLines();
        }
        // Every clone goes in at the same position, so the clones end up in reverse creation
        // order; reindexAfterMvt replaces the provisional local indexes set here.
        for (int wI = 0; wI < aNbLines; wI++) {
            CAdapiDataSrcLine wDataSrcLine = (CAdapiDataSrcLine) getEntrySup().clone();
            wDataSrcLine.setLocalIndex(aTargetLine + wI);
            wDataSrcLine.setFormaterEntity(getEntrySup());
            wDataSrcLine.setMvt('I');
            pLines.add(wTargetIdx + 1, wDataSrcLine);
            if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_INSERT_SERVER_LINES);
                wTB.appendDescr("Ist", new String[]{wDataSrcLine.getAdxId()});
                wTB.append(wDataSrcLine.toStringDescrFull());
                pTracer.trace(this, 5, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
        reindexAfterMvt(wTargetIdx, aNbLines, MVT_SERVER, 'I');
    }

    public boolean isBlocFiche() {
        return isBlocOfScreen() && getDim() == 1 && !hasVarBasPage();
    }

    public boolean isBlocOfScreen() {
        return pDataSrcType == TYPE_SCREEN;
    }

    public boolean isBlocTableau() {
        return isBlocOfScreen() && hasVarBasPage();
    }

    public boolean isComplementaryLoading() {
        return pComplementaryLoading;
    }

    /**
     * Loading is complete when setAffState has set neither partial nor complementary loading.
     */
    public boolean isCompleteLoading() {
        return !pPartialLoading && !pComplementaryLoading;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Text form of isEmpty: 1 when there are no elements, with suppressed lines counting as
     * elements.
     */
    public String isEmptyInString() {
        return isEmpty() ? "1" : "0";
    }

    public boolean isLeftList() {
        return pDataSrcType == TYPE_LEFTLIST;
    }

    public boolean isPartialLoading() {
        return pPartialLoading;
    }

    public boolean mustSendImageCopyToBrowser() {
        return pMustSendImageCopyToBrowser;
    }

    public boolean mustSendRebindCopyToBrowser() {
        return pMustSendRebindCopyToBrowser;
    }

    /**
     * The current type is kept in pLastAftbTyp before the flags are cleared, so the next cycle
     * still knows whether this one was a partial load.
     */
    private void razAffState() {
        pLastAftbTyp = pCurrentAftbTyp;
        pPartialLoading = false;
        pComplementaryLoading = false;
    }

    private void razLinesAddedOrSuppressed() {
        pLinesAddedOrSuppressed = LINES_NOT_MODIFIED;
    }

    /**
     * Drops the lines marked suppressed without renumbering the remaining lines.
     */
    public void razLinesModifsPending() {
        removeAllSuppressedLines();
    }

    /**
     * Ends a cycle. Suppressed lines are dropped first; then the loading state, the change kind
     * and the must-send flags are reset, before the parent clears its own state.
     */
    @Override
    public void razModification() {
        razLinesModifsPending();
        razAffState();
        razLinesAddedOrSuppressed();
        razMustSendFlags();
        super.razModification();
    }

    private void razMustSendFlags() {
        pMustSendImageCopyToBrowser = false;
        pMustSendRebindCopyToBrowser = false;
        pIndexLastModifiedRecord = -1;
    }

    /**
     * Renumbers every line in one pass. A running count of live lines gives each live line local
     * index count-1 and server index count, and gives a suppressed line a local index equal to the
     * count plus a suppressed server index. Inside the range starting at aIdxOfFirstModifiedLine,
     * 'D' forces the suppressed case and any other movement forces the live case. Removing B from
     * live lines A, B, C yields A local 0 server 1, B local 1 suppressed, and C local 1 server 2.
     */
    private void reindexAfterMvt(int aIdxOfFirstModifiedLine, int aNbModifiedLines, int aMvtKind, char aMvt) {
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_REINDEX_AFTER);
            wTB.appendDescr(LIB_START_IDX, aIdxOfFirstModifiedLine);
            wTB.appendDescr(LIB_NB_LINES, aNbModifiedLines);
            wTB.appendDescr(LIB_MVT_KIND, new String[]{aMvtKind == MVT_SERVER ? LABEL_MVT_SERVER : LABEL_MVT_LOCAL});
            wTB.appendDescr(LIB_MVT, new String[]{CAdapiRecord.mvtToString(aMvt)});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        int wIdxOfFirstLineAfterModif = aIdxOfFirstModifiedLine + aNbModifiedLines;
        int wLineIndex = 0;
        int wMax = pLines.size();
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiDataSrcLine wDataSrcLine = pLines.get(wI);
            if (wI < aIdxOfFirstModifiedLine) {
                if (wDataSrcLine.isSuppressed()) {
                    wDataSrcLine.setLocalIndex(wLineIndex);
                    wDataSrcLine.setServerIndexSuppressed();
                } else {
                    wLineIndex++;
                    wDataSrcLine.setLocalIndex(wLineIndex - 1);
                    wDataSrcLine.setServerIndex(wLineIndex);
                }
            } else if (wI >= aIdxOfFirstModifiedLine && wI < wIdxOfFirstLineAfterModif) {
                if (aMvt == 'D') {
                    wDataSrcLine.setLocalIndex(wLineIndex);
                    wDataSrcLine.setServerIndexSuppressed();
                } else {
                    wLineIndex++;
                    wDataSrcLine.setLocalIndex(wLineIndex - 1);
                    wDataSrcLine.setServerIndex(wLineIndex);
                }
            } else if (wDataSrcLine.isSuppressed()) {
                wDataSrcLine.setLocalIndex(wLineIndex);
                wDataSrcLine.setServerIndexSuppressed();
            } else {
                wLineIndex++;
                wDataSrcLine.setLocalIndex(wLineIndex - 1);
                wDataSrcLine.setServerIndex(wLineIndex);
            }
            if (pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_REINDEX_AFTER);
                wTB.appendDescr(LIB_IDX, wI);
                wDataSrcLine.addDescrInTB(wTB);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
    }

    /**
     * Walks from the end, so removing an element does not shift positions still to be visited.
     */
    private void removeAllSuppressedLines() {
        for (int wI = pLines.size() - 1; wI > -1; wI--) {
            CAdapiDataSrcLine wDataSrcLine = pLines.get(wI);
            if (wDataSrcLine.isSuppressed()) {
                pLines.removeElementAt(wI);
                if (pTracer.isTraceDebugOn()) {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_RELEASE_ALL_MVTS);
                    wTB.appendDescr(LIB_LINE_SUPPRESSED_IDX, wI);
                    wDataSrcLine.addDescrInTB(wTB);
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
            }
        }
    }

    /**
     * Marks every line, starting from the first, as removed by the server.
     */
    public void removeServerLines() {
        removeServerLines(1, pLines.size());
    }

    /**
     * Unlike insertServerLines, aTargetLine here is the one-based position of the first line
     * removed. Every position in the range must exist, or the Vector access throws. The lines are
     * only marked 'D' at first.
     */
    public void removeServerLines(int aTargetLine, int aNbLines) {
        int wTargetIdx = aTargetLine - 1;
        char wMvt = 'D';
        if (pTracer.isTraceParametersOn()) {
            if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod")) {
                dumpLines(BEFORE_SERVER_REMOVE);
            }
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_REMOVE_SERVER_LINES);
            wTB.appendDescr(LIB_TARGET_LINE, aTargetLine);
            wTB.appendDescr(LIB_TARGET_IDX, wTargetIdx);
            wTB.appendDescr(LIB_NB_LINES, aNbLines);
            wTB.appendDescr(LIB_NB_EXIST_LINES, pLines.size());
            wTB.appendDescr(LIB_MVT, wMvt);
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        int wI = wTargetIdx;
        int wMax = wI + aNbLines;
        for (; wI < wMax; wI++) {
            CAdapiDataSrcLine wDataSrcLine = pLines.get(wI);
            wDataSrcLine.setMvt('D');
        }
        setLinesSuppressed();
        // With an image copy pending, the marked lines are dropped at once and the lines now in
        // the range are renumbered as live with 'M'; otherwise 'D' keeps them in place as
        // suppressed lines.
        if (mustSendImageCopyToBrowser()) {
            removeAllSuppressedLines();
            reindexAfterMvt(wTargetIdx, aNbLines, MVT_SERVER, 'M');
        } else {
            reindexAfterMvt(wTargetIdx, aNbLines, MVT_SERVER, 'D');
        }
    }

    /**
     * AFTB_END changes no state and is only traced. A complement start counts as complementary
     * only when no partial load is active. For example, after a partial start with 20 lines
     * followed by a complement, complementary stays false, an image copy is forced and partial is
     * cleared. Every type other than AFTB_END and partial clears partial loading, only a partial
     * start stores aNbLines, and a complete start does not clear complementary loading.
     */
    public void setAffState(int aAftbTyp, int aNbLines) {
        if (aAftbTyp != AFTB_END) {
            pCurrentAftbTyp = aAftbTyp;
            if (aAftbTyp == AFTB_START_COMPLEMENT) {
                pComplementaryLoading = !pPartialLoading;
                if (!pComplementaryLoading) //PARTIAL si partial et complement
                {
                    pMustSendImageCopyToBrowser = true;
                }
            }
            pPartialLoading = aAftbTyp == AFTB_START_PARTIAL;
            if (pPartialLoading) {
                pNbPartialLines = aNbLines;
            }
        }
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETAFFSTATE);
            wTB.appendDescr(LIB_TYPEAFTB, new String[]{aftbTypToString(aAftbTyp)});
            wTB.appendDescr(LIB_PARTIAL, pPartialLoading);
            if (pPartialLoading) {
                wTB.appendDescr(LIB_PARTIAL_NB_LINES, pNbPartialLines);
            }
            wTB.appendDescr(LIB_COMPLEMENT, pComplementaryLoading);
            if (pComplementaryLoading) {
                wTB.appendDescr(LIB_NB_LINES, aNbLines);
            }
            if (pMustSendImageCopyToBrowser) {
                wTB.appendDescr(LIB_MUSTSENDIMAGE, pMustSendImageCopyToBrowser);
            }
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * No lower bound is applied here, unlike in the constructor.
     */
    protected void setDim(int aDim) {
        pDim = aDim;
    }

    /**
     * Local index -1 and server index 0 keep the template apart from live lines, whose reindexed
     * local indexes start at 0 and server indexes at 1; traverseChilds offers the template at
     * index -1.
     */
    void setEntrySup(CAdapiDataSrcLine aDataSrcEntry) {
        aDataSrcEntry.setServerIndex(0);
        pEntrySup = aDataSrcEntry;
        pEntrySup.setLocalIndex(-1);
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SET_ENTRY_SUP);
            wTB.appendDescr(LIB_ENTRYSUP, pEntrySup != null);
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    protected void setInsert(boolean aInsert) {
        pInsert = aInsert;
    }

    void setLinesAdded() {
        setLinesAddedOrSuppressed(LINES_ADDED);
    }

    /**
     * The first change of a cycle records its kind, and it forces an image copy if the previous
     * cycle ended in a partial load. A later change of the other kind, such as an insert after a
     * removal, also forces the copy; a repeat of the same kind leaves the flag as it is.
     */
    private void setLinesAddedOrSuppressed(int aLinesAddedOrSuppressed) {
        if (pLinesAddedOrSuppressed == LINES_NOT_MODIFIED) {
            pLinesAddedOrSuppressed = aLinesAddedOrSuppressed;
            if (pLastAftbTyp == AFTB_START_PARTIAL) {
                pMustSendImageCopyToBrowser = true;
            }
            if (pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("setLinesAddedOrSuppressed");
                wTB.appendDescr("FirstModif", new String[]{pLinesAddedOrSuppressed > 0 ? "LinesAdded" : "LinesSuppressed"});
                if (pLastAftbTyp == AFTB_START_PARTIAL) {
                    wTB.appendDescr("state is PartialLoading => MustSendImageCopyToBrowser", pMustSendImageCopyToBrowser);
                }
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        } else {
            if (pLinesAddedOrSuppressed != aLinesAddedOrSuppressed) {
                pMustSendImageCopyToBrowser = true;
            }
            if (pTracer.isTraceDebugOn()) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("setLinesAddedOrSuppressed");
                wTB.appendDescr("MultipleModif => MustSendImageCopyToBrowser", pMustSendImageCopyToBrowser);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }
    }

    void setLinesSuppressed() {
        setLinesAddedOrSuppressed(LINES_SUPPRESSED);
    }

    /**
     * The first call of a cycle records the server index. A later call with a different index, for
     * example 3 then 5, sets the rebind flag, while 3 then 3 leaves it false. Once set, the flag
     * and the recorded index stay until razMustSendFlags.
     */
    void setMustSendRebindCopy(int aServerIndex) {
        if (!pMustSendRebindCopyToBrowser) {
            if (pIndexLastModifiedRecord == -1) {
                pIndexLastModifiedRecord = aServerIndex;
            } else {
                pMustSendRebindCopyToBrowser = pIndexLastModifiedRecord != aServerIndex;
                if (pMustSendRebindCopyToBrowser && pTracer.isTraceCallsOn()) {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_SETUSTSENREBIND);
                    wTB.appendDescr(LIB_MUSTSENREBIND, pMustSendRebindCopyToBrowser);
                    pTracer.trace(this, 1, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
            }
        }
    }

    /**
     * An index one past the last live local index first gets a new line at the end, and index 0 on
     * a data source without live lines gets one through appendLocalRecord. With live local indexes
     * 0 to 2, a call with index 3 appends a line and then writes to it. Any other unknown index
     * throws from getRecord.
     */
    public void setOneField(int aRecordIdx, String aFieldId, String aValue) throws CAdapiException {
        if (aRecordIdx == getLastLocalIndex() + 1) {
            insertLocalLine(aRecordIdx);
        } else if (aRecordIdx == 0 && getRealSize() == 0) {
            appendLocalRecord();
        }
        CAdapiRecord wRecord = getRecord(aRecordIdx);
        wRecord.setFieldXmlValue(aFieldId, aValue);
    }

    public int size() {
        return pLines.size();
    }

    @Override
    public String toStringDescr() {
        return new StringBuilder(getLengthOfDescr()).toString();
    }

    /**
     * Walks depth first over the lines only, without the template: each line is offered, then its
     * own children, and the first true from the traverser stops the walk and is returned.
     */
    public boolean traverseAll(ITraverser aTraverser) {
        int wMax = size();
        for (int wI = 0; wI < wMax; wI++) {
            CAdapiDataSrcLine wDataSrcLine = pLines.get(wI);
            if (aTraverser.doWhenTraverse(wDataSrcLine, wI)) {
                return true;
            }
            if (wDataSrcLine.traverseAll(aTraverser)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Here true from the traverser means stop. The template goes first at index -1. With 50 lines
     * and 20 partial lines, partial loading visits positions 0 to 19 and complementary loading
     * visits 20 to 49, while complete loading visits all of them.
     */
    @Override
    public boolean traverseChilds(ITraverser aTraverser) {
        boolean wTraversingState = false;
        int wMax = pLines.size();
        if (hasEntrySup()) {
            wTraversingState = aTraverser.doWhenTraverse(pEntrySup, -1);
            if (wTraversingState) {
                return true;
            }
        }
        int wI = 0;
        if (pPartialLoading) {
            wMax = Math.min(pNbPartialLines, wMax);
        } else if (pComplementaryLoading) {
            wI = pNbPartialLines;
        }
        for (; wI < wMax; wI++) {
            wTraversingState = aTraverser.doWhenTraverse(pLines.get(wI), wI);
            if (wTraversingState) {
                return true;
            }
        }
        return wTraversingState;
    }

    /**
     * Uses the opposite convention: true means keep traversing and false stops the caller. Column
     * instances go to the template and, for the server-state setter only, on to every line; field
     * and line instances go to one line; bloc instances go to the setter itself.
     */
    boolean traverseSettable(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
        try {
            // && binds tighter than ||, so an all-lines-of-column instance enters this branch
            // whether or not the bloc has a template.
            if (hasColumn() && aStructIst.isColumnIst() || aStructIst.isAllLinesOfColumnIst()) {
                boolean wContinue = pEntrySup.traverseSettable(aStructIst, aAdapiSetter);
                if(wContinue && (aAdapiSetter instanceof CAdapiRequest.CServerStateSetter))
                    wContinue = traverseSettableLines(aStructIst, aAdapiSetter);
                return wContinue;
            } else if (aStructIst.isFieldIst() || aStructIst.isLineIst()) {
                int wI;
                if (getDim() > 1) {
                    wI = aStructIst.getIdxZeroBase();
                } else {
                    wI = 0;
                }
                if (wI >= 0 && wI < pLines.size()) {
                    CAdapiDataSrcLine wDataSrcLine = findDataSrcLine(wI);
                    return wDataSrcLine.traverseSettable(aStructIst, aAdapiSetter);
                }
                // An index outside the list sets a logical error that names the index, the line
                // count and the bloc id.
                String wMess = pAdapiClient.getAdapiResources().getMessage("error.line.unknown");
                wMess = CStringFacilities.sprintf(wMess, String.valueOf(wI), String.valueOf(pLines.size()), getAdxId());
                aAdapiSetter.setLogicalErrMess(wMess);
                return false; //Car erreur logique
            } else if (aStructIst.isBlocIst() || aStructIst.isAllLinesOfBlocIst()) {
                // The bloc itself is offered to the setter first. The template, when present, and
                // then each line follow only for the server-state setter, and only while each step
                // returns true.
                boolean wContinue = aAdapiSetter.setAdapiModifiable(aStructIst, this);
                if(wContinue && (aAdapiSetter instanceof CAdapiRequest.CServerStateSetter)) {
                    wContinue = !hasEntrySup() || pEntrySup.traverseSettable(aStructIst, aAdapiSetter);
                    if(wContinue) {
                        wContinue = traverseSettableLines(aStructIst, aAdapiSetter);
                        return wContinue;
                    }
                }
                return wContinue;
            } else {
                // An instance kind not handled above sets a logical error and falls through to
                // return true.
                aAdapiSetter.setLogicalErrMess(buildMessErrorTraverse(aStructIst, aAdapiSetter, "error.traverse.settable.case"));
            }
        } catch (Throwable e) {
            // Any exception, including one thrown by a line or the setter, becomes a logical error
            // on the setter and is traced at level 1 when call tracing is on.
            String wMess = buildMessErrorTraverse(aStructIst, aAdapiSetter, "error.traverse.settable.exception");
            CTraceBuffer wTB = new CTraceBuffer(256);
            wTB.append(wMess);
            wTB.append(' ');
            wTB.appendDescr(LIB_EXCEPTION, e);
            aAdapiSetter.setLogicalErrMess(wTB.toString());
            if (pTracer.isTraceCallsOn()) {
                CTraceBuffer wTB2 = pTracer.popTraceBuffer();
                wTB2.appendMethodName(LIB_METHOD_TRAVERSE_SETTABLE);
                wTB2.appendDescr(LIB_EXCEPTION, e);
                wTB2.append(' ');
                wTB2.append(wMess);
                pTracer.trace(this, 1, wTB2);
                pTracer.pushTraceBuffer(wTB2);
            }
        }
        return true; //On continue de parcourir si erreur technique
    }

    /**
     * Visits every element in vector order, suppressed lines included, and stops at the first line
     * that returns false; with no lines it returns true.
     */
    private boolean traverseSettableLines(CStructIst aStructIst, IAdapiModifier aAdapiSetter) {
        boolean wContinue = true;
        for(int wI=0, wMax=size();
            wI<wMax && wContinue;
            wI++) {
            CAdapiDataSrcLine wDataSrcLine = pLines.get(wI);
            wContinue = wDataSrcLine.traverseSettable(aStructIst, aAdapiSetter);
        }
        return wContinue;
    }
}
