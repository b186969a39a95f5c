package com.ixvodex.x3.formaterJ.ctrl;

//################################################################################
//## CLASSE DE GESTION DES CONTROLEURS DE FORMAT ALPHA NUMERIQUES
//################################################################################
public abstract class CJFmtCtrlAlphaNum extends CJFmtCtrl {

    /**
     * Both constructors only forward the code.
     */
    protected CJFmtCtrlAlphaNum(char aCode) {
        super(aCode);
    }

    /**
     * Subclasses decide how checkChar treats the upper and lower flags.
     */
    protected CJFmtCtrlAlphaNum(Character aCode) {
        super(aCode);
    }

    // --------------------------------------------------------------------
    // methode abstraite a implementer

    public abstract char checkChar(char aChar, boolean aUpper, boolean aLower);

}
