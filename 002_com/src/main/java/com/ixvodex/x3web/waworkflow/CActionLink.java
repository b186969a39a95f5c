/*
 * Records the parameters of an HTTP request on disk under an action id, linking a workflow action
 * to a stored file. The constructor reads the action id, language and folder from request
 * parameters. It also copies every request parameter, a timestamp and client details into a map,
 * then traces itself. store() derives the folder DataRoot/WORKFLOW/<folder> and the file <id>.lka,
 * checks that each stays inside its parent, creates the folder and writes the map as key=value
 * lines unless the file already exists. The tracer comes from the CWkfTraceSvc servlet instance,
 * so that servlet must have been constructed before any link is built.
 */
package com.ixvodex.x3web.waworkflow;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <br><br><b>Description :</b><br>
 * Link between a file and an action.<br>
 * 
 * <br><br><b>Detail :</b><br>
 * <ul>
 * <li>Find action id in {@link #PARAM_ACTION} ;</li>
 * <li>Find installation folder in {@link #PARAM_APPLI} ;</li>
 * <li>Find language in {@link #PARAM_LANG} ;</li>
 * </ul>
 */
public class CActionLink implements IDescriber, ITraceDescriber {

  static final String DIR_WORKFLOW  = "WORKFLOW";
  static final String EXTEND        = ".lka";

  public static final String PARAM_ACTION  = "C";
  public static final String PARAM_AUTH    = "authType";
  public static final String PARAM_APPLI   = "D";
  public static final String PARAM_DATE    = "date";
  public static final String PARAM_KEY     = "K";
  public static final String PARAM_LANG    = "L";
  public static final String PARAM_RHOST   = "remoteHost";
  public static final String PARAM_RADDR   = "remoteAddr";
  public static final String PARAM_RUSER   = "remoteUser";

  static final String LABEL_ID = "Id";
  static final String LABEL_ADXFOLDER = "AdxFolder";
  static final String LABEL_LANG = "Lang";
  static final String LABEL_STORAGE_FILE = "StorageFile";
  static final String LABEL_ALREADYEXIST = "AlreadyExist";

  static final String LIB_METHOD_STORE = "store";
  
  /**
   * Read once from the install params in the constructor; every storage path below starts from it.
   */
  private String              pDataRootPath;

  private String              pId;
  private String              pLang;
  private String              pAdxFolder;
  /**
   * Holds the full content written by store(): all request parameters plus date, remote address,
   * host, user and auth type.
   */
  private Map<String, String> pParameters;

  /**
   * Set at construction from the static servlet instance; if no CWkfTraceSvc has been constructed
   * yet, getCacheTraceSvc returns null and building a link throws a NullPointerException.
   */
  private ITracer             pTracer = CWkfTraceSvc.getCacheTraceSvc().getTracer();

  /**
   * construct link : 
   * <ul> 
   *  <li> save Q id in {@link #pId} ;</li> 
   *  <li> save folder address in {@link #pAdxFolder} ;</li>
   *  <li> save all parameters in order to store action informations ;</li>
   * </ul>
   * @param request appli params.
   */
  public CActionLink(HttpServletRequest request) {
    super();
    pDataRootPath = CWebAppSvc.getInstallParams().getDataRoot();

    pId = request.getParameter(PARAM_ACTION);
    pLang = request.getParameter(PARAM_LANG);
    pAdxFolder = request.getParameter(PARAM_APPLI);

    pParameters = new HashMap<String, String>();
    addRequestParamsInMap(pParameters, request);
    
    // These puts come after the request parameters are copied, so they overwrite any request
    // parameter named date, remoteAddr, remoteHost, remoteUser or authType.
    pParameters.put(PARAM_DATE, CStringFacilities.getValueTimeStringAAAAMMJJ() + CStringFacilities.getValueTimeStringHHMMSS());
    pParameters.put(PARAM_RADDR, request.getRemoteAddr());
    pParameters.put(PARAM_RHOST, request.getRemoteHost());
    pParameters.put(PARAM_RUSER, request.getRemoteUser());
    pParameters.put(PARAM_AUTH, request.getAuthType());
    
    if (pTracer.traceLevelFilter(1)) {
      // The trace buffer is borrowed from the tracer and must be pushed back after use, as is also
      // done in store().
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      addDescrInTB(wTB);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  private void addRequestParamsInMap(Map<String, String> aMap, HttpServletRequest request) {
    Enumeration<?> wNames = request.getParameterNames();
    while (wNames.hasMoreElements()) {
      String wName = (String) wNames.nextElement();
      // Entries go into pParameters whatever map is passed in.
      pParameters.put(wName, request.getParameter(wName));
    }
  }

  /**
   * {@inheritDoc}
   */
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
    CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLang);
    CStringFacilities.addInStringDescr(aSB, LABEL_ADXFOLDER, pAdxFolder);
    return aSB;
  }

  /**
   * {@inheritDoc}
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr(LABEL_ID, pId);
    aTB.appendDescr(LABEL_LANG, pLang);
    aTB.appendDescr(LABEL_ADXFOLDER, pAdxFolder);
    return aTB;
  }

  private void addMapInBuffer(StringBuilder aSB, Map<String, String> aMap) {
    Iterator<Map.Entry<String, String>> wEntrys = aMap.entrySet().iterator();
    while (wEntrys.hasNext()) {
      Map.Entry<String, String> wEntry = wEntrys.next();
      // A newline is written only between entries, so the result has no trailing newline, for
      // example "K=1\nL=ENG". Entry order follows HashMap iteration and is not fixed, and a null
      // value is written as the text "null".
      if (aSB.length() > 0) {
        aSB.append('\n');
      }
      aSB.append(wEntry.getKey()).append('=').append(wEntry.getValue());
    }
  }

  private String buildStorageBuffer() {
    StringBuilder wSB = new StringBuilder(256);
    addMapInBuffer(wSB, pParameters);
    return wSB.toString();
  }

  /**
   * @return Q id.
   */
  String getId() {
    return pId;
  }

  /**
   * {@inheritDoc}
   */
  public int getLengthOfDescr() {
    // Used only as the starting capacity for toStringDescr: 16 plus the id length, so an id "Q12"
    // gives 19, and a null id gives 16.
    return 16 + (pId != null ? (pId.length()) : 0);
  }

  /**
   * @return Echange id (folderName_Qid).
   */
  public String getLogId() {
    // String concatenation turns a null folder or id into the text "null", for example "null_Q1".
    return pAdxFolder + '_' + pId;
  }

  File getStorageFile() {
    return new File(getStorageFilePath());
  }

  String getStorageFilePath() {
    // With data root "/data", folder "X" and id "Q1" on a '/' system this gives
    // "/data/WORKFLOW/X/Q1.lka"; a null id yields "null.lka".
    StringBuilder wSB = new StringBuilder(128);
    wSB.append(getStorageFolderPath());
    wSB.append(File.separatorChar);
    wSB.append(pId);
    wSB.append(EXTEND);
    return wSB.toString();
  }

  File getStorageFolder() {
    return new File(getStorageFolderPath());
  }

  private static boolean isInFolder(File aFolder, File aFile) {
    try {
      String wFolder = aFolder.getCanonicalPath();
      String wFile = aFile.getCanonicalPath();
      // The separator is added so that a sibling with a longer name does not match. For example
      // "/d/WORKFLOW/X2" does not start with "/d/WORKFLOW/X/". A path equal to the folder itself
      // also fails, because it lacks the trailing separator.
      String wPrefix = wFolder.endsWith(File.separator) ? wFolder : wFolder + File.separator;
      return wFile.startsWith(wPrefix);
    } catch (IOException e) {
      // If a path cannot be resolved, it is treated as outside the folder, so store() throws.
      return false;
    }
  }

  String getStorageFolderPath() {
    StringBuilder wSB = new StringBuilder(128);
    wSB.append(pDataRootPath);
    wSB.append(File.separatorChar);
    wSB.append(DIR_WORKFLOW);
    wSB.append(File.separatorChar);
    wSB.append(pAdxFolder);
    return wSB.toString();
  }

  /**
   * store link on disk.
   * @return true if link was newly created and thus stored, false if it already exists.
   * @throws CWebAppException if error storing link.
   */
  public boolean store() throws CWebAppException {
    // Both containment checks run before the folder is created, so a folder or id value that
    // resolves outside WORKFLOW (through ".." for instance) causes an exception and nothing is
    // created on disk.
    File wWorkflowFolder = new File(pDataRootPath + File.separatorChar + DIR_WORKFLOW);
    File wStorageFolder = getStorageFolder();
    if (!isInFolder(wWorkflowFolder, wStorageFolder)) {
      throw new CWebAppException(CWebAppException.CANT_ADD_FOLDER);
    }
    File wStorageFile = getStorageFile();
    if (!isInFolder(wStorageFolder, wStorageFile)) {
      throw new CWebAppException(CWebAppException.CANT_STORE_ACTION_LINK);
    }

    if (!CFileFacilities.addFolder(wStorageFolder)) {
      throw new CWebAppException(CWebAppException.CANT_ADD_FOLDER);
    }
    // The existence check decides the return value: an existing file is left untouched and store()
    // returns false.
    boolean wFileAlreadyExist = CFileFacilities.isFileExist(wStorageFile);

    if (pTracer.traceLevelFilter(1)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_STORE);
      wTB.appendDescr(LABEL_STORAGE_FILE, wStorageFile.toString());
      wTB.appendDescr(LABEL_ALREADYEXIST, wFileAlreadyExist);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    if (!wFileAlreadyExist) {
      try {
        // Any write failure is rethrown as CANT_STORE_ACTION_LINK carrying only the original
        // message, so the cause's stack is not kept.
        CFileFacilities.putFileData(wStorageFile, buildStorageBuffer(), "US-ASCII");
      } catch (Exception e) {
        throw new CWebAppException(CWebAppException.CANT_STORE_ACTION_LINK, e.getMessage());
      }
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
}
