package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CLogPageSelect extends CPage {
  /**lib de la page */
  private static String PAGE_TITLE = "Select a log file";
  /**
   * Labels are static and setText overwrites them from any constructor that has resources, so all
   * instances share the last loaded texts.
   */
  private static String LIB_BTN_DELETE = "Delete selected file(s)";

  private static String LIB_BTN_DELETEALL = "Delete all file(s)";
  private static String FLDSET_FILE_LIST = "Log file(s)";
  private static String LIB_COL_SELECT = "Select";
  private static String LIB_COL_NAME = "Log file name";
  private static String LIB_COL_SIZE = "Size";
  /**
   * Copied once at class load. Later changes to CLogPageViewOne's field are not seen; only setText
   * here replaces it.
   */
  private static String MESS_NO_FILE_SELETED = CLogPageViewOne.MESS_NO_FILE_SELETED;
  private static String MESS_NO_FILE_TODELETE = "No file to delete, there is only the current log file.";
  /**url prefix qd l'ecran est affiche dans l'appli host */
  private static final String URL_PREFIX = "javascript:selectLogFile('";
  private static final String URL_SUFFIX = "');";
  private static final String BTN_SELECT = "SELECT";
  private static final String BTN_DELETE = "DELETE";
  private static final String BTN_DELETEALL = "DELETEALL";
  private static final String PARAM_DELETE = "delete";
  static final String CSS_TSTABLEFILE = "TStableFile";

  private CLogSvc pLogSvc = null;
  /**directement utilisé pr le log, car le CLogSvc n'est pas un service de diag */
  private CTraceSvc pTraceSvc = null;

  public CLogPageSelect(final CLogSvc aLogSvc, final CTraceSvc aTraceSvc, final CMenu aMenu) {
    // setTitle is static because it runs inside the super call, before any field of this page is
    // assigned.
    super(aLogSvc, aMenu, setTitle(aLogSvc, PAGE_TITLE));
    // url et nom des tabs gérés par le menu
    pLogSvc = aLogSvc;
    pTraceSvc = aTraceSvc;
    if ( aLogSvc.hasResources() ) {
      setText(aLogSvc.getResources());
    }
    return;
  }

  private void deleteAllFiles(final CLogContext aContext) {
    try {
      ArrayList<File> wFiles = CFileFacilities.listFiles(pLogSvc.getFolderPath(), ".txt");
      // With fewer than two .txt files, only the file kept by this action would remain, so nothing
      // is deleted.
      if ( wFiles.size() < 2 ) {
        // il n'y a pas de fichier a effacer, on ne supprime pas le fichier de trace mais on le signale
        aContext.setError(MESS_NO_FILE_TODELETE);
      } else {
        // il y a des fichiers a effacer, on ne supprime pas le fichier de trace
        wFiles.remove(wFiles.size() - 1);
        deleteFiles(wFiles);
      }
    } catch (Exception e) {
      // Exceptions from listing end the action and their message becomes the page error.
      aContext.setError(e.getMessage());
    }
  }

  private void deleteFiles(final CLogContext aContext) {
    // on recup la liste des fichiers a effacer
    // utilisation directe, on ignore le decodeUrl car les fichiers ne pourront avoir que lettres chiffres ou prefix _log_ et .txt
    String[] wFileNames = aContext.getHttpServletRequest().getParameterValues(PARAM_DELETE);
    // When no checkbox is ticked the browser sends no "delete" parameter, so getParameterValues
    // returns null.
    if ( (wFileNames == null) || (wFileNames.length == 0) ) {
      // il n'y a pas de fichier a effacer
      aContext.setError(MESS_NO_FILE_SELETED);
    } else {
      // il y a des fichiers a effacer
      ArrayList<File> wFiles = new ArrayList<File>();
      int wMax = wFileNames.length;
      for (int wI = 0; wI < wMax; wI++) {
        // seul le nom du fichier est retenu, pour rester dans le dossier des logs
        String wFilePath = CFileFacilities.calcFilePath(pLogSvc.getFolderPath(), new File(wFileNames[wI]).getName());
        wFiles.add(new File(wFilePath));
      }
      deleteFiles(wFiles);
    }
  }

  /**supprimer la collection de fichiers
   */
  private void deleteFiles(final ArrayList<File> aFiles) {
    // Each file is tried on its own; a failure is traced and the loop goes on to the next file.
    Iterator<File> wFiles = aFiles.iterator();
    while (wFiles.hasNext()) {
      File wFile = wFiles.next();
      try {
        boolean wDeleted = CFileFacilities.delFile(wFile);
        StringBuilder wSB = new StringBuilder(64).append(".genDoc\t");
        CStringFacilities.addInStringDescr(wSB,"Deleted", wDeleted);
        CStringFacilities.addInStringDescr(wSB,"File", wFile.getName());
        CStringFacilities.addInStringDescr(wSB,"FilePath", wFile.getAbsolutePath());
        pTraceSvc.trace(this, 1, wSB);
      } catch (Exception e) {
        pTraceSvc.trace(this, ".genDoc", e);
      }
    }
  }

  @SuppressWarnings({ "unused", "hiding" })
  protected CServletResponse genDoc(final CLogContext aContext) throws CServletException {
    // on s'initialise sur cet onglet (CLogContext.PAGE_LOG_SELECT)
    aContext.setCurrent(CLogContext.PAGE_LOG_SELECT);
    // on regarde si l'action est valide
    if ( aContext.isAction(BTN_SELECT) ) {
      // on veut afficher le fichier
      aContext.setChoice(CLogContext.PAGE_LOG_VIEWONE);
    } else {
      if ( aContext.isAction(BTN_DELETEALL) ) {
        // on veut tout effacer
        deleteAllFiles(aContext);
        // Cleared because the selected file may have just been deleted.
        aContext.setSelectedFile(null);
      } else {
        if ( aContext.isAction(BTN_DELETE) ) {
          // on veut effacer une selection de fichiers
          deleteFiles(aContext);
          aContext.setSelectedFile(null);
        }
      }
    }
    if ( aContext.mustRedirect() ) {
      // on a une action, le contexte ne contient pas l'info de la page a afficher
      // on redirect sur la page voulue, le controller va generer l'ecran correspondant
      return redirect(aContext);
    }
    aContext.setCurrent(CLogContext.PAGE_LOG_SELECT);

    // ne tagguer que ce qui est nécessaire a l'affichage de la zonemere, genTabs pr les differents ongets a montrer
    // la zone msg de page se contruit toute seule ainsi que la zone de gestion des tabs
    // la gestion des tabs est assurée par le menu de gestion qui a son tag
    StringBuilder wHeader = new StringBuilder();
    wHeader.append(CHtmlDoc.genLinkJs("oJsLog", "../LogSvc.js"));
    wHeader.append(CHtmlDoc.genLinkStyle("oStyleLog", "../LogSvc.css"));

    StringBuilder wBody = new StringBuilder(1024);
    // title
    wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
    // gestion des tabs
    wBody.append(genMenu(CLogContext.PAGE_LOG_SELECT));
    // msg de page
    if ( aContext.hasUserMessage() ) {
      if ( aContext.hasError() ) {
        wBody.append(genError(aContext.getError()));
      }
      if ( aContext.hasMessage() ) {
        wBody.append(genMessage(aContext.getMessage()));
      }
    }
    // bouton effacer <selection> <all>
    wBody.append(genButtons());
    StringBuilder wForm = new StringBuilder();
    // on copie les variables cachées
    wForm.append(aContext.toHtml());
    wForm.append(genFileList());
    wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));
    // on fait le doc et on le sort
    return new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
  }

  /**boutons delete et deleteall
   */
  private String genButtons() {
    StringBuilder wBtns = new StringBuilder();
    // bouton delete
    StringBuilder wAttributs = new StringBuilder();
    // The delete and deleteall buttons share this one attribute string.
    CHtmlDoc.addAttribut(wAttributs, CHtmlDoc.genAttribut("onclick", "send(this)"));
    wBtns.append(CHtmlDoc.genInputButton(null, BTN_DELETE, LIB_BTN_DELETE, wAttributs.toString()));
    wBtns.append("&nbsp;");
    // bouton deleteall
    wBtns.append(CHtmlDoc.genInputButton(null, BTN_DELETEALL, LIB_BTN_DELETEALL, wAttributs.toString()));
    return (CHtmlDoc.genFiedlset("", wBtns.toString()));
  }

  /**liste des fichiers
   */
  private String genFileList() {
    StringBuilder wLines = new StringBuilder();
    String wFileList;
    try {
      ArrayList<File> wFiles = CFileFacilities.listFiles(pLogSvc.getFolderPath(), ".txt");
      // attributs des cellules contenant un numerique
      String wAttributRight = CHtmlDoc.genAttribut("style", "text-align:right;");
      // attributs des cellules contenant des chaines de taille fixe
      String wAttributCenter = CHtmlDoc.genAttribut("style", "text-align:center;");
      StringBuilder wCells = new StringBuilder();
      // header de list
      wCells.append(CHtmlDoc.genTCell("TScellHeader", LIB_COL_SELECT));
      wCells.append(CHtmlDoc.genTCell("TScellHeader", LIB_COL_NAME));
      wCells.append(CHtmlDoc.genTCell("TScellHeader", LIB_COL_SIZE));
      wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

      int wMax = wFiles.size();
      // Because of this reversed order, the entry deleteAllFiles keeps, the last one listed, is
      // displayed first.
      for (int wI = wMax - 1; wI > -1; wI--) {
        // pour etre plus representatif de l'ordre de creation on prend a l'envers
        File wFile = wFiles.get(wI);
        StringBuilder wUrl = new StringBuilder(64);
        wUrl.append(URL_PREFIX);
        wUrl.append(wFile.getName());
        wUrl.append(URL_SUFFIX);
        wCells = new StringBuilder();
        // The checkbox value is the bare file name, which deleteFiles reads back from the "delete"
        // parameter.
        wCells.append(CHtmlDoc.genTCell("TScellInputLock", CHtmlDoc.genInputCheckBox(PARAM_DELETE, wFile.getName()), wAttributCenter));
        // The link calls the page script selectLogFile with the file name as a quoted string
        // argument.
        wCells.append(CHtmlDoc.genTCell("TScellInputLock", CHtmlDoc.genAnchor(wUrl.toString(), wFile.getName()), wAttributCenter));
        wCells.append(CHtmlDoc.genTCell("TScellInputLock", CStringFacilities.formatNumString(wFile.length()), wAttributRight));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
      }
      wFileList = CHtmlDoc.genCenter(CHtmlDoc.genTable(wLines.toString(), CHtmlDoc.genAttributClass(CSS_TSTABLEFILE)));
    } catch (Exception e) {
      // On a listing failure the exception text replaces the table, and the page still renders.
      wFileList = CHtmlDoc.genParagraph(CException.eInString(e));
    }
    return (CHtmlDoc.genFiedlset(FLDSET_FILE_LIST, wFileList));
  }

  /**
   * Called from each constructor whose service has resources; it overwrites the shared static
   * texts for all instances.
   */
  private static void setText(CResources aResources) {
    LIB_BTN_DELETE = aResources.getLabel("log.select.btn.delete");
    LIB_BTN_DELETEALL = aResources.getLabel("log.select.btn.deleteall");
    FLDSET_FILE_LIST = aResources.getLabel("log.select.legend");
    LIB_COL_SELECT = aResources.getLabel("log.select.selected");
    LIB_COL_NAME = aResources.getLabel("log.select.name");
    LIB_COL_SIZE = aResources.getLabel("log.select.size");

    // The two messages come from getMessage, while the labels above come from getLabel.
    MESS_NO_FILE_SELETED = aResources.getMessage("log.browse.select");
    MESS_NO_FILE_TODELETE = aResources.getMessage("log.select.delete");
  }

  private static String setTitle(CLogSvc aLogSvc, String aTitle) {
    if (aLogSvc.hasResources()) {
      aTitle = aLogSvc.getResources().getTitle("log.select");
    }
    return aTitle;
  }
}
