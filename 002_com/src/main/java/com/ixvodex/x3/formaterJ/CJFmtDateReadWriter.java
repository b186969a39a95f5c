package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDate;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDateDay;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDateMonth;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlDateYear;

/**
 * <p>
 * Title: CJFmtDateReadWriter
 * </p>
 * <p>
 * Description: Lecture et ecriture d une date selon l ordre de ses elements
 * </p>
 * 
 */
public abstract class CJFmtDateReadWriter extends CJFmtObject {

    /** FMT_DATEX3_READWRITER DateReaderFormat X3 */
    public static final CJFmtDateReadWriter FMT_DATEX3_READWRITER = new CJFmtDateReadWriterX3();

    /** Controles des elements de la date, dans l ordre de lecture */
    protected CJFmtCtrlDate[]               pCtrArray             = new CJFmtCtrlDate[3];

    /**
     * @return TRUE si c est le lecteur de date X3
     */
    public boolean isX3Reader() {
        return false;
    }

    /**
     * Lecture d une date saisie
     * 
     * @param aCtx Le contexte
     * @param aValue Valeur saisie
     * @return la date lue
     * @throws Exception si un caractere est invalide
     */
    public CJFmtDate read(IJFmtContext aCtx, String aValue) throws Exception {
        CJFmtDate wResult;
        String wValue;
        int wValLen;
        int wValIdx;
        int wCurNumber;
        int wNbDigit;
        boolean wNumberOk;
        char wChar;
        CJFmtCtrlDate wFmtCtrl;
        Character wFmtDateSep;
        boolean wIsLastCtrl;
        char wSep;

        wResult = new CJFmtDate();

        // Null or blank input becomes "", so the loop below never runs and an empty date is
        // returned.
        wValue = strIsNullEmptyOrSpaceOnly(aValue) ? "" : aValue;

        wValLen = wValue.length();
        wValIdx = 0;
        wFmtDateSep = aCtx.fmtCtxDateSep();
        // Parts are read in pCtrArray order. If the input ends early, the remaining parts stay
        // unset (-1). Null slots, meaning parts absent from the format, are skipped.
        for (int i = 0; i < 3 && wValIdx < wValLen; ++i) {
            wFmtCtrl = pCtrArray[i];
            if (wFmtCtrl != null) {
                // Tells checkFormat that no part follows, so this part can take every remaining
                // digit.
                wIsLastCtrl = i == 2 || pCtrArray[i + 1] == null;
                wSep = aValue.charAt(wValIdx);
                // Skips any leading separators (the context separator or '/') before each part, so
                // "//12/03" reads like "12/03".
                while (((wFmtDateSep != NULL_CHAR && wSep == wFmtDateSep.charValue()) || wSep == '/') && wValIdx < wValLen) {
                    if (++wValIdx < wValLen) {
                        wSep = aValue.charAt(wValIdx);
                    }
                }
                if (wValIdx < wValLen) {
                    wCurNumber = 0;
                    wNbDigit = 0;
                    wNumberOk = false;
                    // Digits accumulate until checkFormat reports the part complete or a separator
                    // is met. A separator is not consumed here; the skip at the top of the next
                    // part handles it.
                    while (!wNumberOk && wValIdx < wValLen) {
                        wChar = aValue.charAt(wValIdx);
                        if (isDigit(wChar)) {
                            wCurNumber = wCurNumber * 10 + Character.digit(wChar, 10);
                            ++wNbDigit;
                            wNumberOk = wFmtCtrl.checkFormat(wCurNumber, wNbDigit, isX3Reader(), wIsLastCtrl);
                            ++wValIdx;
                        } else if (wChar == wFmtDateSep.charValue() || wChar == '/') {
                            wNumberOk = true;
                        } else {
                            // wValIdx is not advanced past the bad character. Per this method's
                            // contract, the error ends the read.
                            errorPost("Bad character [" + wChar + "] - Pos[" + (wValIdx + 1) + "]");
                        }
                    }
                    // The year goes through formatYearInt with the context before it is stored.
                    // Day and month are stored as read, and out-of-range values become unset in
                    // CJFmtDate.
                    if (wFmtCtrl.isDay()) {
                        wResult.setDay(wCurNumber);
                    } else if (wFmtCtrl.isMonth()) {
                        wResult.setMonth(wCurNumber);
                    } else if (wFmtCtrl.isYear()) {
                        wResult.setYear(CJFmtCtrlDateYear.formatYearInt(aCtx, wCurNumber));
                    }
                }
            }
        }
        return wResult;
    }

    /**
     * Ecriture d une date
     * 
     * @param aDate la date
     * @param aCtx Le contexte
     * @return la date ecrite
     * @throws Exception
     */
    public String write(CJFmtDate aDate, IJFmtContext aCtx) throws Exception {
        // Each present part is appended by its control in this reader's order. A null slot adds
        // nothing.
        StringBuilder wResult = new StringBuilder();
        CJFmtCtrlDate wCtrl;
        for (int i = 0; i < 3; ++i) {
            wCtrl = pCtrArray[i];
            if (wCtrl != null) {
                pCtrArray[i].dateToUnFormat(aDate, aCtx, wResult);
            }
        }
        return wResult.toString();
    }

