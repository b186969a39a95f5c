package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Letter Field manager
 * (Lettre Minuscule (En tenant compte des Accents) ou
 * ASCII FR-Upper-Case [65-90] ou
 * ASCII FR-Lower-Case [97-122])
 */
public class CJFmtCtrlLetterLow extends CJFmtCtrlAlphaNum {
    
    /**
     * Constructeur
     * @param aCode char Field Manager Code
     */
    public CJFmtCtrlLetterLow(char aCode) {
        super(aCode);
    }

    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
    	if(isLetterLow(aChar)) return aChar;
        // Uppercase is lowered, or rejected when checkCaseType is set.
        if(isLetterUp(aChar)) return checkCaseType? '\0' : Character.toLowerCase(aChar);
        if(aChar == ' ' && isSpaceValid)
            return aChar;
        return '\0';
    }
    
    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        // Any letter passes while typing; checkChar applies the case rule.
        return isLetter(aChar);
    }
}
