/*
 * Wraps one CJFmtFormater and forwards configuration and format/unformat calls to it. Calls that
 * can fail store the thrown exception in pLastException before rethrowing it. A caller that only
 * handles strings can then fetch a report through getLastException, which renders the exception's
 * class, message and stack. getJVMInfo builds a few system properties as name=[value] lines.
 */
package com.ixvodex.x3.formaterJ;

public class CJFmtFormaterPublic
    implements IJFmtFormater
{
    private static final long serialVersionUID = -9025811376141903385L;

    /**
     * Expansion of a stack exception.
     * @param aShift
     *              char or series of chars prefixing each element of the result.
     * @param e
     *          stack exception.
     *
     * @return a String containing the expanded stack.
     */
    private static String exceptionStack(String aShift, Exception e) {
        return buildExceptionStack(aShift,e) ;
    }

    private static String buildExceptionStack(String aShift, Exception e) {
        StringBuilder wTmp = new StringBuilder() ;
        // Each frame becomes aShift + class(method:line), with frames separated by newlines and
        // none trailing; with shift " " a frame gives " a.B(run:12)". getLineNumber is negative
        // when the line is unknown.
        StackTraceElement[] wStackElements = e.getStackTrace() ;
        int wMax = wStackElements.length ;

        if (wMax==0)
            wTmp.append("No stack information found") ;
        else {
            for (int wI=0 ; wI<wMax; wI++) {
                StackTraceElement wStackElement = wStackElements[wI] ;
                if (wI>0)
                    wTmp.append('\n') ;
                wTmp.append(aShift) ;
                wTmp.append(wStackElement.getClassName()) ;
                wTmp.append('(') ;
                wTmp.append(wStackElement.getMethodName()) ;
                wTmp.append(':') ;
                wTmp.append(wStackElement.getLineNumber()) ;
                wTmp.append(')') ;
            }
        }
        return wTmp.toString() ;
    }


    private CJFmtFormater pFormater = null ;
    private Exception     pLastException = null ;

    public CJFmtFormaterPublic() {
        // Each instance creates its own formatter, so settings are not shared between instances.
        pFormater = new CJFmtFormater() ;
    }

    /*
     * aFormat          Format
     * aValue           Value
     * aBrut            Rough data
     */
    public String formatField(String aFormat, String aValue, boolean aBrut) throws Exception {
        try {
            return pFormater.formatField(aFormat,aValue,aBrut) ;
        }
        catch (Exception e) {
            // Records the failure so getLastException can report it, then rethrows the same
            // exception unchanged; the setters below follow the same pattern.
            pLastException = e ;
            throw e ;
        }
    }

    private String formatOneJVMInfo(String aProp) {
        return new StringBuilder().append(aProp).append('=').
                                   append('[').
                                   append(getSystProp(aProp)).
                                   append(']').toString() ;

    }

    public String getFormaterInfo() {
        return pFormater.getFormaterInfo() ;
    }

    public String getJVMInfo() {
        StringBuilder wResult = new StringBuilder() ;
        // One property per line, with no newline after the last.
        wResult.append(formatOneJVMInfo("os.name")).append('\n') ;
        wResult.append(formatOneJVMInfo("os.version")).append('\n') ;
        wResult.append(formatOneJVMInfo("os.arch")).append('\n') ;
        wResult.append(formatOneJVMInfo("java.version")).append('\n') ;
        wResult.append(formatOneJVMInfo("java.vendor")).append('\n') ;
        wResult.append(formatOneJVMInfo("java.class.version")).append('\n') ;
        wResult.append(formatOneJVMInfo("java.specification.version")) ;
        return wResult.toString() ;
    }

    public boolean hasLastException() {
        return pLastException==null ;
    }

    private void setLastException(Exception e) {
        pLastException = e ;
    }


    public String getLastException() {
        // Returns an empty string while pLastException is null, since hasLastException yields true
        // exactly in that case.
        if (hasLastException()) return "" ;
        StringBuilder wTmp = new StringBuilder() ;
        // Three sections, EXCEPTION, MESSAGE and STACK, each heading followed by a line indented
        // by one space; each stack frame gets the same one-space indent.
        wTmp.append("EXCEPTION\n").append(' ').append(pLastException.getClass().getName()).append('\n') ;
        wTmp.append("MESSAGE\n").append(' ').append(pLastException.getMessage()).append('\n') ;
        wTmp.append("STACK\n").append(exceptionStack(" ",pLastException)) ;

        return wTmp.toString() ;

    }

    public String getSystProp(String aProp) {
        try {
            // System.getProperty returns null for an absent property, which formatOneJVMInfo
            // appends as the text "null"; a SecurityException or any other Throwable becomes an
            // error string instead of propagating.
            return System.getProperty(aProp) ;
        }
        catch (Throwable e) {
            return "getSystProp(" + aProp + ") - Error:" + e.getMessage() ;
        }

    }

    public String getVersion() {
        return pFormater.getVersion();
    }



    public void setMonthList(String aMonthList) throws Exception {
        try {
            pFormater.setMonthList(aMonthList) ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }



    /**
     * Calls without a throws clause are forwarded directly and never update the last exception.
     */
    public boolean hasDynamicFormats() {
        return pFormater.hasDynamicFormats() ;
    }


    public void clearDynamicFormats() {
        pFormater.clearDynamicFormats() ;
    }


    public void setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception {
        try {
            pFormater.setNewDynamicFormat(aCode,aFormat,aComplement) ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }

    public void setOneMonth(int aNum, String aMonth) throws Exception {
        try {
            pFormater.setOneMonth(aNum, aMonth) ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }


    public void setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception {
        try {
            pFormater.setUserDateFormat(aOrdre,aSeparator,aDatePivot)  ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }

    public void setUserDecimalSep(String aSeparator) throws Exception {
        try {
            pFormater.setUserDecimalSep(aSeparator) ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }


    public void setUserThousandSep(String aSeparator) throws Exception {
        try {
            pFormater.setUserThousandSep(aSeparator) ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }



    public void setVOff() {
        pFormater.setVOff() ;
    }


    public void setVOn() {
        pFormater.setVOn() ;
    }


    public void setZOff() {
        pFormater.setZOff() ;
    }


    public void setZOn() {
        pFormater.setZOn() ;
    }


    public String unformatField(String aFormat, String aValue, boolean aBrut) throws Exception {
        try {
            return pFormater.unformatField(aFormat,aValue,aBrut) ;
        }
        catch (Exception e) {
            setLastException(e) ;
            throw e ;
        }
    }

}
