package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Lettre Field manager
 * (Lettre Majuscule ou Minuscule (En tenant compte des Accents) ou
 * ASCII FR-Upper-Case [65-90] ou
 * ASCII FR-Lower-Case [97-122])
 */
public class CJFmtCtrlLetter extends CJFmtCtrlAlphaNum {

    /**
     * Public constructor
     * @param aCode Code of the Control Manager
     */
    public CJFmtCtrlLetter(char aCode) {
        super(aCode);
    }

    @Override
    public char checkChar(char aChar, boolean isSpaceValid, boolean checkCaseType) {
    	// Letters of either case are kept as typed, and checkCaseType is ignored. A space passes
    	// only when isSpaceValid.
    	if(isLetter(aChar)) return aChar;
        if(aChar == ' ' && isSpaceValid)
            return aChar;
        return '\0';
    }

    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        return isLetter(aChar);
    }
    
}
