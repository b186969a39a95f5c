/*
 * Upper-case letter field that also accepts digits. Digits are accepted before the upper-case
 * rules run, so they are never converted or rejected by those rules.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

public class CJFmtCtrlDigitLetterUp extends CJFmtCtrlLetterUp {
    public CJFmtCtrlDigitLetterUp(char aCode) {
        super(aCode);
    }
    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
    	if(isDigit(aChar)) 	return aChar;
    	return super.checkChar(aChar, isSpaceValid, checkCaseType);
    }
    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
    	if(isDigit(aChar)) 	return true;
        return super.inputCheckChar(aChar, aCtx);
    }
}
