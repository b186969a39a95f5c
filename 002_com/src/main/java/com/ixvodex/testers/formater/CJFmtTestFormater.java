/*
 * Wraps a Java formatter and a factory-built IFormater so that each format or unformat request
 * runs through both and their results are compared. The compare methods return null when the two
 * agree, and otherwise a text built from the V and Z flags of each formatter and both results. The
 * setters forward every setting to both formatters, and end releases both. The constructor rejects
 * a factory formatter that reports itself invalid.
 */
package com.ixvodex.testers.formater;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.formater.CFormatJni;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3.formaterJ.CJFmtFormater;

/**
 * Class to test both formater (C and java)
 */
class CJFmtTestFormater {

    CJFmtFormater pJFormater = null;
    IFormater pCFormater = null;
    ITracer pTracer = null;
    CJFmtTester pTester = null;

    /**
     * C/Java formater
     *
     */
    public CJFmtTestFormater(CJFmtTester aTester, ITracer aTracer) throws Exception {
        // The validity check runs before the Java formatter is created, so an invalid factory
        // formatter stops construction with an exception.
        pCFormater = CFormaterFactory.newFormater(aTracer, "JAVA", true);
        if (!pCFormater.isValid())
            throw new Exception("CFormater : no AdxFmt instance available in the formater");
        pJFormater = new CJFmtFormater();
        pTracer = aTracer;
        pTester = aTester;
    }

    public void end() {
        // The Java formatter is ended first; if its end throws, the other formatter's end is not
        // reached.
        pJFormater.end();
        pCFormater.end();
    }

    public String formatField(String aFormat, String aValue, boolean aX3Data) throws Exception {
        String wJFmt = format(pJFormater, aFormat, aValue, aX3Data);
        String wCFmt = format(pCFormater, aFormat, aValue, aX3Data);
        // Because wDisplayOk is fixed to false, agreeing results always return null and only
        // mismatches produce a report.
        boolean wDisplayOk = false;
        // Both null counts as agreement; since format returns an exception message as its result,
        // two failures with the same message also agree.
        boolean wOk = (wJFmt == null ? wCFmt == null : wJFmt.equals(wCFmt));
        if (wOk && !wDisplayOk)
            return null;
        // Each toStringDescr part pairs a label with a value, and line breaks separate the flag
        // line from the two result lines.
        String wTmp = CStringFacilities.toStringDescr("J/C", (wOk ? "OK" : "KO"));
        wTmp += CStringFacilities.toStringDescr("JV", (pJFormater.isVOn() ? "ON" : "OFF"));
        wTmp += CStringFacilities.toStringDescr("CV", (pCFormater.isVOn() ? "ON" : "OFF"));
        wTmp += CStringFacilities.toStringDescr("JZ", (pJFormater.isZOn() ? "ON" : "OFF"));
        wTmp += CStringFacilities.toStringDescr("CZ", (pCFormater.isZOn() ? "ON" : "OFF"));
        wTmp += '\n';
        wTmp += CStringFacilities.toStringDescr("JResult", wJFmt);
        wTmp += '\n';
        wTmp += CStringFacilities.toStringDescr("CResult", wCFmt);
        return wTmp;
    }

    public String unformatField(String aFormat, String aValue, boolean aX3Data) throws Exception {
        // Follows the same flow as formatField, applied to unformatting.
        String wJFmt = unFormat(pJFormater, aFormat, aValue, aX3Data);
        String wCFmt = unFormat(pCFormater, aFormat, aValue, aX3Data);
        boolean wDisplayOk = false;
        boolean wOk = (wJFmt == null ? wCFmt == null : wJFmt.equals(wCFmt));
        if (wOk && !wDisplayOk)
            return null;
        String wTmp = CStringFacilities.toStringDescr("J/C", (wOk ? "OK" : "KO"));
        wTmp += CStringFacilities.toStringDescr("JV", (pJFormater.isVOn() ? "ON" : "OFF"));
        wTmp += CStringFacilities.toStringDescr("CV", (pCFormater.isVOn() ? "ON" : "OFF"));
        wTmp += CStringFacilities.toStringDescr("JZ", (pJFormater.isZOn() ? "ON" : "OFF"));
        wTmp += CStringFacilities.toStringDescr("CZ", (pCFormater.isZOn() ? "ON" : "OFF"));
        wTmp += '\n';
        wTmp += CStringFacilities.toStringDescr("JResult", wJFmt);
        wTmp += '\n';
        wTmp += CStringFacilities.toStringDescr("CResult", wCFmt);
        return wTmp;
    }

    private String format(IFormater aFmt, String aFormat, String aValue, boolean aX3Data) {
        try {
            // The X3 flag selects the rough-data path. A new CFormatJni is parsed from aFormat on
            // every call and passed to whichever formatter aFmt is.
            if (aX3Data)
                return aFmt.formatRoughData(new CFormatJni(pTracer, aFormat), aValue);
            else
                return aFmt.formatField(new CFormatJni(pTracer, aFormat), aValue);
        }
        catch (Exception e) {
            // The exception is traced and its message becomes the result, so failures are compared
            // as text instead of being thrown to the caller.
            pTracer.trace(this, "format", e);
            return e.getMessage();
        }
    }

    private String unFormat(IFormater aFmt, String aFormat, String aValue, boolean aX3Data) {
        try {
            // Mirrors format: the X3 flag selects unformatToRoughData, otherwise unformatField.
            if (aX3Data)
                return aFmt.unformatToRoughData(new CFormatJni(pTracer, aFormat), aValue);
            else
                return aFmt.unformatField(new CFormatJni(pTracer, aFormat), aValue);
        }
        catch (Exception e) {
            pTracer.trace(this, "unFormat", e);
            return e.getMessage();
        }
    }

    public StringBuilder addInstanceInfosInSB(StringBuilder aBuf) {
        // Reports only the factory formatter's instance information, not the Java formatter's.
        return pCFormater.addInstanceInfosInSB(aBuf);
    }

    public String toStringDescr() {
        return pCFormater.toStringDescr();
    }

    public void setVOn(boolean aVOn) throws Exception {
        // Each setter updates the factory formatter first; if it throws, the Java formatter is
        // left unchanged.
        pCFormater.setVOn(aVOn);
        pJFormater.setVOn(aVOn);
    }

    public void setZOn(boolean aZOn) throws Exception {
        pCFormater.setZOn(aZOn);
        pJFormater.setZOn(aZOn);
    }

    public void setMonthList(String aMonthList) throws Exception {
        pCFormater.setMonthList(aMonthList);
        pJFormater.setMonthList(aMonthList);
    }

    public void setUserDecimalSep(String aSeparator) throws Exception {
        pCFormater.setUserDecimalSep(aSeparator);
        pJFormater.setUserDecimalSep(aSeparator);
    }

    public void setUserThousandSep(String aSeparator) throws Exception {
        pCFormater.setUserThousandSep(aSeparator);
        pJFormater.setUserThousandSep(aSeparator);
    }

    public void setUserDateFormat(int aOrdre, String aSep, int aDatePivot) throws Exception {
        pCFormater.setUserDateFormat(aOrdre, aSep, aDatePivot);
        pJFormater.setUserDateFormat(aOrdre, aSep, aDatePivot);
    }

    public void setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception {
        pCFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
        pJFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
    }

}
