/*
 * Defines the integer code and label of each generation kind, and converts a code to and from
 * three other forms: its label, its service entity type, and the cache extension and type used by
 * CCacheCli. The label and entity conversions come in matching pairs, so for each of the nine
 * known kinds stringToWhat(whatToString(k)) and srvEntityToGeneratorWhat(whatToSrvEntityType(k))
 * both give back k. Codes outside the nine, such as 2 or 3, fall through every switch to that
 * method's unknown result.
 */
package com.ixvodex.x3web.generator.util;

import com.ixvodex.x3web.cache.CCacheCli;

/**
 * Generation kinds and their conversions.
 */
public class CGeneratorsWhat {

    /**
     * Window generation
     */
    public final static int WHAT_WINDOW = 1;
    /**
     * Label returned by whatToString and accepted by stringToWhat; the other _LIB constants play
     * the same role for their kinds.
     */
    public final static String WHAT_WINDOW_LIB = "WINDOWFENW";

    /**
     * Codes are not in declaration order: 1, 4, 5, 6, 9, 10, 11, 7 and 8 are used, with 0 for
     * unknown. They must stay distinct because Java rejects duplicate case labels in the switches
     * below.
     */
    public final static int WHAT_FENS = 4;
    public final static String WHAT_FENS_LIB = "WINDOWFENS";

    public final static int WHAT_FENT = 5;
    public final static String WHAT_FENT_LIB = "WINDOWFENT";

    public final static int WHAT_WEBS = 6;
    public final static String WHAT_WEBS_LIB = "WEBS";

    /**
     * XSD generation
     */
    public final static int WHAT_XSD = 9;
    public final static String WHAT_XSD_LIB = "XSD";

    /**
     * Style generation
     */
    public final static int WHAT_STYLE = 10;
    public final static String WHAT_STYLE_LIB = "STYLE";

    
    public final static int WHAT_PROFILE = 11;
    public final static String WHAT_PROFILE_LIB = "PROFILE";
    
    public final static int WHAT_SOLLIB = 7;
    public final static String WHAT_SOLLIB_LIB = "SOLLIB";

    public final static int WHAT_DOSPAR = 8;
    public final static String WHAT_DOSPAR_LIB = "DOSPAR";

    public final static int WHAT_UNKNOWN = 0;
    public final static String WHAT_UNKNOWN_LIB = "UNKNOWN";

    /**
     * Tests if a given service entity type must be matched to a generation.
     * 
     * @param aSrvEntityNum the service entity number
     * @return always false
     */
    public static boolean isSrvEntityMustBeGenerated(int aSrvEntityNum) {

        return false;
    }

    /**
     * Maps a service entity type to its generation kind.
     * 
     * @param aSrvEntity one of FENS, FENT, FENW, PROF, WEBS, XSD, STY, DOSPAR, SOLLIB
     * @return the generation kind, WHAT_UNKNOWN if not recognized
     */
    public static int srvEntityToGeneratorWhat(String aSrvEntity) {
        // Comparison is exact and case-sensitive, so "fens" yields WHAT_UNKNOWN; a null argument
        // throws NullPointerException at this first test.
        if (aSrvEntity.equals("FENS")) return WHAT_FENS;
        if (aSrvEntity.equals("FENT")) return WHAT_FENT;
        if (aSrvEntity.equals("FENW")) return WHAT_WINDOW;
        if (aSrvEntity.equals("PROF")) return WHAT_PROFILE;
        if (aSrvEntity.equals("WEBS")) return WHAT_WEBS;
        if ("XSD".equals(aSrvEntity)) return WHAT_XSD;
        if (aSrvEntity.equals("STY")) return WHAT_STYLE;
        if (aSrvEntity.equals("DOSPAR")) return WHAT_DOSPAR;
        if (aSrvEntity.equals("SOLLIB")) return WHAT_SOLLIB;

        return WHAT_UNKNOWN;
    }

    /**
     * Inverse of whatToString for the nine known labels, e.g. "WINDOWFENW" gives WHAT_WINDOW (1);
     * "UNKNOWN 0" and any other text give WHAT_UNKNOWN.
     */
    public static int stringToWhat(String aWhat) {
        if (aWhat.equals("WINDOWFENS")) return WHAT_FENS;
        if (aWhat.equals("WINDOWFENW")) return WHAT_WINDOW;
        if (aWhat.equals("WINDOWFENT")) return WHAT_FENT;
        if (aWhat.equals("PROFILE")) return WHAT_PROFILE;
        if (aWhat.equals("WEBS")) return WHAT_WEBS;
        if ("XSD".equals(aWhat)) return WHAT_XSD;
        if (aWhat.equals("STYLE")) return WHAT_STYLE;
        if (aWhat.equals("DOSPAR")) return WHAT_DOSPAR;
        if (aWhat.equals("SOLLIB")) return WHAT_SOLLIB;

        return WHAT_UNKNOWN;
    }

