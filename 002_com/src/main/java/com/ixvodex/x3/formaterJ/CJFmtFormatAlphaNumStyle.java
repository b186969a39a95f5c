package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>V</b> du format de champ
 */
class CJFmtFormatAlphaNumStyle extends CJFmtFormatAlphaNum {

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNumStyle(boolean aIsVisible, String aDescrStr) {
        // newFormat picks this for a leading 'V' and parses only the options after it.
        super(aIsVisible, aDescrStr);
    }
} // CJFmtFormatAlphaNumStyle
