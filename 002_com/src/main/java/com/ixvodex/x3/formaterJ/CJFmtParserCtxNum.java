package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlSepDecimal;

/**
 * Parses '#' and '.' formats, keeping separate integer and decimal widths. Only one decimal
 * separator is accepted.
 */
public class CJFmtParserCtxNum extends CJFmtParserCtx {

    private CJFmtCtrl pDecSep = null;

    private boolean pWaitForDigit = true;

    private int pIntLength = 0;
    private int pDecimalLength = 0;

    public int intLength() { return pIntLength; }
    public int decimalLength() { return pDecimalLength; }

    /* (non-Javadoc)
     * @see com.ixvodex.x3.formaterJ.CJFmtParserCtx#counterAdd(char)
     */
    @Override
    public boolean counterAdd(char aChar) {
        // avant l'ajout, on dit que '#' a ete vu
        pWaitForDigit = true;
        // The flag makes endParsing or the next '#' fold this counter into a width.
        return super.counterAdd(aChar);
    }

    @Override
    public boolean endParsing(IJFmtContext aCtx) {
        // si l'on vient de voir '#' et que l'on cloture l'analyse
        if (pWaitForDigit) {
            // A trailing counter gets counted, and a digit controller is added if that side has
            // none yet.
            processDigitChar(CJFmtCtrl.getFmtCtrlDigit());
        }
        return super.endParsing(aCtx);
    }

    public boolean hasDecimalsSeparator() {
        return (pDecSep != null);
    }

    @Override
    public boolean addFormatChar(char aCharFormat, CJFmtCtrl aFmtCtrl) {
        // code par defaut indiquant une erreur
        boolean wOk = false;

        if ( aCharFormat == '.') {
            // add char '.' -> ok in particular case
            pWaitForDigit = true;
            // A second '.' is refused and leaves both widths unchanged.
            wOk = !hasDecimalsSeparator();
            if (wOk) {
                if (pIntLength == 0) {
                    // pour forcer l'ajout d'un controleur numerique
                    pFmtCtrlList.addFmtCtrl(CJFmtCtrl.getFmtCtrlDigit());
                }
                // Gives 0 when no counter chars were seen, so ".##" keeps integer width 0 but
                // still holds a digit controller.
                pIntLength+= getIntCounter(true);
                // Reset so the integer counter is not counted again on the decimal side.
                counterReset();
                // The controller passed with '.' must be a CJFmtCtrlSepDecimal, or the cast throws
                // ClassCastException.
                pDecSep = (CJFmtCtrlSepDecimal) aFmtCtrl;
                pFmtCtrlList.addFmtCtrl(aFmtCtrl);
            }
            return wOk;

        } else if ( aCharFormat == '#') {
            // add char '#' -> ok
            wOk = processDigitChar(aFmtCtrl);
        }

        return wOk;
    }

    /**
     * A controller is appended only while that side's width is still 0. Both sides reset the
     * counter afterwards.
     */
    private boolean processDigitChar(CJFmtCtrl aFmtCtrl) {

        pWaitForDigit = false;
        // on analyse l'ajout d'un '#'
        if (hasDecimalsSeparator()) {
            if (pDecimalLength == 0) {
                pFmtCtrlList.addFmtCtrl(aFmtCtrl);
            }
            pDecimalLength+= counter();
            counterReset();
        } else {
            if (pIntLength == 0) {
                pFmtCtrlList.addFmtCtrl(aFmtCtrl);
            }
            pIntLength+= getIntCounter(false);
            counterReset();
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvodex.x3.formaterJ.CJFmtParserCtx#commentOpen(boolean)
     */
    public boolean commentOpen(boolean aPreviousIsDigit) {
        // When a digit came right before the comment, that side gets a digit controller if it has
        // no width yet. The parent always receives false.
        if (aPreviousIsDigit) {
            if (hasDecimalsSeparator()) {
                if (pDecimalLength == 0) {
                    // pour forcer l'ajout d'un controleur numerique
                    pFmtCtrlList.addFmtCtrl(CJFmtCtrl.getFmtCtrlDigit());
                }
            } else {
                if (pIntLength == 0) {
                    // pour forcer l'ajout d'un controleur numerique
                    pFmtCtrlList.addFmtCtrl(CJFmtCtrl.getFmtCtrlDigit());
                }
            }
        }
        // tout va bien
        return super.commentOpen(false);
    }

    /*-------------------------------------------------------------------------*/
    /**
     * on accepte pas la descritpion 0.##
     * ( et ce cas ne devrait jamais arriver, car le compteur de pCounter vaut 0
     * et counter vaut donc toujours 0)
     * @param aBeforeSep
     * @return la dimension du compteur si utilisable
     */
    private int getIntCounter(boolean aBeforeSep) {
        // Before the separator, an empty counter yields 0 rather than the counter value.
        if (aBeforeSep && (pCharsCounter.length() == 0)) {
            return 0;
        }
        return counter();
    }


}
