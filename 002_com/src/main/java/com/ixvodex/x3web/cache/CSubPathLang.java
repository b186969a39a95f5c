package com.ixvodex.x3web.cache;

/**
 * Inforamtions de subpath concernant les Languages.
 * <UL>
 * <LI> PRF ENA
 * <LI> PROF STY SCHEMAes
 * <LI> WEBS WINDOWS XML FEN/ENT/ENS
 * </UL>
 *
 *
 */
class CSubPathLang {

    /**
     * Construit le path FRA/ENG/ALL selon la langue ou pas.
     *
     *
     * @param aS subpath
     * @param aLanguage locale
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addLangLocationInSB(final StringBuilder aS, final String aLanguage, final char aAdd) {
        // Null or "XXX" in any case adds no language level, so the type folder follows the
        // application part directly.
        if (aLanguage != null && !aLanguage.equalsIgnoreCase("XXX")) {
            return aS.append(aLanguage).append(aAdd);
        }
        return aS;
    }

    /**
     * Construit le path FRA/ENG/ALL selon la langue ou pas.
     *
     *
     *
     * @param aS subpath
     * @param aFullType type
     * @param aLanguage langue
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addLocationInSB(final StringBuilder aS, final int aFullType, final String aLanguage, final char aAdd) {
        // Language-independent sources always go under ALL. Per-language sources use the given
        // language, and all other types get no language level.
        switch (aFullType) {
            case CPath.FT_WEBSXSD:
            case CPath.FT_WEBSXML: // language non significatif
            case CPath.FT_STYXML:
            case CPath.FT_DOSPARXML:
            case CPath.FT_SOLLIBXML:
                return addLangLocationInSB(aS, "ALL", aAdd);
            case CPath.FT_FENTXML:
            case CPath.FT_FENSXML:
            case CPath.FT_PROFXML:
            case CPath.FT_WINDOWXML:
                return addLangLocationInSB(aS, aLanguage, aAdd);
            default:
                return aS;
        }
    }

}
