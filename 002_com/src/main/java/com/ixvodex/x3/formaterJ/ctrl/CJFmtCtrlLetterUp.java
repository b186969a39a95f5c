/*
 * Upper-case letter field. checkChar keeps upper-case letters and turns lower-case ones into upper
 * case unless checkCaseType demands the exact case.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

public class CJFmtCtrlLetterUp extends CJFmtCtrlAlphaNum {
    
	/**
	 * Public constructor
	 * @param aCode Code of the Control Manager
	 */
    public CJFmtCtrlLetterUp(char aCode) {
        super(aCode);
    }

    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
    	if(isLetterUp(aChar)) return aChar;
    	if(isLetterLow(aChar)) return checkCaseType? '\0' : Character.toUpperCase(aChar);
        if(aChar == ' ' && isSpaceValid) return aChar;
        return '\0';
    }

    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        // Letters of either case pass here, unlike checkChar when checkCaseType is set.
        return isLetter(aChar);
    }
}
