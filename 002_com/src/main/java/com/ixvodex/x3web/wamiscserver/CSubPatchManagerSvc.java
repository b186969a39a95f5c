/*
 * Servlet that manages the client sub-patches from the misc server. On init it finds the history
 * delivery directory under its own web-app root and derives the client path by switching that root
 * from the misc-server app to the web-server app. It then makes sure the data-patch and patch-log
 * directories exist, reads the client version and builds the sub-patch list. If the list is empty,
 * it creates an initial sub-patch, saves it as a zip and adds it. The paths and the instance are
 * exposed through static getters. A working flag and text let other code mark a run in progress.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.bus.EWebAppId;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CServletSvc;
import com.zenvonor.x3.patcher.CPatcherUtil;
import com.zenvonor.x3.patcher.CSubPatch;
import com.zenvonor.x3.patcher.CSubPatchList;
import com.zenvonor.x3.patcher.CSubPatchMan;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service de gestion des sous-patches du Misc Server.<p/>
 * Ce service est issu de CServletSvc.<br/>
 */

public class CSubPatchManagerSvc extends CServletSvc {
  private static final long serialVersionUID = -733447872821895953L;

  /**
   * Changed only through setWorking and setWorkingText. The text stays null until one of them is
   * called.
   */
  private       boolean pWorking = false;
  private       String pWorkingText;

  public static final String SVC_VERSION = "X3WebJuliet"; //Nommage du projet
  public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
  public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

  static final String SVC_TITLE = "WA_MISC_SUBPATCHES";
  /**
   * Both paths are set during init and stay null if init fails before reaching them.
   */
  private static String pPathClient;
  private static String pPathHistory;

  private static CSubPatchManagerSvc sSubPatchManager; //ptr sur le service créé

  public static CSubPatchManagerSvc getCSubPatchManager() {
    return sSubPatchManager;
  }


  public CSubPatchManagerSvc() {
    super(SVC_TITLE);
    // Overwritten on each construction, so the getter returns the latest instance.
    sSubPatchManager = this;
  }

  @Override
  public void destroy() {
    super.destroy();
    log(CServletFacilities.buildLigneEnd(getTitle())); //on met en forme
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    CServletResponse wDocument = new CServletResponse(getTitle(), genPageInfosContent());
    wDocument.send(response);
  }

  /**
   * Null until init reaches the list creation. Also stays null if an earlier step in init throws.
   */
  private CSubPatchList pSubPatchList = null;
  /**
   * Getter de la liste des patches.<br/>
   * La liste est définie au démarrage ou via refreshPatchList().<br/>
   *
   * @see CSubPatchList
   */
  public CSubPatchList getSubPatchList(){
    return pSubPatchList;
  }

  /**
   * Rebuilds the list from the data-patch directory, the client path and a freshly read version.
   * It depends on pPathClient having been set by init.
   */
  public void refreshPatchList() throws Exception{
    final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
    pSubPatchList = new CSubPatchList(wInstallParams.getDataPatchesDir(), new CXFileDir(pPathClient), readClientVersion());
  }

  public static String getPathClient(){
    return pPathClient;
  }

  public static String getPathHistory(){
    return pPathHistory;
  }

  /**
   * Reads the version again on each call, through a new CSubPatchMan on the client directory.
   */
  private String readClientVersion() throws Exception {
    final CXFileDir wDir = new CXFileDir(pPathClient);
    final CSubPatchMan wMan = new CSubPatchMan(wDir);
    return wMan.getVersion();
  }

  public String getClientVersion(){
    try {
      return readClientVersion();
    } catch (Exception e) {
      // On failure the exception's message is returned in place of a version, so a caller gets a
      // string either way.
      return e.getLocalizedMessage();
    }
  }

