package com.ixvodex.x3web.cache;

import java.io.File;

/**
 * Extension de la fabrique d'URL a Chemin.
 *
 *
 */
public class CPath {

    /**
     * Constante.
     */
    static final String EMPTY = "";

    /**
     * Constante.
     */
    static final int FT_DOSPARXML = 1018; /* XML de Doss Param */

    /**
     * WEB ENA.
     */
    protected static final int FT_ENABLINGXML = 1022; /* activation */

    /**
     * Constante.
     */
    static final int FT_FENSXML = 1014; /* FENS source XML */

    /**
     * Constante.
     */
    static final int FT_FENTXML = 1015; /* FENT source XML */

    /**
     * FT_PRF.
     */
    protected static final int FT_PREFCONNECTXML = 1201; /* connect.prfxml */

    /**
     * FT_PRF.
     */
    protected static final int FT_PREFMENUSXML = 1202; /* menus.prfxml */

    /**
     * FT_PRF.
     */
    protected static final int FT_PREFUSERXML = 1203; /* .prfxml options de la session */

    /**
     * FEC - resources.
     */
    protected static final int FT_PRINTSPOOLHTML = 3910; /* spool imprimable sur papier */

    /**
     * Constante.
     */
    static final int FT_PROFXML = 1016; /* PROF source XML */

    /**
     * Constante.
     */
    static final int FT_SOLLIBXML = 1019; /* Lib. de Sol. Generique */

    /**
     * FT_STY.
     */
    static final int FT_STYXML = 1017; /* STY source XML */

    /**
     * FT_WEBS.
     */
    static final int FT_WEBSXML = 1011; /* WEBS source XML */

    /**
     * FT_WEBs Schemas   .
     */
    static final int FT_WEBSXSD = 12013; /* XSD source XML */

    static final int FT_WINDOWXML = 1012; /* .xml des fenetres de s1 Client */


    /**
     * X3RESOURCE .
     */
    protected static final int FT_X3WORLDXML = 1900;

    /**
     * Form is "solution+folder". The part after the first '+' is the folder used for direct-source
     * paths; an id without '+' is used whole.
     */
    String pApplicationId; //X3_SOL+X3_SQ0, ou ADAPIAPPLI SOL

    /**
     * addFullPathInSB compares this by reference with CCacheCli.NO_DIRECT_SOURCE_PATH, so only
     * that constant itself selects the install-data root for source types.
     */
    String pDirectSourceRootPath;

    String pInstalDataRootPath;

    String pInstalToolRootPath;

    /**
     * Sum of type and extension; every sub-path switch matches this sum against the FT_ constants,
     * e.g. any pair adding up to 1012 is laid out as FT_WINDOWXML.
     */
    int pFullType;

    String pLanguage;

    /**
     * Platform separator; url() converts backslashes to '/', while addUrlInSB keeps this
     * separator.
     */
    char pSeparator = File.separatorChar;

    /**
     * fabrique et memorise le REP SOURCE (from apiPath).
     *
     * @param aCache Cache
     * @param aCacheFolder CacheFolder
     */
    public CPath(final CCacheCli aCache, final CCacheFolder aCacheFolder) {
        this(aCache, aCacheFolder.getType(), aCacheFolder.getExt(), aCacheFolder.getLanguage(), aCacheFolder.getApplicationId());
        // When the folder belongs to another application than the cache, the direct source root is
        // looked up for the folder's application.
        if (!aCacheFolder.getApplicationId().equals(aCache.getApplicationID())) {
            this.pDirectSourceRootPath = aCache.findSourceDirectDirFromAdapiAppSol(aCacheFolder.getApplicationId(), true);
        }
    }

    /**
     * fabrique avec CACHE, le Type Dossier L'Aplication Les Chemins ROOT.
     *
     * @param aCache Cache
     * @param aType type
     * @param aExt extension
     */
    public CPath(final CCacheCli aCache, final int aType, final int aExt) {
        this(aCache, aType, aExt, aCache.getLanguage(), null);
    }

    /**
     * fabrique avec CACHE, le Type Dossier La fabrique Les Chemin ROOT SI FT_ENA LE ROOT = LOCAL.
     *
     * @param aCache Cache
     * @param aType type
     * @param aExt extension
     * @param aLanguage la Langue de document
     */
    public CPath(final CCacheCli aCache, final int aType, final int aExt, final String aLanguage) {
        this(aCache, aType, aExt, aLanguage, null);
    }

