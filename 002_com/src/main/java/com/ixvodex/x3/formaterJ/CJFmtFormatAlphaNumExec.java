package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>U</b> du format de champ
 */
class CJFmtFormatAlphaNumExec extends CJFmtFormatAlphaNum {

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNumExec(boolean aIsVisible, String aDescrStr) {
        // newFormat picks this for a leading 'U' and parses only the options after it.
        super(aIsVisible, aDescrStr);
    }
} // CJFmtFormatAlphaNumExec
