/*
 * Parses decimal text in X3 form, with an optional leading sign and "." as decimal separator, into
 * a CJFmtNumber. Digits go to the integer part until the separator is seen and to the decimal part
 * after it.
 */
package com.ixvodex.x3.formaterJ;

/**
 * <p>
 * Title: CJFmtDecimalReaderX3
 * </p>
 * <p>
 * Description: Lecture d un nombre decimal au format X3 (separateur decimal <b>.</b>)
 * </p>
 * 
 */
class CJFmtDecimalReaderX3 extends CJFmtNumberReader {

    public CJFmtDecimalReaderX3() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.formaterJ.CJFmtNumberReader#read(com.ixvodex.x3.formaterJ.IJFmtContext,
     *      java.lang.String)
     */
    public CJFmtNumber read(IJFmtContext aCtx, String aInputData) throws Exception {
        CJFmtNumber wResult;
        int wLen;
        boolean wDecSepFound;
        char wPrev;
        char wChar;

        // Null or empty input yields the shared zero value instead of a new number.
        if (aInputData == null || aInputData.length() == 0) {
            wResult = CJFmtNumber.getZero();
        } else {
            wResult = new CJFmtNumber();
            wDecSepFound = false;
            wLen = aInputData.length();
            int wValIdx = 0;
            wPrev = aInputData.charAt(wValIdx);
            if (wPrev == '-' || wPrev == '+') {
                wResult.readSetSign(wPrev);
                ++wValIdx;
            } else {
                // With no sign, wPrev is set to a space so that leading spaces pass the check
                // below.
                wPrev = ' ';
            }
            for (; wValIdx < wLen; ++wValIdx) {
                wChar = aInputData.charAt(wValIdx);
                if (isDigit(wChar)) {
                    if (wDecSepFound) {
                        wResult.readDecPartAdd(wChar);
                    } else {
                        wResult.readIntPartAdd(wChar);
                    }
                } else if (wChar == '.') {
                    if (wDecSepFound) {
                        // A second "." is rejected, so "1.2.3" fails at index 3.
                        errorPostNum("Unexpected decimal separator", wChar, wValIdx);
                    } else {
                        wDecSepFound = true;
                        wResult.readDecimalSep();
                    }
                } else if (!(wChar == ' ' && wPrev == ' ')) {
                    errorPostNum("Unexpected character", wChar, wValIdx);
                }
                wPrev = wChar;
            }
        }
        return wResult;
    }
}
