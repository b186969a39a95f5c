/*
 * Holds the address of a screen element as five integers (window, screen, bloc, field, index) and
 * converts it between three forms: a comma-separated alphanumeric code, a packed binary form, and
 * trace, description or XML text. Letters map to numbers by subtracting 64 from the character
 * code, so '@' is 0 and 'A' is 1, and the renderers add 64 back. String parsing never throws: a
 * failure is stored as a build error text, which the descriptions then include. The is...Ist
 * predicates classify the address by which components are zero, positive or -1, and the setters
 * let callers change it in place.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CStructIst implements Cloneable, IDescriber, ITraceDescriber {

    static final String LABEL_BUILD_ERROR = "BuildError";

    static final int LEN_OF_DESCR = 32;

    static final String LIB_NOVALUE = "No value !";

    /**
     * Arbitrary value to select the leftList case
     */
    static final int LEFTLIST_NUM = 34;

    static final String LIB_VALUE = "Value";

    /**
     * Parses to win 1 with every other component 0, the same values getLevelZeroStructIst builds.
     */
    public static final String IST_WIN_ZERO = "A,@,@0";

    public static CStructIst getLevelZeroStructIst() {
        return getLevelZeroStructIst(CTracerNull.getInstance());
    }

    public static CStructIst getLevelZeroStructIst(ITracer aTracer) {
        // Window 1 with everything else zero, so isWindowIst is true for the result.
        return new CStructIst(aTracer, true, 1, 0, 0, 0, 0);
    }

    /**
     * An existing instance is returned as is, not copied, so later setter calls on it are seen by
     * every holder; any other non-null type fails the String cast, while null yields an all-zero
     * address.
     */
    public static CStructIst newStructIst(ITracer aTracer, Object aParam) {
        if (aParam instanceof CStructIst) {
            return (CStructIst) aParam;
        }
        return new CStructIst(aTracer, (String) aParam);
    }

    private int pBloc = 0;
    /**
     * Stays null unless the string constructor caught an exception; clone does not carry it over.
     */
    private String pBuildError = null;
    private int pField = 0;
    /**
     * Besides 0 and positive line numbers, -1 is read by the predicates as "all lines".
     */
    private int pIdx = 0;
    private int pScreen = 0;
    private final ITracer pTracer;
    private final boolean pTraceThisResuOn;
    private int pWin = 0;

    /**
     * Builds an ist from its serialized view
     */
    CStructIst(ITracer aTracer, boolean aTraceThisResuOn, byte[] aStream, int aOffset, int aSizeOfArg) {
        pTracer = aTracer;
        pTraceThisResuOn = aTraceThisResuOn;
        // The int packs one byte per component, highest byte first: for example 0x01220305 gives
        // win 1, screen 34, bloc 3, field 5.
        int wAdxId = CBytesFacilities.bytesToInt(aStream, aOffset);
        pWin = (wAdxId >> 24) & 0xFF;
        pScreen = (wAdxId >> 16) & 0xFF;
        pBloc = (wAdxId >> 8) & 0xFF;
        pField = wAdxId & 0xFF;
        pIdx = CBytesFacilities.bytesToShort(aStream, aOffset + CBytesFacilities.LEN_OF_INT);
    }

    public CStructIst(ITracer aTracer, boolean aTraceThisResuOn, int aWin, int aScreen, int aBloc, int aField, int aIdx) {
        pTracer = aTracer;
        pTraceThisResuOn = aTraceThisResuOn;
        pWin = aWin;
        pScreen = aScreen;
        pBloc = aBloc;
        pField = aField;
        pIdx = aIdx;
    }

    public CStructIst(ITracer aTracer, boolean aTraceThisResuOn, String aAdxId) {
        pTracer = aTracer;
        pTraceThisResuOn = aTraceThisResuOn;
        if (aAdxId != null && aAdxId.length() > 0) {
            try {
                // Example trace: "B,AB,D12,7" gives win 2, screen 1*26+2=28, bloc 4, field 12, idx
                // 7; "B" alone sets only win.
                int wPosA = aAdxId.indexOf(',', 0);
                if (wPosA == -1) {
                    // No comma case: win only
                    pWin = charToInt(aAdxId.charAt(0));
                } else {
                    // A Comma is present: win exists
                    String wValue = aAdxId.substring(0, wPosA);
                    pWin = charToInt(wValue.charAt(0));
                    int wPosB = aAdxId.indexOf(',', wPosA + 1);
                    if (wPosB == -1) {
                        // No comma case: win and screen only
                        wValue = aAdxId.substring(wPosA + 1);
                        pScreen = charToInt(wValue.charAt(0));
                    } else {
                        // A Comma is present: screen and win exist
                        wValue = aAdxId.substring(wPosA + 1, wPosB);
                        pScreen = charToInt(wValue.charAt(0));
                        if (wValue.length() > 1) {
                            // A two-letter screen is read as base 26, first letter times 26 plus
                            // the second, which reverses addScreenAlphaInSB; characters after the
                            // second are ignored.
                            pScreen *= 26;
                            pScreen += charToInt(wValue.charAt(1));
                        }
                        int wPosC = aAdxId.indexOf(',', wPosB + 1);
                        if (wPosC == -1) {
                            // No comma case: win screen and bloc only
                            wValue = aAdxId.substring(wPosB + 1);
                        } else {
                            // A Comma is present: win screen and bloc exist
                            wValue = aAdxId.substring(wPosB + 1, wPosC);
                        }
                        // when Bloc is handled
                        pBloc = charToInt(wValue.charAt(0));
                        if (wValue.length() == 1) {
                            pField = 0;
                        } else {
                            // The bloc segment is one letter followed by an optional decimal field
                            // number, so "D" means field 0.
                            pField = Integer.parseInt(wValue.substring(1));
                        }
                        if (wPosC != -1) {
                            // Idx case
                            wValue = aAdxId.substring(wPosC + 1);
                            // Anything after a fourth comma is dropped.
                            int wPosD = wValue.indexOf(',');
                            if (wPosD > -1) {
                                wValue = wValue.substring(0, wPosD);
                            }
                            pIdx = Integer.parseInt(wValue);
                        }
                    }
                }
            } catch (Throwable e) {
                // An empty segment, as in "A,,B", or non-digit field or index text throws here;
                // components parsed before the failure keep their values and the rest stay 0.
                pBuildError = CException.eMiniInString(e);
                pTracer.trace(this, "<init>", e);
            }
        }
        if (pTracer.isTraceDebugOn()) { // when Trace level is high
            // The buffer taken from the tracer is handed back by pushTraceBuffer once the trace
            // call is done.
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            wTB.appendDescr(LIB_VALUE, new String[] { aAdxId != null ? aAdxId : LIB_NOVALUE });
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    public CStructIst(ITracer aTracer, String aAdxId) {
        // Defaults the trace flag to true.
        this(aTracer, true, aAdxId);
    }

    /**
     * Reverses the string parser: win, screen and bloc are always written as letters, while field
     * and idx appear only when positive. For example win 2, screen 28, bloc 4, field 12, idx 7
     * gives "B,AB,D12,7", and an idx of -1 is not written at all.
     */
    public StringBuilder addAlphanumCodageInSB(StringBuilder wSB) {
        addWinAlphaInSB(wSB);
        wSB.append(',');
        addScreenAlphaInSB(wSB);
        wSB.append(',');
        addBlocAlphaInSB(wSB);
        if (pField > 0) {
            wSB.append(pField);
        }
        if (pIdx > 0) {
            wSB.append(',');
            wSB.append(pIdx);
        }
        return wSB;
    }

    private StringBuilder addBlocAlphaInSB(StringBuilder aSB) {
        // 64 + n turns 0 into '@' and 1 into 'A'.
        aSB.append((char) (64 + pBloc));
        return aSB;
    }

    private CTraceBuffer addDescrFineInTB(CTraceBuffer aTB) {
        aTB.appendDescr("win", pWin);
        aTB.appendDescr("srn", pScreen);
        aTB.appendDescr("blc", pBloc);
        aTB.appendDescr("fld", pField);
        aTB.appendDescr("idx", pIdx);
        return aTB;
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "ist", getAlphanumCodage());
        // The per-component values are added only when the tracer's buffer level is on; the build
        // error is added whenever one exists.
        if (pTracer.isTraceBufferOn()) {
            CStringFacilities.addInStringDescr(aSB, "win", pWin);
            CStringFacilities.addInStringDescr(aSB, "srn", pScreen);
            CStringFacilities.addInStringDescr(aSB, "blc", pBloc);
            CStringFacilities.addInStringDescr(aSB, "fld", pField);
            CStringFacilities.addInStringDescr(aSB, "idx", pIdx);
        }
        if (hasBuildError()) {
            CStringFacilities.addInStringDescr(aSB, LABEL_BUILD_ERROR, getBuildError());
        }
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr("ist", new String[] { getAlphanumCodage() });
        if (pTracer.isTraceBufferOn()) { // when Trace level is high
            addDescrFineInTB(aTB);
        }
        if (hasBuildError()) {
            aTB.appendDescr(LABEL_BUILD_ERROR, new String[] { getBuildError() });
        }
        return aTB;
    }

    private StringBuilder addScreenAlphaInSB(StringBuilder aSB) {
        // Screens from 26 upward take two letters: 34 gives quotient 1 and remainder 8, so "AH",
        // which the parser reads back as 34.
        int quotient = pScreen / 26;
        if (quotient > 0) {
            aSB.append((char) (64 + quotient));
            aSB.append((char) (64 + pScreen % 26));
        } else {
            aSB.append((char) (64 + pScreen));
        }
        return aSB;
    }

    private StringBuilder addScreenAlphaInSBFusion(StringBuilder aSB) {
        // Both branches append the same single character, so this form never uses the two-letter
        // split; screen 34 gives the one character 64+34.
        if (pScreen > 0) {
            aSB.append((char) (64 + pScreen));
        } else {
            aSB.append((char) (64 + pScreen));
        }
        return aSB;
    }

    private StringBuilder addWinAlphaInSB(StringBuilder aSB) {
        aSB.append((char) (64 + pWin));
        return aSB;
    }

    /**
     * Appends the XML representation of the structure
     */
    public StringBuilder addXmlViewInSB(StringBuilder aSB) {
        aSB.append('<').append("ist");
        aSB.append(' ').append("win").append('=').append('"').append(pWin).append('"');
        aSB.append(' ').append("srn").append('=').append('"').append(pScreen).append('"');
        aSB.append(' ').append("blc").append('=').append('"').append(pBloc).append('"');
        aSB.append(' ').append("fld").append('=').append('"').append(pField).append('"');
        aSB.append(' ').append("idx").append('=').append('"').append(pIdx).append('"');
        aSB.append('/');
        aSB.append('>');
        return aSB;
    }

    private int charToInt(char aChar) {
        return (int) aChar - 64;
    }

    @Override
    public Object clone() {
        CStructIst wStructIst;
        // The copy shares the tracer but starts with no build error.
        wStructIst = new CStructIst(pTracer, pTraceThisResuOn, pWin, pScreen, pBloc, pField, pIdx);
        return wStructIst;
    }

    public String getAlphanumCodage() {
        // Built from addAlphanumCodageInSB, so it shows the same omissions of zero field and
        // non-positive index.
        return addAlphanumCodageInSB(new StringBuilder(16)).toString();
    }

    public int getBloc() {
        return pBloc;
    }

    public String getBlocAlphaId() {
        return addBlocAlphaInSB(new StringBuilder()).toString();
    }

    public int getBlocZeroBase() {
        // The zero-based getters subtract 1, except getWinZeroBase, which subtracts 2.
        return pBloc - 1;
    }

    private String getBuildError() {
        return pBuildError;
    }

    public int getField() {
        return pField;
    }

    public String getFieldId() {
        StringBuilder wSB = new StringBuilder(16);
        // Unlike the alphanumeric code, the field number is written even when it is 0, for example
        // "D0".
        wSB.append((char) (64 + pBloc));
        wSB.append(pField);
        return wSB.toString();
    }

    public int getFieldZeroBase() {
        return pField - 1;
    }

    public int getIdx() {
        return pIdx;
    }

    public int getIdxZeroBase() {
        return pIdx - 1;
    }

    @Override
    public int getLengthOfDescr() {
        return LEN_OF_DESCR;
    }

    public int getScreen() {
        return pScreen;
    }

    public String getScreenAlphaId() {
        return addScreenAlphaInSB(new StringBuilder()).toString();
    }

    public String getScreenAlphaIdFusion() {
        return addScreenAlphaInSBFusion(new StringBuilder()).toString();
    }

    public int getScreenZeroBase() {
        return pScreen - 1;
    }

    public int getWin() {
        return pWin;
    }

    public String getWinAlphaId() {
        return addWinAlphaInSB(new StringBuilder()).toString();
    }

    public int getWinZeroBase() {
        return pWin - 2;
    }

    public String getXmlValue() {
        return addXmlViewInSB(new StringBuilder(256)).toString();
    }

    private boolean hasBuildError() {
        return pBuildError != null;
    }

    public boolean isAllLinesOfBlocIst() {
        // Marks every line of a bloc: no field and the index sentinel -1.
        return (pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0 && pIdx == -1);
    }

    public boolean isAllLinesOfColumnIst() {
        return (isBaseFieldIst() && pIdx == -1);
    }

    private boolean isBaseFieldIst() {
        return ((pWin != 0) && (pScreen != 0) && (pBloc != 0) && (pField != 0));
    }

    public boolean isBlocIst() {
        // A bloc with no field and index exactly 0, as opposed to a line (idx > 0) or all lines
        // (idx -1).
        return (pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0 && pIdx == 0);
    }

    public boolean isCellIst() {
        // Needs a positive line number, so columns (idx 0) and all-lines (-1) are excluded.
        return isFieldIst() && pIdx > 0;
    }

    public boolean isColumnIst() {
        return (isBaseFieldIst() && pIdx == 0);
    }

    public boolean isFieldIst() {
        // True for a column (idx 0) or a cell (idx > 0), but false for the -1 all-lines form.
        return (isBaseFieldIst() && pIdx > -1);
    }

    public boolean isLeftListColumnIst() {
        return (isColumnIst() && isScreenLeftList());
    }

    public boolean isLeftListIst() {
        return (isBlocIst() && isScreenLeftList());
    }

    public boolean isLineIst() {
        return (pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0 && pIdx > 0);
    }

    public boolean isRecordIst() {
        // Covers both a single line (idx > 0) and the all-lines form (idx -1, or any negative
        // value).
        return (pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0 && pIdx != 0);
    }

    public boolean isScreenIst() {
        // The index is not checked here, nor in isWindowIst.
        return (pWin != 0 && pScreen != 0 && pBloc == 0 && pField == 0);
    }

    public boolean isScreenLeftList() {
        // Screen 34 is the value that selects the left list, and setScreenLeftList writes it.
        return getScreen() == LEFTLIST_NUM;
    }

    public boolean isWindowIst() {
        return (pWin != 0 && pScreen == 0 && pBloc == 0 && pField == 0);
    }

    int serialize(byte[] aStream, int aOffset) {
        // Writes the layout that the byte-array constructor reads: four single bytes for win,
        // screen, bloc and field, then idx as a short; the returned value is the offset just past
        // what was written.
        aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pWin);
        aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pScreen);
        aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pBloc);
        aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pField);
        return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pIdx);
    }

    public void setBloc(int aBloc) {
        pBloc = aBloc;
    }

    public void setField(int aField) {
        pField = aField;
    }

    public void setLine(int aIdx) {
        pIdx = aIdx;
    }

    public void setScreen(int aScreen) {
        pScreen = aScreen;
    }

    public void setScreenLeftList() {
        // Overwrites whatever screen was set, so the address then renders with screen code "AH".
        setScreen(LEFTLIST_NUM);
    }

    public void setWin(int aWin) {
        pWin = aWin;
    }

    @Override
    public String toStringDescr() {
        // LEN_OF_DESCR only sets the builder's initial capacity; longer descriptions still grow
        // it.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

}