    /**
     * fabrique avec CACHE, le Type Dossier L'Aplication La Langue Les Chemins ROOT SI FT_ENA LE ROOT = LOCAL.
     *
     * @param aCache Cache
     * @param aType type
     * @param aExt extension
     * @param aLanguage la Langue de document
     * @param aApplicationId chaine de l'application
     */
    public CPath(final CCacheCli aCache, final int aType, final int aExt, final String aLanguage, final String aApplicationId) {
        // A null or empty language or application id falls back to the cache's own values, then to
        // "FRA" and "X3_SOL+X3_ROOT" in the private constructor.
        this(aCache.getInstallDataRoot(), aCache.getDirectSourceRootPath(), aCache.getInstallToolRoot(), aType, aExt,
                selectCorrectValue(aLanguage, aCache.getLanguage()), selectCorrectValue(aApplicationId, aCache.getApplicationID()));
        // pApplicationId is never null or empty here, so equals is always safe. A different
        // application gets its own direct source root.
        if (!this.pApplicationId.equals(aCache.getApplicationID())) {
            this.pDirectSourceRootPath = aCache.findSourceDirectDirFromAdapiAppSol(this.pApplicationId, true);
        }
    }

    /**
     * constructeur pour tests web.
     *
     * @param aType type
     * @param aExt extension
     */
    public CPath(final int aType, final int aExt) {
        // Placeholder roots with NO_DIRECT_SOURCE_PATH, so source types are built under the
        // "[Install_data]" text.
        this("[Install_data]", CCacheCli.NO_DIRECT_SOURCE_PATH, "[Install_tool]", aType, aExt, "FRA", "X3_SOL+X3_ROOT");
    }

    /**
     * constructeur pour tests filters utilisant toujours un cache sur SOURCE.
     *
     * @param aInstalDataPath Repertoire du data Data /Tools
     * @param aType type
     * @param aExt extension
     */
    public CPath(final String aInstalDataPath, final int aType, final int aExt) {
        this(aInstalDataPath, CCacheCli.NO_DIRECT_SOURCE_PATH, "[Install_tool]", aType, aExt, "FRA", "X3_SOL+X3_ROOT");
    }

    /**
     * constructeur pour tests .
     *
     * @param aInstalDataRootPath Repertoire du data Data /Tools
     * @param aDirectSourceRootPath Repertoire source direct
     * @param aInstalToolRootPath Repertoire des Tools
     * @param aType type
     * @param aExt extension
     * @param aLanguage Langue
     * @param aApplicationId chaine de l'application
     */
    private CPath(final String aInstalDataRootPath, final String aDirectSourceRootPath, final String aInstalToolRootPath, final int aType,
            final int aExt, final String aLanguage, final String aApplicationId) {
        this.pInstalDataRootPath = aInstalDataRootPath;
        this.pDirectSourceRootPath = aDirectSourceRootPath;
        this.pInstalToolRootPath = aInstalToolRootPath;
        // Only the sum is kept; type and extension cannot be recovered separately.
        this.pFullType = aType + aExt;
        this.pLanguage = selectCorrectValue(aLanguage, "FRA");
        this.pApplicationId = selectCorrectValue(aApplicationId, "X3_SOL+X3_ROOT");
    }

    /**
     * Sous-Repertoire de LOCATION dans le stringBuilder
     *
     * @param aS file
     * @param aSubdir sous repertoir
     * @param aAdd element
     * @return StringBuilder
     */
    static StringBuilder addSubdirLocationInSB(StringBuilder aS, final String aSubdir, final char aAdd) {
        // Every segment is followed by the separator, so the result always ends with one and the
        // next segment can be appended directly.
        return aS.append(aSubdir).append(aAdd);
    }

    /**
     * Sous-Repertoire de LOCATION dans le stringBuilder
     *
     * @param aS file
     * @param aSubdir sous repertoir
     * @param aSubSub0 sous repertoir
     * @param aAdd element
     * @return StringBuilder
     */
    static StringBuilder addSubdirLocationInSB(StringBuilder aS, final String aSubdir, final String aSubSub0, final char aAdd) {
        return aS.append(aSubdir).append(aAdd).append(aSubSub0).append(aAdd);
    }

    /**
     * Sous-Repertoire de LOCATION dans le stringBuilder
     *
     * @param aS file
     * @param aSubdir sous repertoir
     * @param aSubSub0 sous repertoir
     * @param aSubSub1 sous repertoir
     * @param aAdd element
     * @return StringBuilder
     */
    static StringBuilder addSubdirLocationInSB(StringBuilder aS, final String aSubdir, final String aSubSub0, final String aSubSub1, final char aAdd) {
        return aS.append(aSubdir).append(aAdd).append(aSubSub0).append(aAdd).append(aSubSub1).append(aAdd);
    }

