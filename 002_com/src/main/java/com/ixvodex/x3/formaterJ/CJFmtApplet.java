/*
 * Wraps one CJFmtFormater as an applet and forwards each formatting, unformatting and settings
 * call to it. Each forwarding method that declares Exception stores the failure before rethrowing
 * it, so a caller that only sees that a call failed can fetch the details afterwards as text from
 * getLastException. getJVMInfo and getSystProp read JVM system properties directly rather than
 * through the formater.
 */
package com.ixvodex.x3.formaterJ;

import java.applet.Applet;

/**
 * <p>
 * Title: CJFmtApplet Applet
 * </p>
 * <p>
 * Description: Applet wrapper de CJFmtFormater
 * </p>
 * 
 */
public class CJFmtApplet extends Applet implements IJFmtFormater {

    /** serialVersionUID */
    private static final long  serialVersionUID = -9025811376141903385L;

    /** Formater delegue */
    private CJFmtFormater      pFormater        = null;
    /** Derniere exception levee par le formater */
    private Exception          pLastException   = null;

    /** Constructeur */
    public CJFmtApplet() {
        super();
        // One delegate is created per applet instance, and every later call on this applet uses
        // that same formater and its settings.
        pFormater = new CJFmtFormater();
    }

    public void setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception {
        try {
            pFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
        } catch (Exception e) {
            // The exception is kept so getLastException can describe it after the caller sees the
            // failure. A later success does not clear it; only the next failure replaces it.
            pLastException = e;
            throw e;
        }
    }

    public String formatField(String aFormat, String aValue, boolean aBrut) throws Exception {
        try {
            return pFormater.formatField(aFormat, aValue, aBrut);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public String unformatField(String aFormat, String aValue, boolean aBrut) throws Exception {
        try {
            return pFormater.unformatField(aFormat, aValue, aBrut);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public void setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception {
        try {
            pFormater.setUserDateFormat(aOrdre, aSeparator, aDatePivot);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public void setUserDecimalSep(String aSeparator) throws Exception {
        try {
            pFormater.setUserDecimalSep(aSeparator);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public void setUserThousandSep(String aSeparator) throws Exception {
        try {
            pFormater.setUserThousandSep(aSeparator);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public void setOneMonth(int aNum, String aMonth) throws Exception {
        try {
            pFormater.setOneMonth(aNum, aMonth);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public void setMonthList(String aMonthList) throws Exception {
        try {
            pFormater.setMonthList(aMonthList);
        } catch (Exception e) {
            pLastException = e;
            throw e;
        }
    }

    public void setVOff() {
        // Unlike the methods above, these four switches declare no exception and record nothing in
        // pLastException.
        pFormater.setVOff();
    }

    public void setVOn() {
        pFormater.setVOn();
    }

    public void setZOff() {
        pFormater.setZOff();
    }

    public void setZOn() {
        pFormater.setZOn();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.x3.formaterJ.IJFmtFormater#getJVMInfo()
     */
    public String getJVMInfo() {
        // Builds one "name=[value]" line per property in a fixed order, with a newline between
        // lines and none after the last.
        StringBuilder wResult = new StringBuilder();
        wResult.append(formatOneJVMInfo("os.name")).append('\n');
        wResult.append(formatOneJVMInfo("os.version")).append('\n');
        wResult.append(formatOneJVMInfo("os.arch")).append('\n');
        wResult.append(formatOneJVMInfo("java.version")).append('\n');
        wResult.append(formatOneJVMInfo("java.vendor")).append('\n');
        wResult.append(formatOneJVMInfo("java.class.version")).append('\n');
        wResult.append(formatOneJVMInfo("java.specification.version"));
        return wResult.toString();
    }

    private String formatOneJVMInfo(String aProp) {
        // A property that is not set reads as null, which string concatenation turns into
        // "name=[null]".
        return aProp + "=[" + getSystProp(aProp) + ']';
    }

    public String getSystProp(String aProp) {
        try {
            // System.getProperty can throw, for instance a SecurityException when a security
            // manager forbids the read. Catching it returns a readable error text instead of
            // propagating.
            return System.getProperty(aProp);
        } catch (Throwable e) {
            return "getSystProp(" + aProp + ") - Error:" + e.getMessage();
        }
    }

    public String getVersion() {
        return pFormater.getVersion();
    }

    public String getLastException() {
        // Returns an empty string when no call has failed since the applet was created.
        if (pLastException == null) {
            return "";
        }
        StringBuilder wTmp = new StringBuilder();
        // The output has three labelled sections (EXCEPTION, MESSAGE, STACK), each followed by its
        // content on the next line and indented by one space.
        wTmp.append("EXCEPTION\n").append(' ').append(pLastException.getClass().getName()).append('\n');
        wTmp.append("MESSAGE\n").append(' ').append(pLastException.getMessage()).append('\n');
        wTmp.append("STACK\n").append(exceptionStack(" ", pLastException));
        return wTmp.toString();
    }

    public String getFormaterInfo() {
        return pFormater.getFormaterInfo();
    }

    private static String exceptionStack(String aShift, Exception e) {
        StringBuilder wTmp = new StringBuilder();
        StackTraceElement[] wStackElements = e.getStackTrace();
        int wMax = wStackElements.length;
        // An exception without stack frames gives a fixed message instead of an empty section.
        if (wMax == 0) {
            wTmp.append("No stack information found");
        } else {
            for (int wI = 0; wI < wMax; ++wI) {
                StackTraceElement wStackElement = wStackElements[wI];
                if (wI > 0) {
                    wTmp.append('\n');
                }
                // Each frame becomes "Class(method:line)", prefixed by aShift, with a newline
                // between frames. The line number can be negative when the JVM does not know it.
                wTmp.append(aShift);
                wTmp.append(wStackElement.getClassName());
                wTmp.append('(');
                wTmp.append(wStackElement.getMethodName());
                wTmp.append(':');
                wTmp.append(wStackElement.getLineNumber());
                wTmp.append(')');
            }
        }
        return wTmp.toString();
    }

}