    /**
     * Returns the cache extension of a generation kind, 0 if unknown.
     */
    public static int whatToCacheExt(int aWhat) {

        // Every known kind maps to EXT_XML except WHAT_XSD, which maps to EXT_XSD.
        switch (aWhat) {
            case WHAT_WINDOW:
                return CCacheCli.EXT_XML;
            case WHAT_WEBS:
                return CCacheCli.EXT_XML;
            case WHAT_FENS:
                return CCacheCli.EXT_XML;
            case WHAT_FENT:
                return CCacheCli.EXT_XML;
            case WHAT_PROFILE:
                return CCacheCli.EXT_XML;
            case WHAT_XSD:
                return CCacheCli.EXT_XSD;
            case WHAT_STYLE:
                return CCacheCli.EXT_XML;
            case WHAT_DOSPAR:
                return CCacheCli.EXT_XML;
            case WHAT_SOLLIB:
                return CCacheCli.EXT_XML;
        }

        // WHAT_UNKNOWN and any unlisted code get 0 here rather than an exception.
        return 0;
    }

    /**
     * Returns the cache type of a generation kind, 0 if unknown.
     */
    public static int whatToCacheType(int aWhat) {

        // Each known kind has its own cache type constant, so unlike whatToCacheExt this mapping
        // keeps the kinds apart.
        switch (aWhat) {
            case WHAT_WINDOW:
                return CCacheCli.TYPE_WINDOW;
            case WHAT_WEBS:
                return CCacheCli.TYPE_WEBS;
            case WHAT_FENS:
                return CCacheCli.TYPE_FENS;
            case WHAT_FENT:
                return CCacheCli.TYPE_FENT;
            case WHAT_PROFILE:
                return CCacheCli.TYPE_PROF;
            case WHAT_XSD:
                return CCacheCli.TYPE_XSD;
            case WHAT_STYLE:
                return CCacheCli.TYPE_STY;
            case WHAT_DOSPAR:
                return CCacheCli.TYPE_DOSPAR;
            case WHAT_SOLLIB:
                return CCacheCli.TYPE_SOLLIB;
        }

        return 0;
    }

    /**
     * Returns the service entity type of a generation kind, "????" if unknown.
     */
    public static String whatToSrvEntityType(int aWhat) {

        switch (aWhat) {
            case WHAT_PROFILE:
                return "PROF";
            case WHAT_WINDOW:
                return "FENW";
            case WHAT_WEBS:
                return "WEBS";
            case WHAT_FENS:
                return "FENS";
            case WHAT_FENT:
                return "FENT";
            case WHAT_XSD:
                return "XSD";
            case WHAT_STYLE:
                return "STY";
            case WHAT_DOSPAR:
                return "DOSPAR";
            case WHAT_SOLLIB:
                return "SOLLIB";
        }

        // srvEntityToGeneratorWhat matches none of its names against this text, so passing it back
        // yields WHAT_UNKNOWN.
        return "????";
    }

    /**
     * Returns the label of a generation kind, "UNKNOWN " followed by the number if unknown.
     */
    public static String whatToString(int aWhat) {

        // Labels are the _LIB constants and differ from the entity types, e.g. WHAT_WINDOW is
        // "WINDOWFENW" here but "FENW" in whatToSrvEntityType.
        switch (aWhat) {
            case WHAT_PROFILE:
                return WHAT_PROFILE_LIB;
            case WHAT_WINDOW:
                return WHAT_WINDOW_LIB;
            case WHAT_WEBS:
                return WHAT_WEBS_LIB;
            case WHAT_XSD:
                return WHAT_XSD_LIB;
            case WHAT_STYLE:
                return WHAT_STYLE_LIB;
            case WHAT_FENS:
                return WHAT_FENS_LIB;
            case WHAT_FENT:
                return WHAT_FENT_LIB;
            case WHAT_DOSPAR:
                return WHAT_DOSPAR_LIB;
            case WHAT_SOLLIB:
                return WHAT_SOLLIB_LIB;
        }

        // Appending the code keeps unknown values visible, e.g. 3 gives "UNKNOWN 3"; passing that
        // back through stringToWhat yields WHAT_UNKNOWN.
        return WHAT_UNKNOWN_LIB + " " + aWhat;
    }
}
