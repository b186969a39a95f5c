/*
 * Picks which formatter to build and builds it. A kind given as text is first converted to a kind
 * code. Only FORMATER_JAVA gives the Java formatter; every other code gives the JNI one.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.ITracer;

public class CFormaterFactory {

    public static final String LABEL_FORMATER_JNI = "JNI";
    public static final String LABEL_FORMATER_JAVA = "JAVA";
    
    public static IFormater newFormater(ITracer aTracer, String aKind) {
        return newFormater(aTracer, aKind, true);
    }

    public static IFormater newFormater(ITracer aTracer, int aKind) {
        return newFormater(aTracer, aKind, true);
    }

    public static IFormater newFormater(ITracer aTracer, String aKind, boolean aTracerModuleOn) {
        return newFormater(aTracer, convertFormaterKind(aKind), aTracerModuleOn);
    }

    public static IFormater newFormater(ITracer aTracer, int aFormaterKind, boolean aTracerModuleOn) {
        if (isFormaterKindJava(aFormaterKind)) {
            return new CFormaterJava(aTracer, aTracerModuleOn);
        }
        else {
            return new CFormaterJni(aTracer, aTracerModuleOn);
        }

    }


    /**
     * The match ignores case, so "java" and "Java" both select the Java kind. Any other text,
     * including null, selects JNI.
     */
    public static int convertFormaterKind(String aType) {
        return LABEL_FORMATER_JAVA.equalsIgnoreCase(aType) ? CFormater.FORMATER_JAVA : CFormater.FORMATER_JNI;
    }
    static boolean isFormaterKindJava(int aType) {
        return CFormater.FORMATER_JAVA == aType;
    }

    public static String formaterKindToString(int aType) {
        return isFormaterKindJava(aType) ? LABEL_FORMATER_JAVA : LABEL_FORMATER_JNI;
    }

    /**
     * Builds a throwaway formatter with module tracing on, reads isValid, and calls end on it
     * before returning the result.
     */
    public static boolean validFormater(ITracer aTracer, String aType) {
        IFormater wFormater = newFormater(aTracer, aType);
        boolean wIsValid = wFormater.isValid();
        wFormater.end();
        return wIsValid;
    }
}
