package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>W</b> du format de champ
 */
class CJFmtFormatAlphaNumLabel extends CJFmtFormatAlphaNum {

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNumLabel(boolean aIsVisible, String aDescrStr) {
        // newFormat picks this for a leading 'W' and parses only the options after it.
        super(aIsVisible, aDescrStr);
    }
} // CJFmtFormatAlphaNumLabel
