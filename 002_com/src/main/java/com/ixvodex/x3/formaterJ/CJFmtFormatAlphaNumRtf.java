package com.ixvodex.x3.formaterJ;

/**
 * Classe servant pour la denomination <b>R</b> du format de champ
 */
class CJFmtFormatAlphaNumRtf extends CJFmtFormatAlphaNum {

    /**
     * Holds the letter after 'R'. newFormat skips both letters and parses only the remaining
     * options.
     */
    char pType;

    /**
     * Constructeur
     * @param aIsVisible champ visible (ou pas)
     * @param aDescrStr descripteur du champ
     * @param aType type donne par la seconde lettre de l'option
     */
    public CJFmtFormatAlphaNumRtf(boolean aIsVisible, String aDescrStr, char aType) {
        super(aIsVisible, aDescrStr);
        pType = aType;

    }
}