  /**
   * Initialisation du service.<br/>
   * Les répertoires des patches et de leurs logs sont créés s'ils n'existent pas.<br/>
   * Ajout d'un SUB patch initial si la liste est vide ; le nom de l'historique est construit à partir du nom d'install, du patch et du sous-patch.
   */
  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    log(CServletFacilities.buildLigneBegin(getTitle()));
    try {
      final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

      // Root of this web app on disk. The history directory is taken beneath it.
      String wPath = config.getServletContext().getRealPath("/");
      final CXFileDir wHiso = new CXFileDir(wPath,CPatcherUtil.HISTORY_DELIVERY_DIR);
      pPathHistory = wHiso.getAbsolutePath();

      // The client is the matching web-server app, found by switching the misc-server part of the
      // path.
      wPath = EWebAppId.switchPath(wPath, EWebAppId.MISCSERVER, EWebAppId.WEBSERVER);

      pPathClient = wPath;
      log(CStringFacilities.toStringDescr("PathClient", pPathClient));

      CXFileDir wPatchDir = wInstallParams.getDataPatchesDir();
      if(!wPatchDir.isDirectory()) {
        wPatchDir.createHierarchy();
      }
      wPatchDir = wInstallParams.getDataPatchesLogDir();
      if(!wPatchDir.isDirectory()) {
        wPatchDir.createHierarchy();
      }

      // The version is read once and used both for the list and for naming the initial sub-patch.
      final String wVersion = readClientVersion();
      pSubPatchList = new CSubPatchList(wInstallParams.getDataPatchesDir(), new CXFileDir(pPathClient),wVersion);

      if(pSubPatchList.isEmpty()){
        // A version such as "7.12" gives patch number "12". Any other number of dot-separated
        // parts, e.g. "7" or "7.1.2", keeps "00".
        final String[] wResult = wVersion.split("\\.");
        String wPatchNum="00";
        if(wResult.length==2) {
          wPatchNum = wResult[1];
        }

        // The name is installversname + "_0" + installpatch + patch number. For example "V7", "3"
        // and "12" give "V7_0312".
        final String wName = wInstallParams.getProperty("all.control.installversname").concat("_0").concat(
          wInstallParams.getProperty("all.control.installpatch")).concat(wPatchNum);
        final CXFileDir wPathClient = new CXFileDir(pPathClient);
        CXFileDir wPathHistory = new CXFileDir(pPathHistory,wName);
        // If history/<name> already exists, the initial sub-patch uses history/SUBPATCHES/<name>
        // instead. Otherwise history/<name> is used even when it does not exist.
        if(wPathHistory.isDirectory()){//historique pris alors sous SUBPATCHES
          final CXFileDir wPathPatch = new CXFileDir(pPathHistory,"SUBPATCHES");
          final CXFileDir wCurrentHistory = new CXFileDir(wPathPatch.getAbsolutePath(),wName);
          wPathHistory = new CXFileDir(wCurrentHistory.getAbsolutePath());
        }

        final CSubPatch wPatchInitial = new CSubPatch(wPathClient, wPathHistory, wVersion);
        // The zip is written to the data-patch directory before the sub-patch is added to the
        // in-memory list.
        wPatchInitial.saveAsZip(wInstallParams.getDataPatchesDir());
        pSubPatchList.add(wPatchInitial);
      }
    }
    catch (Exception e) {
      // Any failure is only logged, which can leave the paths or the list unset.
      log(CException.eInString(e));
    }


    // Reached after a caught exception too, since the catch does not rethrow.
    log(CServletFacilities.buildLigneEnd(getTitle())); //on met en forme
  }

  public void setWorking(boolean aWorking) {
    // Passing false also resets the text to "", so after work ends getWorkingText returns ""
    // rather than the last message.
    if(aWorking!=true) {
      setWorkingText("");
    }
    pWorking = aWorking;
  }

  public boolean isWorking(){
    return pWorking;
  }

  public void setWorkingText(String aText){
    pWorkingText=aText;
  }

  public String getWorkingText(){
    return pWorkingText;
  }
}
