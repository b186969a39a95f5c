package com.ixvodex.x3web.cache;

/**
 * Services exposes aux filters du package WEB pour tester l'availability d'un document.
 *
 */
public interface ICacheAvailabilityTester {

    /**
     * ON Utilise cet appel que quand on DEMARRE LE PROCESS COMPLET availability / TYPE / Params utilises : AUCUN Exceptionnel : - aPeriod: time stamp
     * souhaite.
     *
     * @param aType type document demande
     * @param aId nom uppercase du document demande
     * @param aPeriod time stamp du document demande
     * @param aContext propre a chaque couple user/usage (Client or WEB)
     * @return value ONLY availability here and not UNWELL because it could raise CACHEEXCEPTION
     * @throws CCacheException exception
     */
    int isAvailable(final int aType, final String aId, final long aPeriod, final CCacheContext aContext) throws CCacheException;

    /**
     * Methode a reserver aux filters.
     *
     * @param aType type
     * @param aId identifiant
     * @param aContext context
     * @return CCacheFile
     * @throws CCacheException cache exception
     */
    CCacheFile buildCacheFile(final int aType, final String aId, final CCacheContext aContext) throws CCacheException;
}
