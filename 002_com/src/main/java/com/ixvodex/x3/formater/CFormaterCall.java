/*
 * Static JNI bridge to the native formatter library. Each native method takes, as its first
 * argument, the CFormaterJni instance it acts for. loadLibrary must succeed before any native
 * method is called, or the JVM cannot link them.
 */
package com.ixvodex.x3.formater;

class CFormaterCall {

    static final boolean  ROUGH_DATA = true;

    private static final String LIBNAME = "adxfmt_jni";
    /**
     * Load state shared by all callers: sLoaded is set after a successful load, and
     * sLoadingException after the first failure.
     */
    private static boolean      sLoaded = false;

    private static Throwable    sLoadingException = null;

    static native void adxFmtConstructor(CFormaterJni aFmtJni, boolean aTracerModuleOn) throws Exception;

    static native void adxFmtDestructor(CFormaterJni aFmtJni) throws Exception;

    static native String formatField(CFormaterJni aFmtJni,
            String aFormat, String aValue, boolean aRoughData) throws Exception;

    /**
     * Loads the library at most once. After a failure, every later call rethrows the same stored
     * Throwable without trying to load again, so the native path stays unusable while this class
     * stays loaded.
     */
    static void loadLibrary() throws Throwable {
        if (!sLoaded) {
            if (sLoadingException != null) {
                throw sLoadingException;
            }
            try {
                System.loadLibrary(LIBNAME);
                sLoaded = true;
            } catch( Throwable aException) {
                sLoadingException = aException;
                throw aException;
            }
        }
    }
    static native void setMonthList (CFormaterJni aFmtJni, int aIdx, String aValue);
    static native void setNewDynamicFormat (CFormaterJni aFmtJni, String aCode, String aFormat, String aComplement) throws Exception;
    static native void setVOff (CFormaterJni aFmtJni) throws Exception;

    static native void setVOn (CFormaterJni aFmtJni) throws Exception;

    static native void setUserDateFormat(CFormaterJni aFormater, int aOrdre, String aSeparator, int aDatePivot) throws Exception;

    static native void setUserDecimalSep(CFormaterJni aFormater, String aSeparator) throws Exception;

    static native void setUserThousandSep(CFormaterJni aFormater, String aSeparator) throws Exception;
    static native void setZOff (CFormaterJni aFmtJni) throws Exception;
    static native void setZOn (CFormaterJni aFmtJni) throws Exception;

    static native String unformatField (CFormaterJni aFmtJni, String aFormat, String aValue, boolean UnFormatRoughValueInput) throws Exception;
}
