/*
 * Lower-case letter field that also accepts digits. Digits pass unchanged, and every other
 * character goes through the lower-case rules, which can turn an upper-case letter into lower
 * case.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

public class CJFmtCtrlDigitLetterLow extends CJFmtCtrlLetterLow {
    public CJFmtCtrlDigitLetterLow(char aCode) {
        super(aCode);
    }
    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
    	if(isDigit(aChar)) 	return aChar;
        return super.checkChar(aChar, isSpaceValid, checkCaseType);
    }
    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        return super.inputCheckChar(aChar, aCtx) || isDigit(aChar);
    }
}
