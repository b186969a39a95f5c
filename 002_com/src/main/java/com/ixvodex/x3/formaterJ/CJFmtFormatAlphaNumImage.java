package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>I</b> du format de champ
 */
class CJFmtFormatAlphaNumImage extends CJFmtFormatAlphaNum {

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     */
    public CJFmtFormatAlphaNumImage(boolean aIsVisible, String aDescrStr) {
        // newFormat picks this for a leading 'I' and parses only the options after it.
        super(aIsVisible, aDescrStr);
    }
} // CJFmtFormatAlphaNumImage