    /**
     * Null and empty are both treated as "not given".
     */
    private static String selectCorrectValue(final String aValue, final String aDefaultValue) {
        return aValue == null || aValue.length() == 0 ? aDefaultValue : aValue;
    }

    /**
     * construit le chemin complet : repertoire de base + sous-chemin.
     *
     * @param aBuffer File
     * @return StringBuilder
     */
    public StringBuilder addFullPathInSB(final StringBuilder aBuffer) {
        // The root is chosen from the full type. Source types use the direct source root only when
        // one is configured; everything else goes under the install-data root.
        final int wRacineType = CSubPathRacine.getRacineType(this.pFullType);
        if (CSubPathRacine.isRacineTypeTools(wRacineType)) {
            aBuffer.append(this.pInstalToolRootPath).append(this.pSeparator);
            addPartialPathInSB(aBuffer);
        } else if (CSubPathRacine.isRacineTypeSource(wRacineType) && this.pDirectSourceRootPath != CCacheCli.NO_DIRECT_SOURCE_PATH) {
            // The direct layout has no SOURCE or X3_PUB level, e.g. FT_WINDOWXML, "X3_SOL+X3_SQ0",
            // FRA and '/' give "<direct>/X3_SQ0/GEN/FRA/FENW/".
            aBuffer.append(this.pDirectSourceRootPath).append(this.pSeparator);
            // Only the folder part of the application id is passed, so the application step
            // appends just "<folder>/" plus GEN where the type needs it.
            CSubPathApplication.addLocationInSB(aBuffer, this.pFullType, getFolderId(), this.pSeparator); // Fourre le GEN. ajoute le <dossier>
            CSubPathLang.addLocationInSB(aBuffer, this.pFullType, this.pLanguage, this.pSeparator);
            CSubPathType.addLocationInSB(aBuffer, this.pFullType, this.pSeparator);
        } else {
            // The same case without direct source gives
            // "<data>/SOURCE/X3_SOL/X3_PUB/X3_SQ0/GEN/FRA/FENW/".
            aBuffer.append(this.pInstalDataRootPath).append(this.pSeparator);
            addPartialPathInSB(aBuffer);
        }
        return aBuffer;
    }

    /**
     * construire la base de l'url le dossier COMPLET n'est pas ajoute.
     *
     * @param aBuffer file
     * @return StringBuilder
     */
    private StringBuilder addPartialPathInSB(final StringBuilder aBuffer) {
        CSubPathRacine.addLocationInSB(aBuffer, this.pFullType, this.pSeparator);
        CSubPathApplication.addLocationInSB(aBuffer, this.pFullType, this.pApplicationId, this.pSeparator);
        CSubPathLang.addLocationInSB(aBuffer, this.pFullType, this.pLanguage, this.pSeparator);
        CSubPathType.addLocationInSB(aBuffer, this.pFullType, this.pSeparator);
        return aBuffer;
    }

    /**
     * construit l'URL relative d'un dossier. Doit rester facile de basculer en url absolue.
     *
     * @param aS url(ROOT/TYPE/LANG)
     * @return StringBuilder
     */
    StringBuilder addUrlInSB(final StringBuilder aS) {
        // The relative form has no root directory and uses pSeparator as is, unlike url(), which
        // normalises to '/'.
        aS.append("..").append('/');
        addPartialPathInSB(aS);
        return aS;
    }

    /**
     * construit un StringBuilder.
     *
     * @return URL
     */
    public String fullPath() {
        final StringBuilder wPath = new StringBuilder(128);
        addFullPathInSB(wPath);
        return wPath.toString();
    }

    private String getFolderId() {
        // Splits at the first '+' only, so "A+B+C" gives "B+C".
        final int wPos = this.pApplicationId.indexOf('+');
        if (wPos > -1) {
            return this.pApplicationId.substring(wPos + 1);
        }
        return this.pApplicationId;
    }

    /** {@inheritDoc} */
    @Override
    @Deprecated
    public String toString() {
        // Returns Object's default text, not a path; use fullPath() or url() for paths.
        return super.toString();
    }

    /**
     * URL ne prend pas le dossier en source.
     *
     * @return url
     */
    public String url() {
        final StringBuilder wUrl = new StringBuilder(128);
        wUrl.append("..").append('/');
        addPartialPathInSB(wUrl);
        // Backslash separators become '/', e.g. "..\SOURCE\" becomes "../SOURCE/".
        return wUrl.toString().replace('\\', '/');
    }

}
