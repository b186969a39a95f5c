/*
 * Controller for a literal character in a pattern: it reports itself as a comment and accepts an
 * input character only when it equals its own code, through either checkInput or inputCheckChar.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.IJFmtContext;

//################################################################################
//## CLASSE DE GESTION DES CONTROLEURS COMMENTAIRES
//################################################################################
public class CJFmtCtrlComment extends CJFmtCtrl {

    public CJFmtCtrlComment(char aChar) {
        super(aChar);
    }

    public boolean checkInput(char aChar) {
        return aChar == this.getChar();
    }

    @Override
    public boolean isComment() { return true; }

    @Override
    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        return aChar == this.getChar() ;
    }

}
