package com.ixvodex.x3web.cache;

/**
 * Inforamtions de subpath concernant les Application.
 * <UL>
 * <LI> APPLICATION.
 * <LI> GEN.
 * </UL>
 *
 *
 */
class CSubPathApplication {

    /**
     * With '+', the id splits at the first '+' into solution and folder, giving
     * "SOL/X3_PUB/FOLDER/"; without '+', it gives just "ID/".
     */
    static StringBuilder addApplicationLocationInSB(final StringBuilder aS, final String aApplicationID, final char aAdd) {
        final int wPos = aApplicationID.indexOf('+');
        if (wPos > -1) {
            return addApplicationLocationInSB(aS, aApplicationID.substring(0, wPos), aApplicationID.substring(wPos + 1), aAdd);
        }
        return aS.append(aApplicationID).append(aAdd);

    }

    /**
     * Sous-Repertoire Java pour UN Dossier.
     *
     *
     * @param aS sub path
     * @param aApplicationID SOLUTION avec le ROOT
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addOneSolutionLocationInSB(final StringBuilder aS, final String aApplicationID, final char aAdd) {
        // The id must contain '+', otherwise substring(0, -1) throws. The folder part is always
        // replaced by X3_ROOT.
        final int wPos = aApplicationID.indexOf('+');
        return addApplicationLocationInSB(aS, aApplicationID.substring(0, wPos), "X3_ROOT", aAdd);

    }

    /**
     * Sous-Repertoire Java pour Resource.
     *
     *
     * @param aS sub path
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addAllSolutionLocationInSB(final StringBuilder aS, final char aAdd) {
        // Shared resources always live under X3_SOL/X3_PUB/X3_ROOT/, whatever the current
        // application.
        return addApplicationLocationInSB(aS, "X3_SOL", "X3_ROOT", aAdd);

    }

    /**
     * general standariser method.
     *
     * @param aS sub path
     * @param aX3Solution ex X3_SOL
     * @param aX3Dossier ex X3_ROOT
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addApplicationLocationInSB(final StringBuilder aS, final String aX3Solution, final String aX3Dossier, final char aAdd) {

        // Each call yields three levels, e.g. "X3_SOL/X3_PUB/X3_ROOT/".
        aS.append(aX3Solution).append(aAdd);
        aS.append("X3_PUB").append(aAdd);
        aS.append(aX3Dossier).append(aAdd);
        return aS;
    }

    /**
     * Construit le path selon le type .
     *
     *
     * @param aS sub
     * @param aFullType type
     * @param aApplicationID nom d'application
     * @param aAdd separateur
     * @return StringBuilder
     */
    static StringBuilder addLocationInSB(final StringBuilder aS, final int aFullType, final String aApplicationID, final char aAdd) {
        // Generated sources get a GEN level after the application. Print spool ignores the
        // application entirely, and unlisted types get just the application part.
        switch (aFullType) {
            case CPath.FT_WINDOWXML:
            case CPath.FT_DOSPARXML:
            case CPath.FT_FENSXML:
            case CPath.FT_FENTXML:
            case CPath.FT_PROFXML:
            case CPath.FT_STYXML:
            case CPath.FT_WEBSXML:
            case CPath.FT_WEBSXSD:
                return addApplicationLocationInSB(aS, aApplicationID, aAdd).append("GEN").append(aAdd);
            case CPath.FT_SOLLIBXML:
                return addOneSolutionLocationInSB(aS, aApplicationID, aAdd).append("GEN").append(aAdd);
            case CPath.FT_ENABLINGXML: // resources
            case CPath.FT_PREFUSERXML:
            case CPath.FT_X3WORLDXML:
                return addAllSolutionLocationInSB(aS, aAdd);
            case CPath.FT_PRINTSPOOLHTML:
                return aS.append("PRINTSPOOL").append(aAdd);
            default:
                return addApplicationLocationInSB(aS, aApplicationID, aAdd);
        }
    }

}
