/*
 * Base for the day, month and year controllers of date patterns. Each carries a field width and
 * builds from it a blank label of that many spaces for missing values; on input it accepts only
 * digit characters. Subclasses supply formatting, unformatting and the checks. Static tables map
 * three-letter English month abbreviations to month numbers and back, and factory methods create
 * the day, month and year subclasses.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtDate;
import com.ixvodex.x3.formaterJ.IJFmtContext;

import java.util.Hashtable;

//################################################################################
//## CLASSE DE GESTION DES CONTROLEURS DE FORMAT DATE
//################################################################################
public abstract class CJFmtCtrlDate extends CJFmtCtrl {

    // on va laisser par defaut a 2 la taille des emplacements,
    // mais il n'y a pas que 'D' qui est gere

    protected int   pFormatLen = 2;
    /**
     * Built lazily on the first call to getEmptyLabel and kept; null until then.
     */
    private   char[]pEmptyLabel = null;

    // -------------------------------------------------------------
    // tableaux de conversion statiques

    public final static String SHORTMONTH_BYNUM[] = {
        "JAN", "FEB", "MAR", "APR", "MAY", "JUN",
        "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
    };

    /**
     * Holds the same labels keyed the other way and 1-based: "MAR" maps to 3, matching
     * SHORTMONTH_BYNUM[2]; unknown or lowercase labels give null.
     */
    public final static Hashtable<String, Integer> SHORTMONTH_BYLAB = new Hashtable<String, Integer>();
    static {
        SHORTMONTH_BYLAB.put("JAN", new Integer( 1));
        SHORTMONTH_BYLAB.put("FEB", new Integer( 2));
        SHORTMONTH_BYLAB.put("MAR", new Integer( 3));
        SHORTMONTH_BYLAB.put("APR", new Integer( 4));
        SHORTMONTH_BYLAB.put("MAY", new Integer( 5));
        SHORTMONTH_BYLAB.put("JUN", new Integer( 6));
        SHORTMONTH_BYLAB.put("JUL", new Integer( 7));
        SHORTMONTH_BYLAB.put("AUG", new Integer( 8));
        SHORTMONTH_BYLAB.put("SEP", new Integer( 9));
        SHORTMONTH_BYLAB.put("OCT", new Integer(10));
        SHORTMONTH_BYLAB.put("NOV", new Integer(11));
        SHORTMONTH_BYLAB.put("DEC", new Integer(12));
    }

    // -------------------------------------------------------------
    // constructeur

    public CJFmtCtrlDate(char aCode, int aFormat) {
        super(aCode);
        // Replaces the default of 2; the blank label and the day subclass's X3 digit check use
        // this width.
        pFormatLen = aFormat;
    }

    // -------------------------------------------------------------
    // gestion des valeurs vides

    public char[] getEmptyLabel() {
        // Built at the width in force on the first call; later changes to pFormatLen do not resize
        // it. The cached array itself is returned, so writing into it changes every later blank
        // label.
        if (pEmptyLabel == null) {
            pEmptyLabel = new char [pFormatLen];
            for (int i = 0; i < pFormatLen; i++) {
                pEmptyLabel[i] = ' ';
            }
        }
        return pEmptyLabel;
    }

    public boolean isEmptyValue(String aValue) {
        // null is not treated as blank.
        if (aValue == null) return false;

        int wLen = aValue.length();
        // With width 2, "  " is blank, while " ", "   " and "0 " are not.
        if (wLen != getEmptyLabel().length) return false;

        for (int i = 0; i < wLen; i++) {
            if (aValue.charAt(i) != getEmptyLabel()[i]) return false;
        }
        return true;
    }

    // ----------------------------------------------
    // caracteristiques

    public int getFormatLen() { return pFormatLen; }

    /**
     * Subclasses return their kind; the day one returns "Day".
     */
    public String getType() { return ""; }

    public boolean isDay()   { return false; }

    public boolean isMonth() { return false; }

    public boolean isYear()  { return false; }

    // ----------------------------------------------------
    // autres methodes

    public boolean inputCheckChar(char aChar, IJFmtContext aCtx) {
        // Each input character is judged alone, with no check on the number it builds.
        return isDigit(aChar);
    }

    // ----------------------------------------------------
    // methodes a implementer

    public abstract StringBuilder dateToFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception;

    public abstract StringBuilder dateToUnFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception;

    public abstract boolean checkFormat(int aCurNumber, int aNbDigits, boolean aX3Data, boolean aIsLast) throws Exception;

    public abstract boolean checkUnFormat(IJFmtContext aCtx, CJFmtDate aDate,
                              String aValue, boolean aPreviousEmpty) throws Exception;


    public abstract boolean checkInput(int aCurNumber, int aNbDigits, boolean aValid);

    // -----------------------------------------------------
    // fabriques

    public static CJFmtCtrlDate newDateCtrlDay(int aFormat) {
        // aFormat becomes the width of the created controller.
        return new CJFmtCtrlDateDay(aFormat);
    }

    public static CJFmtCtrlDate newDateCtrlMonth(int aFormat) {
        return new CJFmtCtrlDateMonth(aFormat);
    }

    public static CJFmtCtrlDate newDateCtrlYear(int aFormat) {
        return new CJFmtCtrlDateYear(aFormat);
    }


}
