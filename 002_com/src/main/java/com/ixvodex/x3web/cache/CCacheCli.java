/*
 * Serves as the entry point callers use to reach a cache of documents. It holds the current
 * language, the selected application and the install roots, and forwards cache operations to one
 * server delegate kept in pCacheCliServer. The constructor loads the world description from the
 * tool root and installs a file-based delegate, so a delegate exists before any other call;
 * setCacheServer can later swap in an HTTP or full-HTTP one. Integer-keyed overloads build a
 * minimal CCacheFile or CCacheFolder from the current language and application id, then call the
 * matching "2" method, which delegates; puts and single deletes also notify optional trackers once
 * the delegate returns. Static helpers convert between extension codes, suffixes, content types,
 * names of types and states, and fourteen-digit aaaammjjhhmmss timestamps and milliseconds.
 */
package com.ixvodex.x3web.cache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3web.generator.util.CGeneratorsWhat;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3World;

import java.io.File;
import java.util.Calendar;

/**
 * Implements ICacheCliServer itself, so it can stand wherever a server delegate is expected while
 * it forwards each interface call to pCacheCliServer.
 */
public class CCacheCli
implements ICacheCliServer {

  /**
   * Used as the document id by listFiles(int, int) to ask the delegate for every file of a folder.
   */
  public static final String ALL_FILES = "*";
  public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
  /**
   * Encoding given to resources built from raw byte arrays when the caller supplies no encoding.
   */
  public static final String CHARSET_NO_ENCODING = "NO";
  public static final String CHARSET_UTF_8 = "UTF-8";
  public static final String DEFAULT_ADAPIAPPLI = "X3_SOL+X3_ROOT";
  public static final String DEFAULT_INSTALL_DATA_PATH = "[Install_data]";
  public static final String DEFAULT_INSTALL_TOOL_PATH = "[Install_tool]";
  public static final String DEFAULT_LANG = "FRA";
  /**
   * Initial language used when the constructor receives a null language.
   */
  public static final String NO_LANG = "XXX";
  public static final String ALL_LANG = "***";
  public static final String DIR_X3_ROOT = "X3_ROOT";
  public static final String DIR_X3_USER_DATA = "X3_USER_DATA";
  public static final String DIR_X3_SOL = "X3_SOL";
  public static final String DIR_X3_PUB = "X3_PUB";
  public static final String DIR_PREF_USER = "PREF_USER"; //Preference utilisateurs 
  public static final String DIR_PREF_MENUS = "PREF_MENUS"; //Préférence des menus
  public static final String DIR_PREF_CONNECT = "PREF_CONNECT"; // Préférence des chemins d'accès
  static final String DIR_PRINTSPOOL = "PRINTSPOOL";
  public static final String DIR_LOCAL = "LOCAL";
  public static final String DIR_HOME = "HOME";
  public static final String DIR_ALL = "ALL";
  public static final String DIR_WEBS = "WEBS";
  public static final String DIR_FENW = "FENW";
  public static final String DIR_XSD = "XSD";
  public static final String DIR_FENS = "FENS";
  public static final String DIR_FENT = "FENT";
  public static final String DIR_PROF = "PROF";
  public static final String DIR_ENABLING = "ENABLING";
  public static final String DIR_STY = "STY";
  public static final String DIR_X3WEB = "X3WEB";
  public static final String DIR_DOSPAR = "PAR";
  public static final String DIR_REPLY = "REPLY";
  public static final String DIR_GEN = "GEN";
  public static final String DIR_SOURCE = "SOURCE";
  public static final String DIR_TOOLS = "TOOLS";
  public static final String DIR_TEMPORARY = "TEMP";
  public static final String DIR_X3WORLD = "X3WORLD";
  public static final String DIR_SOLLIB = "LIB";
  /**
   * Null marker compared by hasDirectSourceRootPath; a null direct source path means the
   * application has none.
   */
  public static final String NO_DIRECT_SOURCE_PATH = null;
  /**
   * Returned by suffixToExtension for an unrecognised suffix; it is not in EXTS, so
   * isExtension(9999) is false.
   */
  public static final int EXT_UNKNOWN = 9999;

  static final public int EXT_CSS = 4000;
  static final public int EXT_XML = 1000;
  static final public int EXT_HTM = 3000;
  static final public int EXT_XSL = 2000;
  static final public int EXT_JAV = 5000;
  static final public int EXT_CLA = 6000;
  static final public int EXT_PRO = 9000;
  static final public int EXT_DEF = 8000;
  static final public int EXT_JS = 10000;
  static final public int EXT_CSV = 7000;
  static final public int EXT_TXT = 11000;
  static final public int EXT_XSD = 12000;
  /**
   * Order of this array fixes the order of listExtensions output; isExtension scans it linearly.
   */
  public static final int[] EXTS = {EXT_XML, EXT_XSL, EXT_HTM, EXT_CSS, EXT_JAV, EXT_CLA, EXT_CSV, EXT_DEF, EXT_PRO, EXT_JS, EXT_TXT,
      EXT_XSD};

  /**
   * Availability codes 0 to 6, turned into text by availabilityToString; any other value is
   * reported as NOT_AVAILABLE.
   */
  public static final int STATE_NOT_AVAILABLE = 0;
  public static final int STATE_AVAILABLE = 1;
  public static final int STATE_SOURCE_MUST_BE_TRANSFERED = 2;
  public static final int STATE_MUST_BE_BUILD = 3;
  public static final int STATE_CANT_BE_BUILD = 4;
  public static final int STATE_CURRENTLY_BUILT = 5;
  public static final int STATE_CURRENTLY_TRANSFERED = 6;

  static final public String SUFFIX_CSS = "css";
  static final public String SUFFIX_XML = "xml";
  static final public String SUFFIX_HTM = "htm";
  static final public String SUFFIX_XSL = "xsl";
  static final public String SUFFIX_JAV = "java";
  static final public String SUFFIX_CLA = "class";
  /**
   * Same text as SUFFIX_XML, so extensionToSuffix gives "xml" for both EXT_XML and EXT_DEF.
   */
  static final public String SUFFIX_DEF = "xml";
  static final public String SUFFIX_PRO = "properties";
  static final public String SUFFIX_JS = "js";
  static final public String SUFFIX_CSV = "csv";
  static final public String SUFFIX_TXT = "txt";
  static final public String SUFFIX_UNKNOWN = "???";
  static final public String SUFFIX_XSD = "xsd";

  /**
   * Type codes are not contiguous, which is why isType scans TYPES instead of checking a range.
   */
  public static final int TYPE_UNKNOW = 0;
  public static final int TYPE_WINDOW = 12;
  public static final int TYPE_FENS = 14;
  public static final int TYPE_FENT = 15;
  public static final int TYPE_PROF = 16;
  public static final int TYPE_STY = 17;
  public static final int TYPE_WEBS = 11;
  public static final int TYPE_XSD = 13;
  public static final int TYPE_SOLLIB = 19;
  public static final int TYPE_DOSPAR = 18;
  public static final int TYPE_ENABLING = 22;
  public static final int TYPE_PREF_USER = 203;
  public static final int TYPE_PREF_MENUS = 202;
  public static final int TYPE_PREF_CONNECT = 201;
  public static final int TYPE_PRINTSPOOL = 910;

  public static final int TYPE_X3WORLD = 900;
  /**
   * Lists every TYPE_ constant except TYPE_PRINTSPOOL, so isType(910) returns false even though
   * typeToString names it.
   */
  public static final int[] TYPES = {TYPE_UNKNOW, TYPE_WINDOW, TYPE_FENS, TYPE_FENT, TYPE_PROF, TYPE_STY, TYPE_WEBS, TYPE_XSD, TYPE_SOLLIB,
      TYPE_DOSPAR, TYPE_ENABLING, TYPE_PREF_CONNECT, TYPE_PREF_MENUS, TYPE_PREF_USER, TYPE_X3WORLD
  };

  private static final String TAG_CACHECLI = "cachecli";
  /**
   * Starting value of pCacheServerKind; setDefaultCacheServer also passes this 0 as the service
   * number.
   */
  public static final int CACHE_SERVER_UNKNOWN_TYP = 0;
  /**
   * Names accepted by setCacheServer(String); any other name, and cacheServerKindToString for any
   * other code, falls back to FILE.
   */
  public static final String CACHE_SERVER_FILE = "FILE";
  public static final String CACHE_SERVER_HTTP = "HTTP";
  public static final String CACHE_SERVER_HTTPFULL = "HTTPFULL";
  public static final int CACHE_SERVER_FILE_TYP = 1;  //Faire l'acc?s directement au fichier par la BIBLIOTHEQUE Fichier
  public static final int CACHE_SERVER_HTTP_TYP = 2; // Faire l'acc?s par un serveur qui expose l'archive - avec test d'existence du fichier SEULEMENT
  public static final int CACHE_SERVER_HTTPFULL_TYP = 3; //Faire l'acc?s par un serveur qui expose l'archive - toutes les rqt



  /**
   * Sentinels for an unknown time: -1 in milliseconds, and one fixed value held both as a long and
   * as text in the fourteen-digit aaaammjjhhmmss layout.
   */
  public static final long TS_UNDEDINED_LONGMILLIS = -1;
  public static final long TS_UNDEFINED_LONGD14 = 15991231235959L;
  public static final String TS_UNDEFINED_STRDATE14 = "15991231235959";
  public static final long NO_TIMESTAMP = 0;

  private static final String STATE_CANT_BE_BUILD_LIB = "CANT_BE_BUILD";
  private static final String STATE_AVAILABLE_LIB = "AVAILABLE";
  private static final String STATE_NOT_AVAILABLE_LIB = "NOT_AVAILABLE";
  private static final String STATE_SOURCE_MUST_BE_TRANSFERED_LIB = "MUST_BE_TRANSFERED";
  private static final String STATE_MUST_BE_BUILD_LIB = "MUST_BE_BUILD";
  private static final String STATE_CURRENTLY_BUILT_LIB = "CURRENTLY_BUILT";
  private static final String STATE_CURRENTLY_TRANSFERED_LIB = "CURRENTLY_TRANSFERED";


  /**
   * Value controlPath stores in place of a null or empty root.
   */
  private static final String WRONG_PATH = "WrongPath";
  private static final String LIB_BEFORE_X3WORLD_READING = "Before x3world reading";
  private static final String LIB_CACHE_KIND = "CacheKind";
  private static final String LIB_METHOD_GETRES = "getResourceAvailable";
  private static final String LIB_METHOD_DELETEFILE = "deleteFile";
  /**
   * Selected application; set only through setAdapiApplication, together with pAdapiApplicationId
   * and pDirectSourceRootPath.
   */
  private CAdapiApplication pAdapiApplication = null;
  /**
   * Empty string rather than null when no application is selected, but null before the first
   * setAdapiApplication call.
   */
  private String pAdapiApplicationId = null;
  private ICacheAvailabilityTester pCacheAvailability = null;
  /**
   * Delegate that performs the real cache work; never null once the constructor has finished.
   */
  private ICacheCliServer pCacheCliServer = null;
  /**
   * Optional listener told about each deleteFile call after the delegate returns.
   */
  private ICacheDelTracker pCacheDelTracker = null;
  /**
   * Optional listener told about each putFile2 call after the delegate stores the resource.
   */
  private ICachePutTracker pCachePutTracker;
  /**
   * Direct source path of the selected application's solution, or NO_DIRECT_SOURCE_PATH when none
   * is set.
   */
  private String pDirectSourceRootPath;
  private String pInstallToolRoot;
  private String pInstalldataRoot;
  private String pLanguage = null;
  /**
   * Fallback for setLanguage when it receives a null or empty language; only written during
   * construction.
   */
  private String pLanguageInitial = null;
  /**
   * Kind as last passed to setCacheServer; getServerKindInString asks the delegate instead.
   */
  private int pCacheServerKind = CACHE_SERVER_UNKNOWN_TYP;
  @Deprecated
  private final char pSeparator;
  /**
   * World description, read at construction and replaced by reloadX3World.
   */
  private CX3World pX3World = null;

  protected ITracer pTracer = null;

  /**
   * Order matters: the separator is needed by the root setters, and the delegate must exist before
   * the level-9 trace, which asks it for its kind.
   */
  public CCacheCli(ITracer aTracer, String aLanguage, String aDataRoot, String aToolRoot) {

    pTracer = aTracer;
    // Assigned before the root setters because controlPath compares against it.
    pSeparator = File.separatorChar;
    // Sets both the initial and the current language.
    setLanguageInitial(aLanguage);
    setInstallDataRoot(aDataRoot);
    setInstallToolRoot(aToolRoot);

    if (pTracer.traceLevelFilter(5)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.append(LIB_BEFORE_X3WORLD_READING);
      wTB.appendDescr("InstallDataRoot", new String[]{getInstallDataRoot()});
      pTracer.trace(this, 5, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    ITracer wParserTracer;
    // World parsing is traced only at level 10 or more; below that a null tracer keeps it silent.
    if (aTracer.traceLevelFilter(10)) {
      wParserTracer = pTracer;
    }
    else {
      wParserTracer = CTracerNull.getInstance();
    }

    // Loads the world from the raw aToolRoot argument, not from the trimmed pInstallToolRoot.
    pX3World = CX3World.getX3World(wParserTracer, aToolRoot);
    // Installs the file delegate; addDescrInTB below calls getServerKindInString, which needs it.
    setDefaultCacheServer();
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      addDescrInTB(wTB);
      wTB.append('\n');

      wTB.append(pX3World.toStringDescr());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

  }

	/**
	 * Appends the settings as name/value pairs followed by the delegate's own text; needs a
	 * non-null delegate.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Separator=", getSeparateur());
		CStringFacilities.addInStringDescr(aSB, "LanguageInitial", getLanguageInitial());
		CStringFacilities.addInStringDescr(aSB, "Language", getLanguage());
		CStringFacilities.addInStringDescr(aSB, "Application", getApplicationID());
		CStringFacilities.addInStringDescr(aSB, "InstallToolRoot", getInstallToolRoot());
		CStringFacilities.addInStringDescr(aSB, "InstallDataRoot", getInstallDataRoot());
		CStringFacilities.addInStringDescr(aSB, "hasDirectSourceRoot", hasDirectSourceRootPath());
		CStringFacilities.addInStringDescr(aSB, "ClassPathIxvodex", getClassPathIxvodex());

		aSB.append(pCacheCliServer.toString());
		return aSB;
	}

	/**
	 * Writes one setting per line into the trace buffer; the direct source root is printed only
	 * when one is set.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_CACHE_KIND, new String[]{getServerKindInString()});
		aTB.append('\n');
		aTB.appendDescr("Separator", getSeparateur());
		aTB.append('\n');
		aTB.appendDescr("LanguageInitial", new String[]{getLanguageInitial()});
		aTB.append('\n');
		aTB.appendDescr("Language", new String[]{getLanguage()});
		aTB.append('\n');
		aTB.appendDescr("Application", new String[]{getApplicationID()});
		aTB.append('\n');
		aTB.appendDescr("InstallToolRoot", new String[]{getInstallToolRoot()});
		aTB.append('\n');
		aTB.appendDescr("InstallDataRoot", new String[]{getInstallDataRoot()});
		aTB.append('\n');
		aTB.appendDescr("hasDirectSourceRoot", hasDirectSourceRootPath());
		if (hasDirectSourceRootPath()) {
			aTB.appendDescr("DirectSourceRoot", new String[]{getDirectSourceRootPath()});
		}
		aTB.append('\n');
		aTB.appendDescr("ClassPathIxvodex", new String[]{getClassPathIxvodex()});

		return aTB;
	}

  /**
   * Timestamp is NO_TIMESTAMP (0), and language and application id are copied as they stand at
   * call time, so a later setContext does not change a file built earlier.
   */
  public CCacheFile buildMinimalCacheFile(int aType, int aExt, String aId) {
    return new CCacheFile(aType, aExt, aId, NO_TIMESTAMP, getLanguage(), getApplicationID());
  }

  /**
   * Folder counterpart of buildMinimalCacheFile, with the same language and application snapshot.
   */
  CCacheFolder buildMinimalCacheFolder(int aType, int aExt) {
    return new CCacheFolder(aType, aExt, getLanguage(), getApplicationID());
  }

  // Retire le séparateur final ; un chemin vide ou null devient WRONG_PATH
  private String controlPath(String aPath) {

    if (aPath == null || aPath.length() == 0) {
      return WRONG_PATH;
    }
    if (aPath.charAt(aPath.length() - 1) == pSeparator) {
      return aPath.substring(0, aPath.length() - 1);
    }
    return aPath;
  }

  @Override
  public boolean deleteFile(CCacheFile aCacheFile) throws CCacheException {
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_DELETEFILE);
      wTB.appendDescr(LIB_CACHE_KIND, new String[]{getServerKindInString()});
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    boolean wResult = pCacheCliServer.deleteFile(aCacheFile);
    // The tracker is told even when the delegate returns false; if the delegate throws, the
    // tracker is not called.
    if (pCacheDelTracker != null) {
      pCacheDelTracker.trackDelFile(aCacheFile);
    }

    return wResult;
  }

  /**
   * Supprimer le fichier pour le cache local.
   *
   * @param aType Type du document à supprimer
   * @param aExt Extension du document à supprimer
   * @param aId Identification dans le cache, du document à supprimer
   * @return true si le fichier cache existait et a été supprimé
   * @throws CCacheException Pb lors de l'accès au cache
   */
  public boolean deleteFile(int aType, int aExt, String aId) throws CCacheException {
    return deleteFile(buildMinimalCacheFile(aType, aExt, aId));
  }

  @Override
  public CCacheFile[] deleteListFiles(CCacheFile aCacheFile, String aFileFilter) throws CCacheException {
    return pCacheCliServer.deleteListFiles(aCacheFile, aFileFilter);
  }


  /**
   * Supprime les fichiers d'un dossier du cache local.
   *
   * @param aType Type du document à supprimer
   * @param aExt Extension du document à supprimer
   * @param aId Identification dans le cache, du document à supprimer
   * @param aFileFilter Filtre sur les noms de documents à supprimer
   * @return Liste des documents supprimés
   * @throws CCacheException
   */
  public CCacheFile[] deleteListFiles(int aType, int aExt, String aId, String aFileFilter) throws CCacheException {
    return pCacheCliServer.deleteListFiles(buildMinimalCacheFile(aType, aExt, aId), aFileFilter);
  }

  /**
   * Returns null when no solution is found or when the solution has no direct source path; aFail
   * is passed through unchanged.
   */
  public String findSourceDirectDirFromAdapiAppSol(String aAppId, boolean aFail) {
    final CX3Solution wSolution = getX3World().findAdapiAppSol(aAppId, aFail);
    if (wSolution != null && wSolution.hasDirectSourcePath()) {
      return wSolution.getDirectSourcePath();
    }
    return null;
  }

  public CAdapiApplication getAdapiApplication() {
    return pAdapiApplication;
  }

  public String getApplicationID() {
    return pAdapiApplicationId;
  }

  /**
   * Requires an application to be set; there is no null check here, unlike the getSolution
   * methods.
   */
  public String getArchiveOfApplicationId() {
    return getAdapiApplication().getCacheAdapiApplicationId();
  }

  public ICacheAvailabilityTester getCacheAvailability() {
    return pCacheAvailability;
  }

  /**
   * Shows the kind stored by setCacheServer, whereas getServerKindInString shows the kind the
   * delegate reports.
   */
  public String getCacheServerInfos() {
    final StringBuilder wSB = new StringBuilder();
    wSB.append(" Typ=[").append(cacheServerKindToString(pCacheServerKind)).append(']');
    wSB.append(' ').append(pCacheCliServer.toString());
    return wSB.toString();
  }

  /**
   * Builds a semicolon-terminated list of three jar paths under the tool root; after the platform
   * separator the sub-paths use fixed backslashes, so tool root T gives
   * "T\SERVERS_BASE\shared\lib\shared_java.jar;" as the first entry.
   */
  public String getClassPathIxvodex() {
    StringBuilder wPath = new StringBuilder(512);
    wPath.append(getInstallToolRoot()).append(pSeparator).append("SERVERS_BASE\\shared\\lib\\shared_java.jar;");
    wPath.append(getInstallToolRoot()).append(pSeparator).append("SERVERS_BASE\\shared\\lib\\shared_java_wax3web.jar;");
    wPath.append(getInstallToolRoot()).append(pSeparator).append("SERVERS_BASE\\shared\\lib\\shared_java_x3clients.jar;");
    return wPath.toString();
  }

  /**
   * Returns a new context holding the current language and application id, so the caller's copy
   * does not follow later changes.
   */
  public CCacheContext getContext() {
    return new CCacheContext(getLanguage(), getApplicationID());
  }

  public ICacheDelTracker getDelTracker() {
    return pCacheDelTracker;
  }

  /**
   * Resolves a folder for the current language and application through getDir2.
   */
  public String getDir(int aType, int aExt) throws CCacheException {
    return getDir2(buildMinimalCacheFolder(aType, aExt));
  }

  /**
   * Récupérer le dossier du cache. Le serveur transforme en faux Url ou pas selon son type.
   *
   * @param aCacheFolder Dossier à scruter
   * @return Faux Url de la forme rep1/rep2
   * @throws CCacheException
   */
  @Override
  public String getDir2(CCacheFolder aCacheFolder) throws CCacheException {
    return pCacheCliServer.getDir2(aCacheFolder);
  }

  public String getDirectSourceRootPath() {
    return pDirectSourceRootPath;
  }

  /**
   * Récupérer le nom physique du fichier avec faux url.
   *
   * @param aType Type du document à récupérer
   * @param aExt Extensin du document à récupérer
   * @param aId Identification dans le cache, du document
   * @return Nom du fichier en faux URL (rep1/rep2/....
   * @throws CCacheException Si le document n'existe pas
   */
  public String getFile(int aType, int aExt, String aId) throws CCacheException {
    return getFile2(buildMinimalCacheFile(aType, aExt, aId));
  }

  /**
   * Récupèrer le fichier archive du cache. Le serveur transforme en faux Url ou pas selon son type.
   *
   * @param aCacheFile Fichier à rechercher. La date à 0.
   * @return Faux url du fichier
   * @throws CCacheException
   */
  @Override
  public String getFile2(CCacheFile aCacheFile) throws CCacheException {
    return pCacheCliServer.getFile2(aCacheFile);
  }

  @Override
  public String getFileJavaPath(int aType, String aId) {
    return pCacheCliServer.getFileJavaPath(aType, aId);
  }

  public CCacheRessource getFileRessource(int aType, int aExt, String aId) throws CCacheException {
    return getFileRessource2(buildMinimalCacheFile(aType, aExt, aId));
  }

  /**
   * Le serveur rapatrie le fichier par requête.
   *
   * @param aCacheFile Fichier à rechercher. Le time stamp est à 0.
   * @return . renvoyer null si la resourc n'existe pas Sinon, une nouvelle instance de resource
   * @throws CCacheException
   */
  @Override
  public CCacheRessource getFileRessource2(CCacheFile aCacheFile) throws CCacheException {
    return pCacheCliServer.getFileRessource2(aCacheFile);
  }

  public String getInstallDataRoot() {
    return pInstalldataRoot;
  }

  public String getInstallToolRoot() {
    return pInstallToolRoot;
  }

  @Override
  public int getKind() {
    return pCacheCliServer.getKind();
  }

  public String getLanguage() {
    return pLanguage;
  }

  private String getLanguageInitial() {
    return pLanguageInitial;
  }

  /**
   * Initial capacity of the StringBuilder used by toStringDescr.
   */
  public int getLengthOfDescr() {
    return 256;
  }

  /**
   * Requires an application to be set; follows application to solution to product id.
   */
  public String getProductId() {
    return getAdapiApplication().getX3Solution().getProductId();
  }

  public ICachePutTracker getPutTracker() {
    return pCachePutTracker;
  }

  /**
   * Uses the current context and calls the delegate directly, so the level-1 trace of the
   * four-argument overload is skipped.
   */
  public CCacheRessource getResourceAvailable(int aWhat, String aId, long aTimeStamp) throws CCacheException {
    return pCacheCliServer.getResourceAvailable(aWhat, aId, aTimeStamp, getContext());
  }

  @Override
  public CCacheRessource getResourceAvailable(int aWhat, String aId, long aTimeStamp, CCacheContext aContext) throws CCacheException {
    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_GETRES);
      wTB.appendDescr("What", new String[]{CGeneratorsWhat.whatToString(aWhat)});
      wTB.appendDescr(LIB_CACHE_KIND, new String[]{getServerKindInString()});
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return pCacheCliServer.getResourceAvailable(aWhat, aId, aTimeStamp, aContext);
  }

  @Deprecated
  public char getSeparateur() {
    return pSeparator;
  }

  /**
   * Reports the delegate's own kind, which can differ from pCacheServerKind when an unrecognised
   * kind was passed to setCacheServer.
   */
  public String getServerKindInString() {
    return cacheServerKindToString(pCacheCliServer.getKind());
  }

  /**
   * These three return null when no application is set instead of failing.
   */
  public String getSolutionFamily() {
    return !hasAdapiApplication() ? null : getAdapiApplication().getX3Solution().getVersion().getFamily();
  }

  public String getSolutionId() {
    return !hasAdapiApplication() ? null : getAdapiApplication().getX3Solution().getId();
  }

  public String getSolutionPatch() {
    return !hasAdapiApplication() ? null : getAdapiApplication().getX3Solution().getVersion().getPatch();
  }

  public long getTimeStamp(int aType, int aExt, String aId) throws CCacheException {
    return getTimeStamp2(buildMinimalCacheFile(aType, aExt, aId));
  }

  @Override
  public long getTimeStamp2(CCacheFile aCacheFile) throws CCacheException {
    return pCacheCliServer.getTimeStamp2(aCacheFile);
  }

  @Override
  public String getUrl(int aType, int aExt) {
    return pCacheCliServer.getUrl(aType, aExt);
  }

  public CX3World getX3World() {
    return pX3World;
  }

  public boolean hasAdapiApplication() {
    return pAdapiApplication != null;
  }

  public boolean hasCacheAvailability() {
    return pCacheAvailability != null;
  }

  public boolean hasDelTracker() {
    return pCacheDelTracker != null;
  }

  /**
   * Compares against the null marker, so any non-null path, even an empty one, counts as present.
   */
  boolean hasDirectSourceRootPath() {
    return (pDirectSourceRootPath != NO_DIRECT_SOURCE_PATH);
  }

  public boolean hasPutTracker() {
    return (pCachePutTracker != null);
  }

  /**
   * Requires an application to be set.
   */
  public boolean isArchiveOfApplication() {
    return getAdapiApplication().isArchive();
  }

  /**
   * Fills in the current context; the four-argument overload lets a caller pass a different one.
   */
  public int isAvailable(int aWhat, String aId, long aTimeStamp) throws CCacheException {
    return pCacheCliServer.isAvailable(aWhat, aId, aTimeStamp, getContext());
  }

  @Override
  public int isAvailable(int aWhat, String aId, long aTimeStamp, CCacheContext aContext) throws CCacheException {
    return pCacheCliServer.isAvailable(aWhat, aId, aTimeStamp, aContext);
  }

  public boolean isFileExist(int aType, int aExt, String aId) throws CCacheException {
    return isFileExist2(buildMinimalCacheFile(aType, aExt, aId));
  }

  /**
   * interroger le fichier dans le cache.
   *
   * @param aCacheFile Fichier à rechercher. La date Stamp est à 0
   * @throws CCacheException
   */
  @Override
  public boolean isFileExist2(CCacheFile aCacheFile) throws CCacheException {
    return pCacheCliServer.isFileExist2(aCacheFile);
  }

  /**
   * Lister les fichiers du cache.
   *
   * @param aCacheFile Dossier à scruter
   * @return Tableau des fichiers du cache
   * @throws CCacheException
   */
  public CCacheFile[] listFiles(CCacheFile aCacheFile) throws CCacheException {
    // A null filter is passed to the delegate.
    return pCacheCliServer.listFiles(aCacheFile, null);
  }

  @Override
  public CCacheFile[] listFiles(CCacheFile aCacheFile, String aFileFilter) throws CCacheException {
    return pCacheCliServer.listFiles(aCacheFile, aFileFilter);
  }

  /**
   * Uses ALL_FILES as id with no filter.
   */
  public CCacheFile[] listFiles(int aType, int aExt) throws CCacheException {
    return pCacheCliServer.listFiles(buildMinimalCacheFile(aType, aExt, ALL_FILES), null);
  }

  public CCacheFile[] listFiles(int aType, int aExt, String aId, String aFileFilter) throws CCacheException {
    return pCacheCliServer.listFiles(buildMinimalCacheFile(aType, aExt, aId), aFileFilter);
  }

  /**
   * Ajouter un buffer dans le cache.
   *
   * @param aType Type du document
   * @param aExt Extension du document
   * @param aId Identification dans le cache du document
   * @param aData Données du document
   * @throws CCacheException
   **/

  @Deprecated
  public void putFile(int aType, int aExt, String aId, byte[] aData) throws CCacheException {
    // Raw bytes are stored with the NO encoding marker.
    putFile2(buildMinimalCacheFile(aType, aExt, aId), new CCacheRessource(aExt, aData, CHARSET_NO_ENCODING));
  }

  public void putFile(int aType, int aExt, String aId, byte[] aData, String aEncoding) throws CCacheException {
    putFile2(buildMinimalCacheFile(aType, aExt, aId), new CCacheRessource(aExt, aData, aEncoding));
  }

  /**
   * Ajouter un buffer dans le cache.
   *
   * @param aType Type du document
   * @param aExt Extension du document
   * @param aId Identification dans le cache du document
   * @param aBuffer Données du document
   * @throws CCacheException
   **/
  public void putFile(int aType, int aExt, String aId, String aBuffer) throws CCacheException {
    // A String buffer is stored with UTF-8 as its encoding unless the five-argument overload says
    // otherwise.
    putFile2(buildMinimalCacheFile(aType, aExt, aId), new CCacheRessource(aExt, aBuffer, CHARSET_UTF_8));
  }

  /**
   * Ajouter un buffer dans le cache.
   *
   * @param aType Type du document
   * @param aExt Extension du document
   * @param aId Identification dans le cache du document
   * @param aBuffer Données du document
   * @param aEncoding Encodage qui devra être utilisé en lecture
   * @throws CCacheException
   **/
  public void putFile(int aType, int aExt, String aId, String aBuffer, String aEncoding) throws CCacheException {
    putFile2(buildMinimalCacheFile(aType, aExt, aId), new CCacheRessource(aExt, aBuffer, aEncoding));
  }

  /**
   * Takes the extension from the file itself, not from a separate argument.
   */
  public void putFile2(CCacheFile aCacheFile, byte[] aData) throws CCacheException {
    putFile2(aCacheFile, new CCacheRessource(aCacheFile.getExt(), aData, CHARSET_NO_ENCODING));
  }

  public void putFile2(CCacheFile aCacheFile, byte[] aData, String aEncoding) throws CCacheException {
    putFile2(aCacheFile, new CCacheRessource(aCacheFile.getExt(), aData, aEncoding));
  }

  @Override
  public void putFile2(CCacheFile aCacheFile, CCacheRessource aCacheRessource) throws CCacheException {
    pCacheCliServer.putFile2(aCacheFile, aCacheRessource);
    if (pCachePutTracker != null) {
      pCachePutTracker.trackPutFile(aCacheFile);
    }
  }

  public void putFile2(CCacheFile aCacheFile, String aBuffer) throws CCacheException {
    putFile2(aCacheFile, aBuffer, CHARSET_UTF_8);
  }

  public void putFile2(CCacheFile aCacheFile, String aBuffer, String aEncoding) throws CCacheException {
    putFile2(aCacheFile, new CCacheRessource(aCacheFile.getExt(), aBuffer, aEncoding));
  }

  /**
   * Synchronized only against other calls of this method; it parses with pTracer directly rather
   * than the level-filtered tracer the constructor uses.
   */
  public synchronized void reloadX3World() {
    pX3World = CX3World.getX3World(pTracer, getInstallToolRoot());
  }

  /**
   * Updates application, application id and direct source path together; the trace below checks
   * the field after it is written.
   */
  public void setAdapiApplication(CAdapiApplication aAdapiApplication) {

    pAdapiApplication = aAdapiApplication;
    // Null clears the direct source path so hasDirectSourceRootPath turns false.
    pDirectSourceRootPath = (aAdapiApplication != null ? aAdapiApplication.getX3Solution().getDirectSourcePath() : NO_DIRECT_SOURCE_PATH);
    // Null yields an empty id, which buildMinimalCacheFile and getContext then pass on.
    pAdapiApplicationId = (aAdapiApplication != null ? aAdapiApplication.getId() : "");
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setAdapiApplication");
      if (pAdapiApplication == null) {
        wTB.append("AdapiApplication is NULL");
      }
      else {
        wTB.appendDescr("AdapiApplication", new String[]{aAdapiApplication.toStringDescrMini()});
        if (hasDirectSourceRootPath()) {
          wTB.appendDescr("DirectSourceRootPath", new String[]{pDirectSourceRootPath});
        }
      }

      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);

    }
  }

  /**
   * Resolves the application id held in the context through the world description.
   */
  private void setAdapiApplicationByContext(CCacheContext aContext) {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setAdapiApplicationByContext");
      wTB.append(aContext.toStringDescr());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    setAdapiApplication(pX3World.findAdapiAppById(aContext.getApplicationId(), true));
  }

  public void setAdapiApplicationByID(String aAdapiApplicationId) {
    setAdapiApplication(pX3World.findAdapiAppById(aAdapiApplicationId, true));
  }

  /**
   * aIxvodexFolder must not be null, since indexOf is called on it.
   */
  public void setAdapiApplicationBySSD(String aIxvodexHostname, int aIxvodexPort, String aIxvodexFolder) {

    // Le dossier peut être préfixé par "xxx@" : seul ce qui suit le '@' est retenu
    String wFolderId = aIxvodexFolder;
    // Splits at the first '@', so "A@B@C" yields "B@C".
    int wPos = aIxvodexFolder.indexOf('@');
    if (wPos != -1) {
      wFolderId = aIxvodexFolder.substring(wPos + 1);
    }

    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setAdapiApplicationBySSD");
      wTB.appendDescr("Hostname", new String[]{aIxvodexHostname});
      wTB.appendDescr("Port", aIxvodexPort);
      wTB.appendDescr("FolderId", new String[]{wFolderId});
      // The full folder text is traced only when a prefix was removed.
      if (wPos != -1) {
        wTB.appendDescr("IxvodexFolder", new String[]{aIxvodexFolder});
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    setAdapiApplication(pX3World.findAdapiAppByX3AppId(aIxvodexHostname, aIxvodexPort, wFolderId));
  }

  public void setCacheAvailability(ICacheAvailabilityTester aCacheAvailability) {
    pCacheAvailability = aCacheAvailability;
  }

  /**
   * Replaces the delegate; the old one is dropped without any call on it.
   */
  public void setCacheServer(int aCacheServerKind, String aServeur, int aService, String aVirtPath) {

    // Stores the raw argument even when it matches no case below.
    pCacheServerKind = aCacheServerKind;
    switch (aCacheServerKind) {
      case CACHE_SERVER_HTTP_TYP:
        pCacheCliServer = new CCacheCliHttp(pTracer, this, aServeur, aService, aVirtPath);
        break;

      case CACHE_SERVER_HTTPFULL_TYP:
        pCacheCliServer = new CCacheCliHttpFull(pTracer, this, aServeur, aService, aVirtPath);
        break;

      // CACHE_SERVER_FILE_TYP, CACHE_SERVER_UNKNOWN_TYP and any other code all give the file
      // delegate.
      default:
        pCacheCliServer = new CCacheCliFile(pTracer, this);
        break;
    }

    // Gated on the parameter trace switch but written at level 5.
    if (pTracer.isTraceParametersOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setCacheServer");
      wTB.appendDescr(LIB_CACHE_KIND, new String[]{cacheServerKindToString(aCacheServerKind)});
      wTB.appendDescr("Serveur", new String[]{aServeur});
      wTB.appendDescr("Service", aService);
      wTB.appendDescr("Class", pCacheCliServer.getClass());

      pTracer.trace(this, 5, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Case-sensitive comparison: "http" gives the file delegate. A null kind throws
   * NullPointerException.
   */
  public void setCacheServer(String aCacheServerKind, String aServeur, int aService, String aVirtPath) {

    final int wTyp;

    if (aCacheServerKind.equals(CACHE_SERVER_HTTP)) {
      wTyp = CACHE_SERVER_HTTP_TYP;
    }
    else if (aCacheServerKind.equals(CACHE_SERVER_HTTPFULL)) {
      wTyp = CACHE_SERVER_HTTPFULL_TYP;
    }
    else {
      wTyp = CACHE_SERVER_FILE_TYP;
    }
    setCacheServer(wTyp, aServeur, aService, aVirtPath);
  }

  /**
   * Applies language then application from the context; an empty language falls back to the
   * initial one.
   */
  public void setContext(CCacheContext aContext) {
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      // Commas in the description become line breaks so each setting is on its own trace line.
      wTB.append(toStringDescr().replace(',', '\n'));
      pTracer.trace(this, 5, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    setLanguage(aContext.getLanguage());
    setAdapiApplicationByContext(aContext);
  }

  private void setDefaultCacheServer() {
    if (pTracer.traceLevelFilter(5)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setDefaultCacheServer");
      pTracer.trace(this, 5, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // Passes the FILE name, so the string overload maps it to CACHE_SERVER_FILE_TYP and the
    // default branch builds the file delegate.
    setCacheServer(CACHE_SERVER_FILE, "", CACHE_SERVER_UNKNOWN_TYP, null);
  }

  public void setDelTracker(ICacheDelTracker aCacheDelTracker) {
    pCacheDelTracker = aCacheDelTracker;
  }

  private void setInstallDataRoot(String aInstalldataRoot) {
    pInstalldataRoot = controlPath(aInstalldataRoot);
  }

  /**
   * Only trims the root; the world description is not reloaded, so call reloadX3World if it must
   * follow.
   */
  public void setInstallToolRoot(String aInstallToolRoot) {
    pInstallToolRoot = controlPath(aInstallToolRoot);
  }

  /**
   * Null or empty input falls back to pLanguageInitial, which is itself at worst "XXX" or empty.
   */
  public void setLanguage(String aLanguage) {
    if (aLanguage == null || aLanguage.length() == 0) {
      aLanguage = getLanguageInitial();
    }
    pLanguage = new String(aLanguage);
  }

  /**
   * La modification du language est interdit une fois pour toute
   */
  private void setLanguageInitial(String aLanguage) {
    if (aLanguage == null) {
      aLanguage = NO_LANG;
    }

    pLanguageInitial = new String(aLanguage);
    // Also makes the initial language the current one.
    setLanguage(aLanguage);
  }

  public void setPutTracker(ICachePutTracker aCachePutTracker) {
    pCachePutTracker = aCachePutTracker;
  }

  @Override
  public boolean setTimeStamp2(CCacheFile aCacheFile, long aTimeStamp) throws CCacheException {
    return pCacheCliServer.setTimeStamp2(aCacheFile, aTimeStamp);
  }

  /**
   * Builds a minimal file for the current language and application and returns the delegate's test
   * text.
   */
  public String test(int aType, int aExt, String aId) throws CCacheException {
    return test2(buildMinimalCacheFile(aType, aExt, aId));
  }

  /**
   * Tester un document du cache.
   *
   * @param aCacheFile Docuemnt à tester
   * @return Résultat du test fourni par le serveur de cache
   * @throws CCacheException Pb lors de l'accès à une resource du cache
   */
  @Override
  public String test2(CCacheFile aCacheFile) throws CCacheException {
    return pCacheCliServer.test2(aCacheFile);
  }

	/**
	 * Writes only three settings as attributes of a "cachecli" element; the element is created but
	 * not appended to aDom here.
	 */
	public CLDomElement toDomElement(CLDomDocument aDom) {
		CLDomElement wCacheCliElmt;
		wCacheCliElmt = aDom.createElement(TAG_CACHECLI);
		wCacheCliElmt.setAttribute("Separator", String.valueOf(getSeparateur()));
		wCacheCliElmt.setAttribute("LanguageInitial", getLanguageInitial());
		wCacheCliElmt.setAttribute("InstallDataRoot", getInstallDataRoot());
		return wCacheCliElmt;
	}

	@Override
	@Deprecated
	public String toString() {
		return toStringDescr();
	}

	/**
	 * Same text as addDescrInSB, started in a buffer of getLengthOfDescr() characters.
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

  /**
   * Renvoie l'état de disponibilité sous forme de String
   */
  public static String availabilityToString(int aAvailability) {

    switch (aAvailability) {
      case STATE_AVAILABLE:
        return STATE_AVAILABLE_LIB;
      case STATE_SOURCE_MUST_BE_TRANSFERED:
        return STATE_SOURCE_MUST_BE_TRANSFERED_LIB;
      case STATE_MUST_BE_BUILD:
        return STATE_MUST_BE_BUILD_LIB;
      case STATE_CANT_BE_BUILD:
        return STATE_CANT_BE_BUILD_LIB;
      case STATE_CURRENTLY_BUILT:
        return STATE_CURRENTLY_BUILT_LIB;
      case STATE_CURRENTLY_TRANSFERED:
        return STATE_CURRENTLY_TRANSFERED_LIB;

    }
    return STATE_NOT_AVAILABLE_LIB;
  }

  /**
   * Renvoie le type de cache serveurs sous forme de String
   */
  public static String cacheServerKindToString(int aCacheServerKind) {
    switch (aCacheServerKind) {
      case CACHE_SERVER_HTTP_TYP:
        return CACHE_SERVER_HTTP;
      case CACHE_SERVER_HTTPFULL_TYP:
        return CACHE_SERVER_HTTPFULL;

    }
    return CACHE_SERVER_FILE;
  }

  /**
   * Convertir une extension en Type Http.
   */
  public static String extensionToContentTyp(int aExtension) {
    switch (aExtension) {
      case EXT_HTM:
        return "text/html";
      case EXT_XSL:
      case EXT_XML:
      case EXT_XSD:
      case EXT_DEF:
        return "text/xml";
      case EXT_CSS:
        return "text/css";
      case EXT_JAV:
        return "text/java";
      case EXT_CLA:
        return "java/*";
      case EXT_CSV:
        return "text/application-csv";
      case EXT_JS:
        return "text/js";
      case EXT_PRO:
        return "text/properties";
      default:
        return "text/???";
    }
  }

  /**
   * EXT_PRO is named "EXT_PROPERTIES", not after its constant name.
   */
  public static String extensionToString(int aExtension) {
    switch (aExtension) {
      case EXT_CLA:
        return "EXT_CLA";
      case EXT_UNKNOWN:
        return "EXT_UNKNOWN";
      case EXT_CSS:
        return "EXT_CSS";
      case EXT_CSV:
        return "EXT_CSV";
      case EXT_XML:
        return "EXT_XML";
      case EXT_HTM:
        return "EXT_HTM";
      case EXT_XSL:
        return "EXT_XSL";
      case EXT_JAV:
        return "EXT_JAV";
      case EXT_DEF:
        return "EXT_DEF";
      case EXT_PRO:
        return "EXT_PROPERTIES";
      case EXT_JS:
        return "EXT_JS";
      case EXT_TXT:
        return "EXT_TXT";
      case EXT_XSD:
        return "EXT_XSD";
      default:
    }
    return "EXT_UNKNOWN";

  }

  /**
   * EXT_UNKNOWN and any unlisted code both give "???".
   */
  public static String extensionToSuffix(int aExt) {
    switch (aExt) {
      case EXT_CLA:
        return SUFFIX_CLA;
      case EXT_UNKNOWN:
        return SUFFIX_UNKNOWN;
      case EXT_CSS:
        return SUFFIX_CSS;
      case EXT_CSV:
        return SUFFIX_CSV;
      case EXT_XML:
        return SUFFIX_XML;
      case EXT_HTM:
        return SUFFIX_HTM;
      case EXT_XSL:
        return SUFFIX_XSL;
      case EXT_JAV:
        return SUFFIX_JAV;
      case EXT_DEF:
        return SUFFIX_DEF;
      case EXT_PRO:
        return SUFFIX_PRO;
      case EXT_JS:
        return SUFFIX_JS;
      case EXT_TXT:
        return SUFFIX_TXT;
      case EXT_XSD:
        return SUFFIX_XSD;

      default:
        return SUFFIX_UNKNOWN;
    }
  }

  /**
   * Linear search of EXTS; EXT_UNKNOWN is not in it.
   */
  public static boolean isExtension(int aExtension) {
    final int wMax = EXTS.length;
    for (int wI = 0; wI < wMax; wI++) {
      if (aExtension == EXTS[wI]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Linear search of TYPES; 0 (TYPE_UNKNOW) counts as a type, 910 does not.
   */
  public static boolean isType(int aType) {
    final int wMax = TYPES.length;
    for (int wI = 0; wI < wMax; wI++) {
      if (aType == TYPES[wI]) {
        return true;
      }
    }
    return false;
  }

  // '\u00a7' signifie : pas de séparateur entre les éléments
  public static String listExtensions() {
    return listExtensions('\u00a7');
  }

  public static String listExtensions(char aSeparator) {
    StringBuilder wSB = new StringBuilder(1024);

    final int wMax = EXTS.length;
    for (int wI = 0; wI < wMax; wI++) {
      wSB.append(listOneExtension(EXTS[wI]));
      if (aSeparator != '\u00a7') {
        wSB.append(aSeparator);
      }
    }
    return wSB.toString();
  }

  /**
   * Gives "name=code,", for example "EXT_XML=1000,".
   */
  private static String listOneExtension(int aExtension) {
    StringBuilder wSB = new StringBuilder(16);
    wSB.append(extensionToString(aExtension)).append('=').append(aExtension).append(',');
    return wSB.toString();
  }

  /**
   * For code 0 typeToString has no case, so the entry is "TYPE_UNKNOW_0=0,".
   */
  private static String listOneType(int aType) {
    StringBuilder wSB = new StringBuilder();
    wSB.append(typeToString(aType)).append('=').append(aType).append(',');
    return wSB.toString();
  }

  // '\u00a7' signifie : pas de séparateur entre les éléments
  public static String listTypes() {
    return listTypes('\u00a7');
  }

  /**
   * Same joining rules as listExtensions, over TYPES in array order.
   */
  public static String listTypes(char aSeparator) {
    StringBuilder wSB = new StringBuilder(1024);
    final int wMax = TYPES.length;
    for (int wI = 0; wI < wMax; wI++) {
      wSB.append(listOneType(TYPES[wI]));
      if (aSeparator != '\u00a7') {
        wSB.append(aSeparator);
      }
    }
    return wSB.toString();
  }

  /**
   * Uses the default time zone, as timeStampToMillisecs does, so the two round-trip on the same
   * machine to the second. Calendar months start at 0, hence the +1.
   */
  public static String millisecsToTimeStamp(long aMillisecsStamp) {
    Calendar wRightNow = Calendar.getInstance();
    wRightNow.setTime(new java.util.Date(aMillisecsStamp));

    StringBuilder wSB = new StringBuilder(16);
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.YEAR), 4));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MONTH) + 1, 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.DAY_OF_MONTH), 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.HOUR_OF_DAY), 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.MINUTE), 2));
    wSB.append(CStringFacilities.padNumString(wRightNow.get(Calendar.SECOND), 2));
    return wSB.toString();
  }

  /**
   * Multiplies aInteger by itself aPuissance times: puissance(10, 2) is 10 * 10 = 100; an exponent
   * of 0 gives 1, and a negative one gives aInteger unchanged because the loop never runs.
   */
  private static long puissance(int aInteger, int aPuissance) {
    if (aPuissance == 0) {
      return 1;
    }
    long wResult = (long) aInteger;

    for (int wI = 1; wI < aPuissance; wI++) {
      wResult *= aInteger;
    }
    return wResult;
  }

  /**
   * Exact, case-sensitive matching in this order, first match wins; a null suffix throws
   * NullPointerException, and anything unmatched gives EXT_UNKNOWN.
   */
  public static int suffixToExtension(String aSuffix) {
    if (aSuffix.equals(SUFFIX_CLA)) {
      return EXT_CLA;
    }
    if (aSuffix.equals(SUFFIX_HTM)) {
      return EXT_HTM;
    }
    if (aSuffix.equals(SUFFIX_JAV)) {
      return EXT_JAV;
    }
    if (aSuffix.equals(SUFFIX_XML)) {
      return EXT_XML;
    }
    if (aSuffix.equals(SUFFIX_XSL)) {
      return EXT_XSL;
    }
    if (aSuffix.equals(SUFFIX_CSV)) {
      return EXT_CSV;
    }
    if (aSuffix.equals(SUFFIX_CSS)) {
      return EXT_CSS;
    }
    if (aSuffix.equals(SUFFIX_DEF)) {
      return EXT_DEF;
    }
    if (aSuffix.equals(SUFFIX_CLA)) {
      return EXT_CLA;
    }
    if (aSuffix.equals(SUFFIX_PRO)) {
      return EXT_PRO;
    }
    if (aSuffix.equals(SUFFIX_JS)) {
      return EXT_JS;
    }
    if (aSuffix.equals(SUFFIX_TXT)) {
      return EXT_TXT;
    }
    if (aSuffix.equals(SUFFIX_XSD)) {
      return EXT_XSD;
    }

    return EXT_UNKNOWN;
  }

  // Horodatage numérique de la forme aaaammjjhhmmss
  public static long timeStampToMillisecs(long aTimeStamp) {
    int year, month, date, hour, minute, second;

    long wDiviseur = puissance(10, 10);
    year = new Long(aTimeStamp / wDiviseur).intValue();
    // year is widened to long before the product, so the subtraction cannot overflow int.
    aTimeStamp -= year * wDiviseur;

    wDiviseur = puissance(10, 8);
    month = new Long(aTimeStamp / wDiviseur).intValue();
    aTimeStamp -= month * wDiviseur;

    wDiviseur = puissance(10, 6);
    date = new Long(aTimeStamp / wDiviseur).intValue();
    aTimeStamp -= date * wDiviseur;

    wDiviseur = puissance(10, 4);
    hour = new Long(aTimeStamp / wDiviseur).intValue();
    aTimeStamp -= hour * wDiviseur;

    wDiviseur = puissance(10, 2);
    minute = new Long(aTimeStamp / wDiviseur).intValue();
    aTimeStamp -= minute * wDiviseur;

    wDiviseur = puissance(10, 0);
    second = new Long(aTimeStamp / wDiviseur).intValue();

    Calendar wCalendar = Calendar.getInstance();
    // Month is made zero-based for Calendar; milliseconds are cleared so equal inputs give equal
    // results.
    wCalendar.set(year, month - 1, date, hour, minute, second);
    wCalendar.set(Calendar.MILLISECOND, 0);
    return wCalendar.getTime().getTime();
  }

  /**
   * Convertit un horodatage texte (aaaammjjhhmmss) en millisecondes ; renvoie 0 si le texte est invalide.
   */
  public static long timeStampToMillisecs(String aTimeStamp) {
    long wTimeStamp;
    try {
      wTimeStamp = timeStampToMillisecs(Long.parseLong(aTimeStamp));
    } catch (Exception wEx) {
      wTimeStamp = 0l;
    }

    return wTimeStamp;
  }

  /**
   * Codes without a case here, such as TYPE_ENABLING or TYPE_PREF_USER, fall through to the
   * numbered fallback.
   */
  public static String typeToString(int aType) {
    switch (aType) {
      case TYPE_PREF_CONNECT:
        return "TYPE_PREF_CONNECT";
      case TYPE_PREF_MENUS:
        return "TYPE_PREF_MENUS";
      case TYPE_PRINTSPOOL:
        return "TYPE_PRINTSPOOL";
      case TYPE_WINDOW:
        return "TYPE_WINDOW";
      case TYPE_FENS:
        return "TYPE_FENS";
      case TYPE_FENT:
        return "TYPE_FENT";
      case TYPE_PROF:
        return "TYPE_PROFILE";
      case TYPE_STY:
        return "TYPE_STY";
      case TYPE_WEBS:
        return "TYPE_WEBS";
      case TYPE_DOSPAR:
        return "TYPE_DOSPAR";
      case TYPE_SOLLIB:
        return "TYPE_SOLLIB";
      case TYPE_X3WORLD:
        return "TYPE_X3WORLD";

      case TYPE_XSD:
        return "TYPE_XSD";

    }
    // The number keeps unlisted codes apart: 22 gives "TYPE_UNKNOW_22".
    return "TYPE_UNKNOW_" + String.valueOf(aType);
  }

}
