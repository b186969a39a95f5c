/*
 * Extends the letter field so it also accepts digits. Each check tests for a digit first and
 * otherwise falls back to the letter rules, including their space handling.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

public class CJFmtCtrlDigitLetter extends CJFmtCtrlLetter {
    public CJFmtCtrlDigitLetter(char aCode) {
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
