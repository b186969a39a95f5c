package com.ixvodex.x3web.cache;

/**
 * Informations de subpath concernant les RACINES.
 *
 * <UL>
 * <LI>SOURCE
 * <LI>LOCAL
 * </UL>
 *
 *
 */
class CSubPathRacine {

    /** Racine BUILD. */
    static final int RACINE_BUILD = 1;

    /** Racine LOCAL. */
    static final int RACINE_LOCAL = 2;

    /**
     * Constante.
     */
    static final int RACINE_PACKAGES = 3;

    /** Racine SOURCES. */
    static final int RACINE_SOURCE = 4;

    /**
     * Constante.
     */
    static final int RACINE_TEMPORARY = 5;

    /**
     * installation dans FEC DIR TOOLS.
     */
    static final int RACINE_TOOLS = 6;

    /**
     * Inconnu.
     */
    static final String TYPE_UNKNOWN = "Unknown racine type";

    /**
     * Ajoute la racine (LOCAL, TEMP ou SOURCE) si aS n'est pas null et retourne son type.
     *
     * @param aS String
     * @param aFulType type
     * @param aAdd separateur
     * @return int
     */
    static int addLocationInSB(final StringBuilder aS, final int aFulType, final char aAdd) {
        // The -1 is never returned, because the default branch covers every other type.
        int wRacineType = -1;
        switch (aFulType) {
            case CPath.FT_ENABLINGXML: // ENA WEB
            case CPath.FT_PREFUSERXML:
            case CPath.FT_X3WORLDXML:
            case CPath.FT_PREFMENUSXML:
            case CPath.FT_PREFCONNECTXML:
                // A null builder only computes the root type; getRacineType relies on this to
                // share the mapping without building a path.
                if (aS != null) {
                    aS.append("LOCAL");
                }
                wRacineType = RACINE_LOCAL;
                break;
            case CPath.FT_PRINTSPOOLHTML:
                if (aS != null) {
                    aS.append("TEMP");
                }
                wRacineType = RACINE_TEMPORARY;
                break;
            default:
                if (aS != null) {
                    aS.append("SOURCE");
                }
                wRacineType = RACINE_SOURCE;
                break;
        }
        // The separator is appended once after the root name, e.g. "LOCAL/" or "TEMP/".
        if (aS != null) {
            aS.append(aAdd);
        }
        return wRacineType;
    }

    /**
     * getRacineType.
     *
     * @param aFulType type
     * @return int
     */
    static int getRacineType(final int aFulType) {
        // The separator argument is ignored because no builder is passed.
        return addLocationInSB(null, aFulType, '_');
    }

    /**
     * TYPE de RACINE EST BUILD ou pas.
     *
     *
     * @param aType type
     * @return boolean
     */
    static boolean isRacineTypeBuild(final int aType) {
        return aType == RACINE_BUILD;
    }

    /**
     * TYPE DE RACINE EST SRC oui/Non.
     *
     *
     * @param aType type
     * @return boolean
     */
    static boolean isRacineTypeSource(final int aType) {
        return aType == RACINE_SOURCE;
    }

    /**
     * TYPE DE RACINE EST V8TOOl Non/oui.
     *
     *
     * @param aType type
     * @return boolean
     */
    static boolean isRacineTypeTools(final int aType) {
        return aType == RACINE_TOOLS;
    }

    /**
     * transforme le type de la racine en String.
     *
     *
     * @param aType type
     * @return String
     */
    static String typeOfRacineToString(final int aType) {
        // The initial "null" is always overwritten; unmapped values give text such as "Unknown
        // racine type 3".
        String wTypeStr = "null";
        switch (aType) {
            case CSubPathRacine.RACINE_SOURCE:
                wTypeStr = "SOURCE";
                break;
            case CSubPathRacine.RACINE_TOOLS:
                wTypeStr = "TOOLS";
                break;
            case CSubPathRacine.RACINE_LOCAL:
                wTypeStr = "LOCAL";
                break;
            case CSubPathRacine.RACINE_TEMPORARY:
                wTypeStr = "TEMP";
                break;
            default:
                wTypeStr = CSubPathRacine.TYPE_UNKNOWN + " " + aType;
        }
        return wTypeStr;
    }

}
