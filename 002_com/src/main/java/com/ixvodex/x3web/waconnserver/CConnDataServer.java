/*
 * Serves language and library XML files for an Adapi application as a parsed DOM plus XML text,
 * and falls back to files in the install folder when no DOM is obtained. getLanguagedFile builds a
 * CConnDataRequest and routes it by kind: X3LANGS goes through execGetFileDosPar and the DosPar
 * DOM manager, while X3LIBS and X3LIBSLANGS go through execGetFileSolLib and the SolLib DOM
 * manager. Either path resolves the application in the CX3World, rejects solutions below version
 * family 150, swaps in an archive folder when needed, asks the CConnSolClients stamper for the
 * file's stamp, then fetches the DOM keyed by file id, stamp and application id. Failures are
 * stored on the request rather than thrown, and getLanguagedFile rethrows the stored exception at
 * the end. loadAllDosPar and loadAllSolLib run the same paths for each qualifying application or
 * solution and count the valid XML results.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDom;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomReply;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool;
import com.ixvodex.x3web.bus.EX3WebLangFileKind;
import com.ixvodex.x3web.bus.IX3WebServiceLangFileProvider;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3RuntimeKind;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3Version;
import com.ixvodex.x3web.world.CX3World;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;

public class CConnDataServer extends CConnBaseObject implements IDescriber
                                                               ,ITraceDescriber
                                                               ,IX3WebServiceLangFileProvider {
    /**
     * Names of the fallback files read from pFolderConnect when the server path yields no DOM, one
     * per kind of file.
     */
    static final String        CONNECTX3LANGS_FILENAME          = "connectx3langs.xml";
    static final String        CONNECTX3LIBS_FILENAME           = "connectx3libs.xml";
    static final String        CONNECTX3LIBSLANGS_FILENAME      = "connectx3libslangs.xml";

    /**
     * Folder names joined into SUBPATH_CONNECT below the program root.
     */
    static final String        FOLDER_WACONNSERVER              = "WACONNSERVER";
    static final String        FOLDER_WEBAPPS                   = "WEBAPPS";
    static final String        FOLDER_CONNECT                   = "CONNECT";

    /**
     * Public copies of the enum labels; getLanguagedFileDom passes getLib() of its enum argument
     * as the kind string, the same text these constants hold.
     */
    public static final String KIND_X3LANGS                     = EX3WebLangFileKind.X3LANGS.getLib();
    public static final String KIND_X3LIBS                      = EX3WebLangFileKind.X3LIBS.getLib();
    public static final String KIND_X3LIBSLANGS                 = EX3WebLangFileKind.X3LIBSLANGS.getLib();

    /**
     * Labels written before each DOM manager's description in addDescrInSB and addDescrInTB.
     */
    private static final String LABEL_DOSPAR                    = "DomMgrDosPa";
    private static final String LABEL_SOLLIB                    = "DomMgrSolLib";

    /**
     * Keys and method names written into trace buffers; a few pairs share the same text, so they
     * print identically.
     */
    static final String        LIB_APPID                        = "ApplicationId";
    static final String        LIB_APPLIID                      = "ApplicationId";
    static final String        LIB_FILENAME                     = "FileName";
    static final String        LIB_FOUND                        = "found";
    static final String        LIB_HAS_DOM                      = "hasDom";
    static final String        LIB_METHOD_EGFDP                 = "execGetFileDosPar";
    static final String        LIB_METHOD_EGFSL                 = "execGetFileSolLib";
    static final String        LIB_METHOD_FAA                   = "findAdapiApplication";
    static final String        LIB_METHOD_GFAI                  = "getFirstApplicationId";
    static final String        LIB_METHOD_GLCF                  = "getLocalConnectFile";
    static final String        LIB_METHOD_GLCFILE               = "getLocalConnectFile";
    static final String        LIB_METHOD_ISSOL150              = "isSolution150Mini";
    static final String        LIB_METHOD_LADP                  = "loadAllDosPar";
    static final String        LIB_METHOD_LASL                  = "loadAllSolLib";
    static final String        LIB_RIGHTLEVEL                   = "isRightFamilyLevel";
    static final String        LIB_SOLID                        = "SolutionId";
    static final String        LIB_XML_SIZE                     = "XmlSize";

    static final String        LOG_TITLE_ADJUST_ARCHIVE         = "ADJUST ARCHIVE";
    static final String        LOG_TITLE_GET_DOSPAR             = "GET DOSPAR";
    static final String        LOG_TITLE_GET_LOCAL              = "GET LOCAL FILE";
    static final String        LOG_TITLE_GET_SOLLIB             = "GET SOLLIB";

    public static final String PARAM_APPLI                      = "AdapiAppId";
    public static final String PARAM_INFOS                      = "WithInfos";
    public static final String PARAM_KIND                       = "KindOfFile";


    /**
     * Example: where the separator is '/', this yields WEBAPPS/WACONNSERVER/CONNECT, which the
     * constructor places under the program root, giving R/WEBAPPS/WACONNSERVER/CONNECT for a root
     * R.
     */
    static final String SUBPATH_CONNECT             =
            FOLDER_WEBAPPS
            +File.separatorChar
            +FOLDER_WACONNSERVER
            +File.separatorChar
            +FOLDER_CONNECT;

    /**
     * Gives the server stamp of each requested file and the lists of all applications and
     * solutions that the bulk loads walk; destroy ends with it.
     */
    CConnSolClients pConnTimeStamper;
    /**
     * DOM manager for X3LANGS requests, while pDomMgrSolLib serves both X3LIBS and X3LIBSLANGS
     * requests.
     */
    CConnDomMgrDosPar pDomMgrDosPar;
    CConnDomMgrSolLib pDomMgrSolLib;

    /**
     * Folder of the local fallback files, fixed at construction; getLocalConnectFile resolves file
     * names against it.
     */
    File pFolderConnect;
    /**
     * Source of the localized messages used in exceptions and log lines.
     */
    private final CWebAppResources pWebAppResources;

    /**
     * Looked up from the program root; used to find applications and solutions, and passed on to
     * CConnSolClients.
     */
    protected final CX3World pX3World;

    public CConnDataServer(ITracer aTracer, IFormatedLog aLogger
                          ,CInstallParams aInstallParams
                          ,CCacheSvcConfig aCacheSvcConfig
                          ,CWebAppResources aWebAppResources) 
    throws Exception {
        /*
         * Construction :
         * -gestionnaire de cache CCacheCli
         * -gestionnaire de connexion des cluster timestamp serveur
         * -gestionnaire de DOM instancié (CConnDomMgr) sur les 2 catégories : dataset et langues
         * Rq : récupération de la configuration dans CCacheSvcConfig
         */
        super(aTracer,aLogger);
        pWebAppResources = aWebAppResources;
        pFolderConnect = new File(aInstallParams.getProgramRoot(),SUBPATH_CONNECT);
        // A single cache client, asking WACACHESERVER (cache.server.* of the install), is shared by
        // both DOM managers.
        CCacheCli wCache = CConnDomMgr.createCacheClient(aTracer,aInstallParams);
        // gestionnaires de DOM
        pDomMgrSolLib = new CConnDomMgrSolLib(aTracer, aLogger, aInstallParams, wCache);
        pDomMgrDosPar = new CConnDomMgrDosPar(aTracer, aLogger, aInstallParams, wCache);
        pX3World = CX3World.getX3World(aTracer, aInstallParams.getProgramRoot());
        // Must stay after the CX3World lookup: newCConnSolClients reads this.pX3World, which would
        // still be null if this call came earlier; it also receives this before the constructor
        // has returned.
        pConnTimeStamper = newCConnSolClients(aCacheSvcConfig, aInstallParams, pWebAppResources);
    }

    /**
     * Appends the base description, then each label followed by its manager's description, SolLib
     * first and DosPar second.
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        super.addDescrInSB(aSB);
        aSB.append(LABEL_SOLLIB);
        pDomMgrSolLib.addDescrInSB(aSB);
        aSB.append(LABEL_DOSPAR);
        pDomMgrDosPar.addDescrInSB(aSB);
        return aSB;
    }

    /**
     * Same layout as addDescrInSB, written into a trace buffer instead.
     */
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.append(LABEL_SOLLIB);
        pDomMgrSolLib.addDescrInTB(aTB);
        aTB.append(LABEL_DOSPAR);
        pDomMgrDosPar.addDescrInTB(aTB);
        return aTB;
    }

    /**
     * Returns whether the folder was changed; it runs before stamping, so the stamp and the DOM
     * lookup see the archived folder.
     */
    private boolean adjustArchiveFolder(CConnDataRequest aRequest,CAdapiApplication aAdapiApplication)
    throws CConnException {
        // si l'application est une archive, le dossier de la requête est remplacé par le dossier archivé
        boolean wAdjust = aAdapiApplication.isArchive();
        if (wAdjust) {
            CConnFile wConnFile = aRequest.getConnFile();
            String wOldFolder = wConnFile.getFolder();
            wConnFile.changeFolder(aAdapiApplication.getArchiveOf());
            // The folder that was asked for is recorded on the request and, in the log title,
            // under the key archive.
            aRequest.addInfoArchiveFolder(wOldFolder);
            String wTitle = buildTitleLogAdjust(wOldFolder);
            pLogger.logLine(this, wTitle, wConnFile.toStringDescr());
        }
        return wAdjust;
    }

    /**
     * Example: a request on folder B of a solution whose first application is in folder A is moved
     * to A, gets an info and returns true; a request already on A is left as is and returns false.
     */
    protected boolean adjustFirstFolder(CConnDataRequest aRequest) {
        // gestion du lib, le folder utilisé doit etre le premier dossier de la liste
        CConnFile wConnFile = aRequest.getConnFile();
        CAdapiApplication wFirstAdapiApp = getFirstApplication(wConnFile.getSolution());
        String wFirstFolderId = wFirstAdapiApp.getFolderId(); 
        boolean wAdjust = !wConnFile.getFolder().equals(wFirstFolderId);  
        if (wAdjust) {
            wConnFile.changeFolder(wFirstFolderId);
            aRequest.addInfoFirstFolder();
        }
        return wAdjust;
    }

    private String buildTitleLogAdjust(String aOldFolder) {
        StringBuilder wSB = new StringBuilder();
        wSB.append(LOG_TITLE_ADJUST_ARCHIVE);
        wSB.append('\u00a7');
        CStringFacilities.addInStringDescr(wSB,"archive",aOldFolder);
        return wSB.toString();
    }

    /**
     * Same shape as buildTitleLogAdjust, with the given title followed by the request's solution
     * and folder.
     */
    private String buildTitleLogGetFile(String aTitle, CConnFile aConnFile) {
        StringBuilder wSB = new StringBuilder();
        wSB.append(aTitle);
        wSB.append('\u00a7');
        CStringFacilities.addInStringDescr(wSB,"Solution", aConnFile.getSolution());
        CStringFacilities.addInStringDescr(wSB,"Folder", aConnFile.getFolder());
        return wSB.toString();
    }
    
    /**
     * Returns how many descriptions both managers dropped, DosPar's count plus SolLib's.
     */
    int clearMgrs() {
        int wNbClearedDescr = getDomMgrDosPar().clear();
        wNbClearedDescr += getDomMgrSolLib().clear();
        return wNbClearedDescr;
    }
    
    /**
     * Turns a validity flag into 1 or 0 so the load methods can sum results.
     */
    private int countValidXml(boolean aValidXml) {
        return (aValidXml ? 1 : 0);
    }

	/**
	 * The managers are cleared first, but only the stamper's destroy result is returned; the
	 * cleared count is dropped.
	 */
	int destroy() {
		clearMgrs();
    	return pConnTimeStamper.destroy();
	}

   /**
    * The local connectx3langs.xml is read only when the server path left no DOM, whether because
    * the family check failed, stampOneFile returned false or an exception was stored.
    */
   public void execGetConnectx3langs(CConnDataRequest aRequest) {
        execGetFileDosPar(aRequest);
        if (!aRequest.hasDom()) {
            getLocalConnectx3Langs(aRequest);
        }
    }

    /**
     * Same fallback pattern as execGetConnectx3langs, through the SolLib path and
     * connectx3libs.xml.
     */
    public void execGetConnectx3libs(CConnDataRequest aRequest) {
        execGetFileSolLib(aRequest);
        if (!aRequest.hasDom()) {
            getLocalConnectx3Libs(aRequest);
        }
    }

    /**
     * Shares the SolLib path with execGetConnectx3libs and differs only in its fallback file,
     * connectx3libslangs.xml.
     */
    public void execGetConnectx3libslangs(CConnDataRequest aRequest) {
        execGetFileSolLib(aRequest);
        if (!aRequest.hasDom()) {
            getLocalConnectx3LibsLangs(aRequest);
        }
    }

    /**
     * Resolves the application, checks its family, swaps an archive folder in, and only when
     * stampOneFile succeeds fetches DOM and XML from pDomMgrDosPar. Any exception, including an
     * unknown application, is traced, logged and stored on the request instead of being thrown, so
     * callers test hasDom and hasException.
     */
    protected void execGetFileDosPar(CConnDataRequest aRequest) {
        if (pTracer.isTraceCallsOn())
            traceGetFile(LIB_METHOD_EGFDP, aRequest.getConnFile());  
        try {
            String wAdapiAppliId = aRequest.getApplicationId();
            CAdapiApplication wAdapiApplication = findAdapiApplication(wAdapiAppliId);
            // When the family check fails the method ends with no DOM set, which makes
            // execGetConnectx3langs read the local file.
            if (validSolution150(wAdapiApplication,aRequest,LOG_TITLE_GET_DOSPAR)) {
                adjustArchiveFolder(aRequest,wAdapiApplication);
                // A false result skips the DOM lookup and likewise leaves the request to the local
                // fallback.
                if (pConnTimeStamper.stampOneFile(aRequest)) {
                    aRequest.addInfoServerStamp();
                    // Récupération du DOM
                    CConnFile wConnFile = aRequest.getConnFile();
                    if (pTracer.isTraceCallsOn())
                        traceGetFile(LIB_METHOD_EGFDP, wConnFile);  
                    CDescrDomReply wReply = pDomMgrDosPar.getDescrInst(wConnFile.getFileId(),wConnFile.getStamp(),wConnFile.getApplicationId());
                    CDescrDom wDescrDom = wReply.getDescrDom();
                    aRequest.setDom(wDescrDom.getDom());
                    aRequest.setXml(wDescrDom.getXml());
                    aRequest.addInfoDescrDom(wDescrDom);
                    if (pTracer.isTraceCallsOn())
                        traceGetFile(LIB_METHOD_EGFDP, aRequest, wConnFile, wDescrDom);  
                }
            }
        } catch(Exception e) {
            pTracer.trace(this,LIB_METHOD_EGFDP,e);
            pLogger.logLine(this,LOG_TITLE_GET_DOSPAR,e);
            aRequest.setException(e);
        } 
    }

    /**
     * Same sequence as execGetFileDosPar, against pDomMgrSolLib and after moving the folder to the
     * solution's first one.
     */
    protected void execGetFileSolLib(CConnDataRequest aRequest) {
        if (pTracer.isTraceCallsOn())
            traceGetFile(LIB_METHOD_EGFSL, aRequest.getConnFile());  
        try {
            // Lib files belong to the solution, so the folder is first moved to the solution's
            // first folder (a solution's id alone names no application), then the application of
            // that folder is looked up.
            adjustFirstFolder(aRequest);
            CAdapiApplication wAdapiApplication = findAdapiApplication(aRequest.getApplicationId());
            if (validSolution150(wAdapiApplication,aRequest,LOG_TITLE_GET_SOLLIB)) {
               adjustArchiveFolder(aRequest,wAdapiApplication);
               if (pConnTimeStamper.stampOneFile(aRequest)) {
                   aRequest.addInfoServerStamp();
                   // Récupération du DOM dans le gestionnaire de DOM
                   CConnFile wConnFile = aRequest.getConnFile();
                   if (pTracer.isTraceCallsOn())
                       traceGetFile(LIB_METHOD_EGFSL, wConnFile);    
                   CDescrDomReply wReply = pDomMgrSolLib.getDescrInst(wConnFile.getFileId(),wConnFile.getStamp(),wConnFile.getApplicationId());
                   CDescrDom wDescrDom = wReply.getDescrDom();
                   aRequest.setDom(wDescrDom.getDom());
                   aRequest.setXml(wDescrDom.getXml());
                   aRequest.addInfoDescrDom(wDescrDom);
                   if (pTracer.isTraceCallsOn())
                       traceGetFile(LIB_METHOD_EGFSL, aRequest, wConnFile, wDescrDom);  
               }
            }
        } catch(Exception e) {
            pTracer.trace(this,LIB_METHOD_EGFSL,e);
            pLogger.logLine(this,LOG_TITLE_GET_SOLLIB,e);
            aRequest.setException(e);
        } 
    }

    /**
     * Throws CConnException with code CANT_FIND_ADAPIAPP and a localized message when the world
     * returns no application for this id; with debug tracing on, the asked and returned ids are
     * then compared.
     */
    private CAdapiApplication findAdapiApplication(String aAdapiAppliId) 
    throws CConnException {
        CAdapiApplication wAdapiApplication = pX3World.findAdapiAppById(aAdapiAppliId,false);
        if (wAdapiApplication == null) {
            String wMess = pWebAppResources.getMessage("cant.find.AdapiApp", new Object[] {aAdapiAppliId});
            throw new CConnException(CConnException.CANT_FIND_ADAPIAPP, wMess);
        }
        if (pTracer.isTraceDebugOn())
            traceFindAdapiApp(aAdapiAppliId, wAdapiApplication);
        return wAdapiApplication;
    }

    /**
     * Lists applications of the MAIN runtime at family 150, in the form CX3World gives them with
     * their addresses.
     */
    public List<String> getAdapiAppListWithAddresses() {
        return getX3World().getAdapiAppListWithAddresses(CX3RuntimeKind.MAIN,CX3Version.FAMILY150);
    }
    
    CConnDomMgr getDomMgrDosPar() {
        return pDomMgrDosPar;
    }

    CConnDomMgr getDomMgrSolLib() {
        return pDomMgrSolLib;
    }

    /**
     * Takes the first application of the solution; adjustFirstFolder uses its folder id as the
     * folder of each lib request.
     */
    private CAdapiApplication getFirstApplication(String aSolutionId) {
        CX3Solution aX3Solution = pX3World.findX3SolutionsById(aSolutionId);
        CAdapiApplication wApplication=aX3Solution.getFirstAdapiAppli();
        traceGetFirstApplicationId(aSolutionId,wApplication.getId());
        return wApplication;
    }

    /**
     * Builds a request and routes it on its kind; an unrecognized kind throws CConnException
     * BAD_PARAM before any lookup. Errors stored on the request during the exec paths are rethrown
     * at the end, after any local fallback has run.
     */
    public CConnDataRequest getLanguagedFile(String aAdapiApplicationId
                                            ,String aKindOfFile
                                            ,String aWithInfos) throws Exception {
        CConnDataRequest wRequest = new CConnDataRequest(this
                                                        ,aAdapiApplicationId
                                                        ,aKindOfFile
                                                        ,aWithInfos);
        if (wRequest.isX3LangsRequest())
            execGetConnectx3langs(wRequest);
        else if (wRequest.isX3LibsRequest())
            execGetConnectx3libs(wRequest);
        else if (wRequest.isX3LibsLangsRequest())
            execGetConnectx3libslangs(wRequest);
        else {
            String wMess= pWebAppResources.getMessage("unknown.file.kind", new Object[] {aKindOfFile});
            throw new CConnException(CConnException.BAD_PARAM, wMess);
        }
        if (wRequest.hasException())
            throw wRequest.getException();
        return wRequest;
    }
    
    /**
     * Returns the request's reply text rather than the DOM; errors propagate from
     * getLanguagedFile.
     */
    public String getLanguagedFileContent(String aAdapiApplicationId, String aKindOfFile, String aWithInfos)
    throws Exception {
        return getLanguagedFile(aAdapiApplicationId, aKindOfFile, aWithInfos).getReplyText();
    }
    
    /**
     * Typed variant: the enum's getLib() label becomes the kind string, and the parsed Document is
     * returned.
     */
    public Document getLanguagedFileDom(String aAdapiApplicationId, EX3WebLangFileKind aKindOfFile, String aWithInfos)
    throws Exception {
         return getLanguagedFile(aAdapiApplicationId, aKindOfFile.getLib(), aWithInfos).getDom();
    }

    @Override
    public int getLengthOfDescr() {
        return super.getLengthOfDescr() + 64 ;
    }

    /**
     * The info is added before reading, so the request records the fallback even if the read
     * fails. The XML text is stored before parsing; if parsing throws, the text stays set, no DOM
     * is set here and the exception goes on the request.
     */
    private void getLocalConnectFile(CConnDataRequest aRequest, String aFileName) {
        if (pTracer.isTraceCallsOn()) traceGetLocalConnectFile(aRequest, aFileName);
        aRequest.addInfoGetLocal(aFileName);
        try {
            File wFile = new File(pFolderConnect,aFileName);
            String wXml = CFileFacilities.getFileDataString(wFile);
            aRequest.setLocalXml(wXml);
            aRequest.setDom(CDomFacilities.getDocument(wXml));
        } catch(Exception e) {
            pTracer.trace(this,LIB_METHOD_GLCFILE ,e);
            pLogger.logLine(this,LOG_TITLE_GET_LOCAL+'\u00a7'+aFileName,e);
            aRequest.setException(e);
        } 
    }

    /**
     * Thin wrappers binding each kind to its fallback file name in pFolderConnect.
     */
    private void getLocalConnectx3Langs(CConnDataRequest aRequest) {
        getLocalConnectFile(aRequest, CONNECTX3LANGS_FILENAME);
    }

    private void getLocalConnectx3Libs(CConnDataRequest aRequest) {
        getLocalConnectFile(aRequest, CONNECTX3LIBS_FILENAME);
    }
    
    private void getLocalConnectx3LibsLangs(CConnDataRequest aRequest) {
        getLocalConnectFile(aRequest, CONNECTX3LIBSLANGS_FILENAME);
    }

    /**
     * XML descriptions of each manager's state, taken straight from the manager.
     */
    String getMgrDosParXmlInfos() {
        return getDomMgrDosPar().getXml();
    }

    String getMgrSolLibXmlInfos() {
        return getDomMgrSolLib().getXml();
    }
    
    protected CCacheCli getNewCCacheCli(ITracer aTracer,String aLanguage,String aDataRoot,String aToolRoot) {
        return new CCacheCli(aTracer,aLanguage,aDataRoot,aToolRoot);
    }

    /**
     * Delegates to the stamper, which holds the pool.
     */
    CSadfsqPool getpSadfsqPool() {
        return pConnTimeStamper.getpSadfsqPool();
    }
    
    /**
     * The provider interface's fully qualified class name serves as the service id.
     */
    public String getServiceId() {
        return IX3WebServiceLangFileProvider.class.getName();
    }

    CX3World getX3World() {
        return pX3World;
    }

    /**
     * Checks the application's solution, not the application itself.
     */
    private boolean isSolution150Mini(CAdapiApplication aAdapiAppliId) {
        return isSolution150Mini(aAdapiAppliId.getX3Solution());          
    }

    /**
     * True when the solution's version family is FAMILY150 or higher. At trace level 9 the result
     * is traced, and for a failing solution its description is added so the rejected version can
     * be seen.
     */
    private boolean isSolution150Mini(CX3Solution aSolution) {
        boolean wResult = aSolution.isVersFamilyGE(CX3Version.FAMILY150);
        if (pTracer.traceLevelFilter(9)) { 
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ISSOL150);
            wTB.appendDescr(LIB_RIGHTLEVEL, wResult);
            if (!wResult) aSolution.addDescrInTB(wTB);
            pTracer.trace(this,9,wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wResult;
    }

    /**
     * Example: with three applications of which two are family 150 or higher and one of those ends
     * with valid XML, the result is 1; applications below 150 are skipped without a request.
     */
    protected int loadAllDosPar() {
        int wNbDosPar = 0;
        CAdapiApplication[]  wAdapiApplications = pConnTimeStamper.getAllApplications();
        int wMax =  wAdapiApplications.length;
        for (int wI=0;wI<wMax;wI++) {
            CAdapiApplication wAdapiApplication = wAdapiApplications[wI];
            if (isSolution150Mini(wAdapiApplication)) {
                traceLoadDosPar(wAdapiApplication);
                wNbDosPar += loadDosPar(wAdapiApplication.getId());
            }
        }
        return wNbDosPar;
    }

    /**
     * Up to two files per qualifying solution, libs and libslangs, are counted; with four
     * solutions of which three qualify and all files valid, the result is 6.
     */
    protected int loadAllSolLib() {
        int wNbSolLib = 0;
        CX3Solution [] wlSolutions = pConnTimeStamper.getAllSolutions(); 
        int wMax = wlSolutions.length;
        for (int wI=0;wI<wMax;wI++) {
            CX3Solution wX3Solution = wlSolutions[wI];
            if (isSolution150Mini(wX3Solution)) {
                // Built from the solution id alone; the SolLib path then moves the request to the
                // solution's first folder through adjustFirstFolder.
                String wApplicationId = CConnFile.buildDummyApplicationId(wX3Solution.getId());
                traceLoadSolLib(wX3Solution, wApplicationId);
                wNbSolLib += loadSolLib(wApplicationId);
            }
        }
        return wNbSolLib;
    }

    /**
     * Runs a langs request with local fallback and counts 1 when the request ends with valid XML,
     * 0 otherwise.
     */
    int loadDosPar(String aApplicationId) {
        CConnDataRequest wReq = CConnDataRequest.newRequestForLangs(this, aApplicationId);
        execGetConnectx3langs(wReq);
        return countValidXml(wReq.hasValidXml());
    }

    /**
     * Two independent requests: a failure stored on the first does not stop the second, and the
     * result is 0, 1 or 2.
     */
    int loadSolLib(String aApplicationId) {
        int wNbSolLib=0;
        CConnDataRequest wReqLibs = CConnDataRequest.newRequestForLibs(this, aApplicationId);
        execGetConnectx3libs(wReqLibs);
        wNbSolLib += countValidXml(wReqLibs.hasValidXml());
        CConnDataRequest wReqLibsLangs = CConnDataRequest.newRequestForLibsLangs(this, aApplicationId);
        execGetConnectx3libslangs(wReqLibsLangs);
        wNbSolLib += countValidXml(wReqLibsLangs.hasValidXml());
        return wNbSolLib;
    }

    /**
     * Overridable factory for the stamper, called from the constructor; it hands over this and the
     * already set pX3World along with the install language.
     */
    protected CConnSolClients newCConnSolClients(CCacheSvcConfig aCacheSvcConfig,CInstallParams aInstallParams,CWebAppResources pWebAppResources)
    throws Exception {
        return new CConnSolClients(this
                                  ,aCacheSvcConfig
                                  ,this.pX3World
                                  ,aInstallParams.getLanguage()
                                  ,pWebAppResources); 
    }

    /**
     * Level 1 trace of the asked and found ids; found is true only when the asked id is not null
     * and equals the returned application's id.
     */
    private void traceFindAdapiApp(String aAdapiAppliId, CAdapiApplication aAdapiApplication) {
        CTraceBuffer wSB = pTracer.popTraceBuffer();
        wSB.appendMethodName(LIB_METHOD_FAA);
        wSB.appendDescr(LIB_APPLIID,new String[]{aAdapiAppliId,aAdapiApplication.getId()});
        wSB.appendDescr(LIB_FOUND,(aAdapiAppliId != null)
                                 &&(aAdapiAppliId.equals(aAdapiApplication.getId()))
                       );
        pTracer.trace(this,1,wSB);
        pTracer.pushTraceBuffer(wSB);
    }

    /**
     * Gathers hasDom and the XML length, -1 when there is no XML, into its own buffer, turns it to
     * text and passes it to the three-argument overload, which pops a second buffer for the actual
     * trace.
     */
    private void traceGetFile(String aMethod,CConnDataRequest aRequest, CConnFile aConnFile, CDescrDom aDescrDom ) {
        String wXml = aDescrDom.getXml();
        int wSize = (wXml != null) ? wXml.length() : -1;
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendDescr(LIB_HAS_DOM, aRequest.hasDom() );
        wTB.appendDescr(LIB_XML_SIZE, wSize );
        traceGetFile(aMethod ,aConnFile ,wTB.toString());
        pTracer.pushTraceBuffer(wTB);
    }

    private void traceGetFile(String aMethod,CConnFile aConnFile) {
        traceGetFile(aMethod,aConnFile,(String)null);
    }    

    /**
     * Each trace helper pops a buffer, fills and traces it at level 1, then pushes the same buffer
     * back once done.
     */
    private void traceGetFile(String aMethod,CConnFile aConnFile, String aInfo) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(aMethod);
        if (aInfo != null) wTB.append(aInfo);
        aConnFile.addDescrInTB(wTB);
        pTracer.trace(this,1,wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Filters at level 1 itself, so getFirstApplication can call it without a check.
     */
    private void traceGetFirstApplicationId(String aSolutionId, String aApplicationId) {
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_GFAI);
            wTB.appendDescr(LIB_SOLID,new String[] {aSolutionId});
            wTB.appendDescr(LIB_APPID,new String[] {aApplicationId});
            pTracer.trace(this,1,wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    private void traceGetLocalConnectFile(CConnDataRequest aRequest, String aFileName) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_GLCF);
        wTB.appendDescr(LIB_FILENAME,new String[] {aFileName});
        aRequest.addDescrInTB(wTB);
        pTracer.trace(this,1,wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Filters at level 1 itself, like traceLoadSolLib, so the load loops call both without a
     * check.
     */
    private void traceLoadDosPar(CAdapiApplication aAdapiApplication) {
            if (pTracer.traceLevelFilter(1)) {
                CTraceBuffer wSB = pTracer.popTraceBuffer();
                wSB.appendMethodName(LIB_METHOD_LADP);
                wSB.append(aAdapiApplication.toStringDescrMini());
                pTracer.trace(this,1,wSB);
                pTracer.pushTraceBuffer(wSB);
            }
    }

    private void traceLoadSolLib(CX3Solution aX3Solution, String wApplicationId) {
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wSB = pTracer.popTraceBuffer();
            wSB.appendMethodName(LIB_METHOD_LASL);
            wSB.appendDescr(LIB_APPID, new String[] {wApplicationId});
            wSB.append(aX3Solution.toStringDescrMini());
            pTracer.trace(this,1,wSB);
            pTracer.pushTraceBuffer(wSB);
        }
    }

    /**
     * On failure marks the request as not family 150, logs the localized message under a title
     * naming solution and folder, and returns false, which stops the exec path before stamping.
     */
    private boolean validSolution150(CAdapiApplication aAdapiApplication, CConnDataRequest aRequest, String aTitle) {
        boolean wValid = isSolution150Mini(aAdapiApplication);
        if (!wValid) {
            aRequest.addInfoSolNot150();
            String wMess = pWebAppResources.getMessage("is.not.solution.150", new Object[] {aAdapiApplication.getId()});
            String wTitle = buildTitleLogGetFile(aTitle,aRequest.getConnFile());
            pLogger.logLine(this, wTitle, wMess);
        }
        return wValid;
    }

}
