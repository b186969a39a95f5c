package com.ixvodex.x3web.cache;

/**
 * Interface de recherche/delivre les informations (documents et reps) a partir de la connaissance d'une CACHEFILE ou D'UNE FOLDER.
 * <UL>
 * <LI>Le CACHE a connaissance de la SOL active du FEC.</LI>
 * <LI>Le SOL ROOT_ENA correspond a une fine exploitation du contenu.</LI>
 * <LI>la RACINE correspond a la localisation des elements.</LI>
 * <LI>L'appelant a connaissance du CACHE pendant tout l'exploitation de l'APPLICATION.</LI>
 * </UL>
 * <P>
 * regroupement des appels entrant
 * </P>
 * <UL>
 * <LI>Tester le existence/date obsoles FICHIER.</LI>
 * <LI>Rendre le CONTENU du FICHIER.</LI>
 * <LI>Enregistrer le contenu d'un fichier.</LI>
 * </UL>
 * <P>
 * L'appelant a connaissance de l'arbo.
 * </P>
 *
 */
interface ICacheCliServer {

    /**
     * path du sous repertoire associe a l'id METHODE HORS DU base message digest.
     *
     * @param aFullType type
     * @param aExt extension
     * @return le path de la source, no first separator ! suffix separator !
     */
    String getUrl(final int aFullType, final int aExt);

    /**
     * path du sous repertoire associe a l'id METHODE HORS DU base message digest.
     *
     * @param aFullType type
     * @param aApplicationId chaine de l'application
     * @return le path, /
     */
    String getFileJavaPath(final int aFullType, final String aApplicationId);

    /**
     * Provide the above entry.
     *
     * @param aCacheFileOrFolder cach file or folder
     * @return the "where", de la source, no first separator ! suffix separator !
     */
    String getDir2(final CCacheFolder aCacheFileOrFolder) throws CCacheException;

    /**
     * Contenu du fichier.
     *
     * @param aCacheFileCli id du document
     * @return la source, for Legacy purposes
     */
    String getFile2(final CCacheFile aCacheFileCli) throws CCacheException;

    /**
     * .
     *
     * @param aCacheFileCli id du document
     * @return le value collecte. 0 si pas existant
     */
    long getTimeStamp2(final CCacheFile aCacheFileCli) throws CCacheException;

    /**
     * Signale l'existence d'un file.
     *
     * @param aCacheFileCli doc complique
     * @return boolean
     */
    boolean isFileExist2(final CCacheFile aCacheFileCli) throws CCacheException;

    /**
     * TEST BIDON.
     *
     * @param aCacheFileCli bidon id du document
     * @return String
     */
    String test2(final CCacheFile aCacheFileCli) throws CCacheException;

    /**
     * Delete de un.
     *
     * @param aCacheFileCli FIle a detruire
     * @return true si ok
     */
    boolean deleteFile(final CCacheFile aCacheFileCli) throws CCacheException;

    /**
     * Delete List.
     *
     * @param aCacheFileFolderCli folder of listing
     * @param aExtension searched extension
     * @return list deterioree if more than 1
     *         REGLE de SUPPRESSION :
     *         SI Ext == null. ON SUPPRIMME TOUS LES OBJETS de ce TYPE ET CETTE LANGUE.
     */
    CCacheFile[] deleteListFiles(final CCacheFile aCacheFileFolderCli, final String aExtension) throws CCacheException;

    /**
     * list.
     *
     * @param aCacheFileFolderCli folder of listing
     * @param aExtension searched extension
     * @return list of file.
     */
    CCacheFile[] listFiles(final CCacheFile aCacheFileFolderCli, final String aExtension) throws CCacheException;

    /**
     * get.
     *
     * @param aCacheFile fichier a collecter - PENSER A FERMER LE FILE_INPUTSTREAM - COSIDERER A SUPPRIMMER D demande
     * @return ressource complexe
     */
    CCacheRessource getFileRessource2(final CCacheFile aCacheFile) throws CCacheException;

    /**
     * set.
     *
     * @param aCacheFile cache file
     * @param aRessource ressource complexe
     */
    void putFile2(final CCacheFile aCacheFile, final CCacheRessource aRessource) throws CCacheException;

    /**
     * TYPE de ressource.
     *
     * @return the kind of resource
     */
    int getKind();

    /**
     * Identifie un type de resources pour tout le process du filter.
     *
     * @param aFullType typre
     * @param aId FILS UNITaire FILS CORRECT ( bloque Ts les Tp ,possible)
     * @param aPeriod the last generation compiled date
     * @param aContext context
     * @return availability
     * @throws CCacheException exception
     */
    int isAvailable(final int aFullType, final String aId, final long aPeriod, final CCacheContext aContext) throws CCacheException;

    /**
     * Comme dessus, mais en conservant le contenu du fichier.
     *
     * @param aFullType typre
     * @param aId FILS UNITaire FILS CORRECT ( bloque Ts les Tp ,possible)
     * @param aPeriod the last generation compiled date
     * @param aContext context
     * @return availability + resource
     * @throws CCacheException exception
     */
    CCacheRessource getResourceAvailable(final int aFullType, final String aId, final long aPeriod, final CCacheContext aContext)
            throws CCacheException;

    /**
     * .
     *
     * @param aCacheFileCli id du document
     * @param aTimeStamp Stamp Menu
     * @return code retour
     */
    boolean setTimeStamp2(final CCacheFile aCacheFileCli, final long aTimeStamp) throws CCacheException;

}