    /**
     * newDateReader
     * 
     * @param aSensLecture 0 : MDY, 1 : DMY, 2 : YMD
     * @param aCtx Le contexte
     * @return le lecteur correspondant
     * @throws Exception si l ordre est inconnu
     */
    public static CJFmtDateReadWriter newReaderWriter(int aSensLecture, CJFmtParserCtxDate aCtx) throws Exception {
        // 0 is MDY, 1 is DMY and 2 is YMD. Any other value goes to errorPostStatic, and null is
        // returned only if that call returns.
        CJFmtDateReadWriter wReader = null;
        if (aSensLecture == 0) {
            wReader = new CJFmtDateReadWriterMDY(aCtx);
        } else if (aSensLecture == 1) {
            wReader = new CJFmtDateReadWriterDMY(aCtx);
        } else if (aSensLecture == 2) {
            wReader = new CJFmtDateReadWriterYMD(aCtx);
        } else {
            errorPostStatic("Unknown date order [" + aSensLecture + "]");
        }
        return wReader;
    }

    /**
     * @return le lecteur de date X3
     * @throws Exception
     */
    public static CJFmtDateReadWriter getX3ReadWriter() throws Exception {
        // This is a single shared instance; its controls are fixed at construction.
        return FMT_DATEX3_READWRITER;
    }

    /**
     * 
     * <p>
     * Title: CJFmtDateReadWriterMDY
     * </p>
     * <p>
     * Description: Lecture d une date sous format MDY
     * </p>
     * 
     */
    private static class CJFmtDateReadWriterMDY extends CJFmtDateReadWriter {

        /**
         * Constructeur
         */
        public CJFmtDateReadWriterMDY(CJFmtParserCtxDate aCtx) {
            super();
            // A part the context does not define leaves a null slot, which read and write skip.
            pCtrArray[0] = aCtx.hasMonth() ? new CJFmtCtrlDateMonth(aCtx.getLengthMonth()) : null;
            pCtrArray[1] = aCtx.hasDay() ? new CJFmtCtrlDateDay(aCtx.getLengthDay()) : null;
            pCtrArray[2] = aCtx.hasYear() ? new CJFmtCtrlDateYear(aCtx.getLengthYear()) : null;
        }
    }

    /**
     * 
     * <p>
     * Title: CJFmtDateReadWriterDMY
     * </p>
     * <p>
     * Description: Lecture d une date au format DMY
     * </p>
     * 
     */
    private static class CJFmtDateReadWriterDMY extends CJFmtDateReadWriter {

        /**
         * Constructeur
         */
        public CJFmtDateReadWriterDMY(CJFmtParserCtxDate aCtx) {
            super();
            pCtrArray[0] = aCtx.hasDay() ? new CJFmtCtrlDateDay(aCtx.getLengthDay()) : null;
            pCtrArray[1] = aCtx.hasMonth() ? new CJFmtCtrlDateMonth(aCtx.getLengthMonth()) : null;
            pCtrArray[2] = aCtx.hasYear() ? new CJFmtCtrlDateYear(aCtx.getLengthYear()) : null;
        }
    }

    /**
     * 
     * <p>
     * Title: CJFmtDateReadWriterYMD
     * </p>
     * <p>
     * Description: Lecture d une date au format YMD
     * </p>
     */
    private static class CJFmtDateReadWriterYMD extends CJFmtDateReadWriter {

        /**
         * Constructeur
         * 
         * @param aCtx Le contexte
         */
        public CJFmtDateReadWriterYMD(CJFmtParserCtxDate aCtx) {
            super();
            pCtrArray[0] = aCtx.hasYear() ? new CJFmtCtrlDateYear(aCtx.getLengthYear()) : null;
            pCtrArray[1] = aCtx.hasMonth() ? new CJFmtCtrlDateMonth(aCtx.getLengthMonth()) : null;
            pCtrArray[2] = aCtx.hasDay() ? new CJFmtCtrlDateDay(aCtx.getLengthDay()) : null;
        }
    }

    /**
     * 
     * <p>
     * Title: CJFmtDateReadWriterX3
     * </p>
     * <p>
     * Description: Lecteur de Date format X3 (YYYYMMDD)
     * </p>
     * 
     */
    private static class CJFmtDateReadWriterX3 extends CJFmtDateReadWriter {

        /**
         * Constructeur
         */
        public CJFmtDateReadWriterX3() {
            super();
            // The fixed lengths are a 4-digit year, a 2-digit month and a 2-digit day, so
            // "20240315" needs no separators.
            pCtrArray[0] = new CJFmtCtrlDateYear(4);
            pCtrArray[1] = new CJFmtCtrlDateMonth(2);
            pCtrArray[2] = new CJFmtCtrlDateDay(2);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ixvodex.x3.formaterJ.CJFmtDateReadWriter#isX3Reader()
         */
        public boolean isX3Reader() {
            // Passed to checkFormat on every digit, so the controls can apply X3 rules.
            return true;
        }

        /**
         * Lecture d une date X3 : une date non vide doit etre complete
         * 
         * @param aCtx Le contexte
         * @param aValue Valeur saisie
         * @return la date lue
         * @throws Exception si la date est incomplete
         */
        public CJFmtDate read(IJFmtContext aCtx, String aValue) throws Exception {
            CJFmtDate wResult;
            String wMsg;

            // Empty input gives an empty date without error. Otherwise all three parts are
            // required. Missing parts are listed in the order Day, Month, Year, separated by a
            // backslash. For example, "2024" reports "Day\Month not found".
            wResult = super.read(aCtx, aValue);
            if (!wResult.isEmpty()) {
                wMsg = null;
                if (!wResult.hasDay()) {
                    wMsg = "Day";
                }
                if (!wResult.hasMonth()) {
                    wMsg = (wMsg != null ? wMsg + "\\Month" : "Month");
                }
                if (!wResult.hasYear()) {
                    wMsg = (wMsg != null ? wMsg + "\\Year" : "Year");
                }
                if (wMsg != null) {
                    errorPost("Can't read X3 date [" + wMsg + " not found]");
                }
            }
            return wResult;
        }
    }
}
