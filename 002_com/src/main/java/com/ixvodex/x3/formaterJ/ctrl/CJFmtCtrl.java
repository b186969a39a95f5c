/*
 * Base format controller: a character code, predicates that a parser or checker can query, and
 * input checking left to subclasses. A static block builds one shared instance for each standard
 * code and keeps it in a table keyed by that code. Two more shared instances serve as a plain
 * digit and the decimal separator. Standard controllers come from that table, while comment
 * controllers are created anew each time. Two controllers are equal when their codes match.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtObject;
import com.ixvodex.x3.formaterJ.IJFmtContext;

import java.util.Hashtable;

//################################################################################
//## CLASSE DE GESTION DES CONTROLEURS DE FORMAT
//################################################################################
public abstract class CJFmtCtrl extends CJFmtObject {

    /* ensemble de codes definis comme standards */
    private static final char FMTCTRL_CODES[] = {
        'A', 'a', 'L', 'F', '#',
        'B', 'b', 'C', 'X', 'Y',
        'M', 'D', '.'};

    /* ensemble des objets definis comme standards */
    private static final Hashtable<Character, CJFmtCtrl> FMTCTRL_OBJECTS = new Hashtable<Character, CJFmtCtrl>();

    /* objet dedie au controleur "numerique" */
    private static final CJFmtCtrl FMT_CTRL_DIGIT;

    /* objet dedie au separateur decimal */
    private static final CJFmtCtrl    FMT_CTRL_DECSEP;

    /* code pour indiquer que l'on n'a pas trouve de controleur de format */
    public static final char  FMT_CTRL_KO = 0;

    // ----------------------------------------------------
    // initialisation statique

    static {
        // on initialise autant de controleurs de format que
        // necessaire
        for (int i = 0; i < FMTCTRL_CODES.length; i++) {
            // Every code in FMTCTRL_CODES has a case in newFmtCtrlStandard; a code without one
            // would yield null and throw here, failing class initialisation.
            CJFmtCtrl wObj = newFmtCtrlStandard(FMTCTRL_CODES[i]);
            FMTCTRL_OBJECTS.put(wObj.getCode(), wObj);
        }
        // The digit controller carries code 'C', not '#', and is kept apart from the table
        // entries.
        FMT_CTRL_DIGIT = new CJFmtCtrlDigit('C');
        FMT_CTRL_DECSEP= new CJFmtCtrlSepDecimal('.');
    }


    // -----------------------------------------------------

    private Character pCode = NULL_CHAR;

    // -----------------------------------------------------

    protected CJFmtCtrl(char aCode) {
        // Boxes the char and defers to the Character constructor, so construction always sets
        // pCode.
        this(new Character(aCode));
    }

    protected CJFmtCtrl(Character aCode) {
        super();
        pCode = aCode;
    }

    // -----------------------------------------------------
    // methode abstraite a impementer

    public abstract boolean inputCheckChar(char aChar, IJFmtContext aCtx);

    // --------------------------------------------------------------------
    // methodes surchargeables

    // ----------------------------------------
    // caracteristiques

    public Character getCode()   { return pCode; }

    /**
     * Unboxes the code; equals and the date parser compare controllers through this char.
     */
    public char getChar() { return pCode.charValue(); }

    public boolean isComment() { return false; }

    public boolean isDecimalSeparator() { return false;}

    public boolean isDigit() { return false;}

    public String toString() { return pCode.toString(); }

    // ----------------------------------------
    // autres methodes

    public boolean equals(Object obj) {
        // Only the code is compared, so two distinct instances with the same letter are equal;
        // other objects fall back to the superclass comparison.
        if (obj != null && (obj instanceof CJFmtCtrl)) {
            return this.getChar() == ((CJFmtCtrl)obj).getChar();
        } else {
            return super.equals(obj);
        }
    }

    // -----------------------------------------------------

    public static CJFmtCtrl getFmtCtrlStandard(Character aCode)  {
        // Returns null for any code missing from the table; Hashtable.get throws
        // NullPointerException on a null key.
        return FMTCTRL_OBJECTS.get(aCode);
    }

    public static CJFmtCtrl getFmtCtrlDigit() {
        return FMT_CTRL_DIGIT;
    }

    public static CJFmtCtrl getFmtCtrlDecSep() {
        return FMT_CTRL_DECSEP;
    }

    // ------------------------------------------
    // initialisation des controleurs standards

    private static CJFmtCtrl newFmtCtrlStandard(char aCode) {
        CJFmtCtrl wResult = null;

        switch (aCode) {
            // The date letters and F share the digit-checking class with '#' and differ only by
            // code.
            case '#': case 'D': case 'F': case 'M': case 'Y':
                wResult = new CJFmtCtrlDigit(aCode); break;
            case '.':
                wResult = new CJFmtCtrlSepDecimal(aCode); break;
            case 'A':
                wResult = new CJFmtCtrlLetterUp(aCode); break;
            case 'B':
                wResult = new CJFmtCtrlDigitLetterUp(aCode);break;
            case 'C':
                wResult = new CJFmtCtrlDigitLetter(aCode);break;
            case 'L':
                wResult = new CJFmtCtrlLetter(aCode);break;
            case 'X':
                wResult = new CJFmtCtrlPrintableChar(aCode);break;
            case 'a':
                wResult = new CJFmtCtrlLetterLow(aCode);break;
            case 'b':
                wResult = new CJFmtCtrlDigitLetterLow(aCode);break;
        }
        // null for any code without a case.
        return wResult;
    }

    public static CJFmtCtrl newFmtCtrlComment(char aChar) {
        // Not cached: each call builds a new instance.
        return new CJFmtCtrlComment(aChar);
    }

}
