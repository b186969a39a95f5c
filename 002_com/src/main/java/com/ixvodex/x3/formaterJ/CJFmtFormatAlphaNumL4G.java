package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>@</b> du format de champ
 */
class CJFmtFormatAlphaNumL4G extends CJFmtFormatAlphaNum {

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNumL4G(boolean aIsVisible, String aDescrStr) {
        // newFormat picks this for a leading '@' and parses only the options after it.
        super(aIsVisible, aDescrStr);
    }
}
