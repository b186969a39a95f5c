/*
 * Accepts a float pattern made of counter characters ended by an F. counterAdd marks that an F is
 * awaited again, and addFormatChar clears that mark for F and refuses any other letter. If the
 * pattern ended on F, endParsing reads the counter as the length and appends digit, decimal
 * separator and digit controllers.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;

class CJFmtParserCtxFloat extends CJFmtParserCtx {

    private boolean pWaitForF = true;
    private int     pLength   = 0;

    public CJFmtParserCtxFloat() {
        super();
    }

    public int getLength() { return pLength; }

    /* (non-Javadoc)
     * @see com.ixvodex.x3.formaterJ.CJFmtParserCtx#counterAdd(char)
     */
    @Override
    public boolean counterAdd(char aChar) {
        pWaitForF = true;
        return super.counterAdd(aChar);
    }

    @Override
    public boolean endParsing(IJFmtContext aCtx) {
        if (pWaitForF == false) {
            pLength = counter();
            pFmtCtrlList.addFmtCtrl(CJFmtCtrl.getFmtCtrlDigit());
            pFmtCtrlList.addFmtCtrl(CJFmtCtrl.getFmtCtrlDecSep());
            pFmtCtrlList.addFmtCtrl(CJFmtCtrl.getFmtCtrlDigit());
        }
        // Fails when the pattern ended on a counter character or never held an F.
        return (super.endParsing(aCtx) && (pWaitForF == false));
    }

    @Override
    public boolean addFormatChar(char aCharFormat, CJFmtCtrl aFmtCtrl) {
        if (aCharFormat == 'F') {
            // add char F -> ok
            pWaitForF = false;
            return true;
        }
        // any other char currently added is an error
        return false;
    }


}
