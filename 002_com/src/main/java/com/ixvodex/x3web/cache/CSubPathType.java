package com.ixvodex.x3web.cache;

/**
 * Inforamtions de subpath concernant les type selon .sour .run et build.
 * <UL>
 * <LI> SOURCES.
 * <LI> RUNS ET PAS BUILD.
 * </UL>
 *
 *
 */
class CSubPathType {

    /**
     * Construit le path enfant du ROOTAPPLI5.
     *
     *
     * @param aS Sub path
     * @param aFullType type
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addLocationInSB(final StringBuilder aS, final int aFullType, final char aAdd) {
        // This is the last, type-specific folder, e.g. FT_WEBSXSD ends the path with "XSD/".
        switch (aFullType) {
            case CPath.FT_WEBSXML:
                return aS.append("WEBS").append(aAdd);
            case CPath.FT_WINDOWXML:
                return aS.append("FENW").append(aAdd);
            case CPath.FT_FENSXML:
                return aS.append("FENS").append(aAdd);
            case CPath.FT_FENTXML:
                return aS.append("FENT").append(aAdd);
            case CPath.FT_PROFXML:
                return aS.append("PROF").append(aAdd);
            case CPath.FT_STYXML:
                return aS.append("STY").append(aAdd);
            case CPath.FT_DOSPARXML:
                return aS.append("PAR").append(aAdd);
            case CPath.FT_SOLLIBXML:
                return aS.append("LIB").append(aAdd);
            case CPath.FT_ENABLINGXML:
                return aS.append("ENABLING").append(aAdd);
            case CPath.FT_PREFCONNECTXML:
                return aS.append("PREF_CONNECT").append(aAdd);
            case CPath.FT_PREFMENUSXML:
                return aS.append("PREF_MENUS").append(aAdd);
            case CPath.FT_PREFUSERXML:
                return aS.append("PREF_USER").append(aAdd);
            case CPath.FT_X3WORLDXML:
                return aS.append("X3WORLD").append(aAdd);
            case CPath.FT_WEBSXSD:
                return aS.append("XSD").append(aAdd);
            // Unlisted types, FT_PRINTSPOOLHTML among them, add no type folder.
            default:
                return aS;
        }
    }

}
