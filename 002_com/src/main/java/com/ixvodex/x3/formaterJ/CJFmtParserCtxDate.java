/*
 * Builds the controller list for a date pattern from runs of D, M and Y letters. addFormatChar
 * counts each letter in its own counter and tracks the controller of the current run. A run closes
 * when the letter changes, when a comment opens or when parsing ends; closeCurrentFormat then
 * checks the run's length, appends that many copies of its controller and records the letter's
 * position. Each letter may form only one run. For "DDMMYYYY" the order getters return 'D', 'M',
 * 'Y' and the lengths are 2, 2 and 4.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;

public class CJFmtParserCtxDate extends CJFmtParserCtx {

    /**
     * Controller of the run being read; null before the first letter and just after a comment
     * opens.
     */
    private CJFmtCtrl pCurrent = null;

    /**
     * Filled in the order runs close; any run after the third takes no slot.
     */
    private CJFmtCtrl pOrderFirst  = null;
    private CJFmtCtrl pOrderSecond = null;
    private CJFmtCtrl pOrderThird  = null;

    private int pDayCpt   = 0;
    private int pMonthCpt = 0;
    private int pYearCpt  = 0;

    /**
     * Set once a letter's run is closed, so a later run of the same letter is refused.
     */
    private boolean pDayDone   = false;
    private boolean pMonthDone = false;
    private boolean pYearDone  = false;

    public int getLengthDay() {return pDayCpt;  }
    public int getLengthMonth() {return pMonthCpt;}
    public int getLengthYear () {return pYearCpt; }

    public boolean hasDay()   { return pDayCpt > 0;  }
    public boolean hasMonth() { return pMonthCpt > 0;}
    public boolean hasYear()  { return pYearCpt  > 0;}

    /**
     * (char)0 means no run has been closed into this slot yet.
     */
    public char getOrderFirst() {
        return pOrderFirst == null ? (char)0 : pOrderFirst.getChar();
    }
    public char getOrderSecond() {
        return pOrderSecond == null ? (char)0 : pOrderSecond.getChar();
    }
    public char getOrderThird() {
        return pOrderThird == null ? (char)0 : pOrderThird.getChar();
    }

    public boolean endParsing(IJFmtContext aCtx) {
        boolean wOk = super.endParsing(aCtx);
        // A run still open at the end is closed here, but only if the superclass accepted the end.
        if (wOk && ( pCurrent != null ) ) {
            wOk = closeCurrentFormat();
        }
        return wOk;
    }



    /* (non-Javadoc)
     * @see com.ixvodex.x3.formaterJ.CJFmtParserCtx#counterAdd(char)
     */
    @Override
    public boolean counterAdd(char aChar) {
        // par principe, ajout un separateur n'est pas possible
        return false;
    }



    /* (non-Javadoc)
     * @see com.ixvodex.x3.formaterJ.CJFmtParserCtx#addFormatChar(char,com.ixvodex.x3.formaterJ.CJFmtCtrl)
     */
    @Override
    public boolean addFormatChar(char aCharFormat, CJFmtCtrl aFmtCtrl) {
        boolean wOk = true;
        // Runs are compared by controller character, so consecutive identical letters extend one
        // run.
        if (pCurrent == null) {
            pCurrent= aFmtCtrl;
        } else if (pCurrent.equals(aFmtCtrl) == false) {
            wOk = closeCurrentFormat();
            pCurrent = aFmtCtrl;
        }
        if (wOk) {
            if ( aCharFormat == 'D') {
                pDayCpt++;
                // The count grows even when refused; the false result is what rejects a second run
                // of a closed letter.
                wOk = !pDayDone;
            } else if ( aCharFormat == 'M') {
                pMonthCpt++;
                wOk = !pMonthDone;
            } else if ( aCharFormat == 'Y') {
                pYearCpt++;
                wOk = !pYearDone;
            }
        }
        return wOk;
    }

    public boolean commentOpen(boolean aPreviousIsDigit) {
        boolean wOk = super.commentOpen(aPreviousIsDigit);
        if (wOk && (pCurrent != null) ) {
            wOk = closeCurrentFormat();
            // Cleared so the letter after the comment starts a fresh run instead of extending the
            // closed one.
            pCurrent = null;
        }
        return wOk;
    }


    private boolean closeCurrentFormat() {
        // A controller other than D, M or Y leaves this false but still takes an order slot.
        boolean wOk = false;

        if (pCurrent.getChar() == 'D') {
            pDayDone = true;
            // Day needs exactly two letters, month two or more (so MMM passes), year two or four;
            // "YYY" fails and appends nothing.
            wOk = (pDayCpt == 2);
            if (wOk) {
                appendFmtCtrl(pDayCpt, pCurrent);
            }
        } else if (pCurrent.getChar() == 'M') {
            pMonthDone = true;
            wOk = (pMonthCpt == 2 || pMonthCpt == 3 || pMonthCpt > 3 );
            if (wOk) {
                appendFmtCtrl(pMonthCpt, pCurrent);
            }
        } else if (pCurrent.getChar() == 'Y') {
            pYearDone = true;
            wOk = (pYearCpt == 2 || pYearCpt == 4);
            if (wOk) {
                appendFmtCtrl(pYearCpt, pCurrent);
            }
        }
        if (pOrderFirst == null) {
            pOrderFirst = pCurrent;
        } else if (pOrderSecond == null) {
            pOrderSecond = pCurrent;
        } else if (pOrderThird == null) {
            pOrderThird = pCurrent;
        }
        return wOk;
    }


    private void appendFmtCtrl(int aCpt, CJFmtCtrl aFmtCtrl) {
        for (int i = 0; i < aCpt; i++) {
            pFmtCtrlList.addFmtCtrl(aFmtCtrl);
        }
    }





}
