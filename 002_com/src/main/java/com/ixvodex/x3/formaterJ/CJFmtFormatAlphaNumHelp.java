package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>H</b> du format de champ
 */
class CJFmtFormatAlphaNumHelp extends CJFmtFormatAlphaNum {

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNumHelp(boolean aIsVisible, String aDescrStr) {
        // newFormat picks this for a leading 'H' and parses only the options after it.
        super(aIsVisible, aDescrStr);
    }
} // CJFmtFormatAlphaNumHelp
