/*
 * Day controller for date patterns, letter D. It writes a day as two digits or as the blank label.
 * It checks day numbers against 1 to 31 while typing, formatting and unformatting, posting errors
 * through errorPost. Month length is not considered here.
 */
package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtDate;
import com.ixvodex.x3.formaterJ.IJFmtContext;

public class CJFmtCtrlDateDay extends CJFmtCtrlDate {

    public CJFmtCtrlDateDay(int aFormat) {
        super('D',aFormat);
    }

    public String getType() { return "Day"; }

    public boolean isDay() { return true; }

    public StringBuilder dateToFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception{
        // A missing day or a null date yields the blank label of the field width.
        if (aDate.hasDay() == false || aDate.isDateNull()) {
            aBuffer.append(getEmptyLabel());
            return aBuffer;
        }

        int wDay = aDate.getDay();

        // Out of range posts an error and appends nothing: day 0 or 32 leaves the buffer as it
        // was.
        if ((wDay <= 0) || (wDay >= 32)) {
            errorPost("Bad input date day ["+wDay+"]");
            return aBuffer;
        }

        // Padding is fixed at two digits whatever the width: 7 gives "07", 25 gives "25".
        if (wDay < 10) {
            aBuffer.append('0');
        }
        aBuffer.append(wDay);

        return aBuffer;

    }

    public StringBuilder dateToUnFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception {
        // Unformatted output is identical to formatted output.
        return dateToFormat(aDate, aCtx, aBuffer);
    }

    public boolean checkInput(int aCurNumber, int aNbDigits, boolean aValid) {
        // When aValid is true the whole value must be 1..31. Otherwise one digit may be 0..9, so
        // "0" can precede "5", and two digits must be 1..31, so "00" and "32" are refused.
        if (aValid) {
            // a verifier+ saisie valide -> fin de saisie
            return ((aCurNumber > 0) && (aCurNumber <= 31));
        } else {
            // on ne peut pas saisir 3 digits
            if (aNbDigits > 2) return false;
            if (aNbDigits == 1) {
                // saisie d'un 2eme digit toujours possible
                return ((aCurNumber >= 0 ) && (aCurNumber <= 9 ));
            } else {
                // nb digit == 2 : seule la saisie 0 est entierement bloquee
                return ((aCurNumber > 0) && (aCurNumber <= 31));
            }
        }
    }

    public boolean checkFormat(int aCurNumber, int aNbDigits, boolean aX3Data, boolean aIsLast)
                               throws Exception {

        if (aX3Data) {
            // X3 data needs at least the field width in digits and is refused here without an
            // error post.
            if (aNbDigits < pFormatLen ) return false;
            if (( 0< aCurNumber ) && ( aCurNumber <= 31)) return true;
            errorPost("Bad day value["+ aCurNumber +"]");
            // tout est faux
            return false;
        } else {
            //saisie pour date, 2 chiffres obligatoires
            if (aNbDigits == 1){
                // un digit est insuffisant
                return false;
            } else {
                // Outside X3 data only a single digit is refused before the range check; any other
                // digit count is judged by value alone.
                if (( 0< aCurNumber ) && ( aCurNumber <= 31)) return true;
                errorPost("Bad day value["+ aCurNumber +"]");
                return false;
            }
        }

    }

    public boolean checkUnFormat(IJFmtContext aCtx, CJFmtDate aDate, String aValue,
                                 boolean aPreviousEmpty) throws Exception {

        Integer wDay = str2Int(aValue);
        // The blank label after an empty previous field is accepted without touching the date.
        if (wDay == NULL_INT && aPreviousEmpty && this.isEmptyValue(aValue)) {
            // jour non fourni mais deja vide et l'entree etait vide
            return true;
        } else if ((wDay == NULL_INT) || (wDay < 1) || (wDay > 31) ){
            // probleme -> non autorise
            errorPost("Bad day value["+aValue+"]");
        }
        // Also reached after an error post, so the parsed value is stored and false is returned in
        // every non-blank case.
        aDate.setDay(wDay);
        return false;
    }

}
