/*
 * Checks the characters of a digit-only format field. A returned '\0' means the character is
 * rejected; otherwise the character is returned unchanged.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Chiffre Field manager
 */
public class CJFmtCtrlDigit extends CJFmtCtrlAlphaNum {
    
	/**
	 * Constructeur
	 * @param aCode char Field Manager Code
	 */
    public CJFmtCtrlDigit(char aCode) {
        super(aCode);
    }

    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
        if(isDigit(aChar))
            return aChar;
        
        // A space is kept only when the caller sets isSpaceValid, while inputCheckChar never
        // accepts a space.
        if(aChar == ' ' && isSpaceValid)
            return aChar;
        
        return '\0';
    }
    
    @Override
	public boolean isDigit() { return true; }
    
    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        return isDigit(aChar);
    }
}
