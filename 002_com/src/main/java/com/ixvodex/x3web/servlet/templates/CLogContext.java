/*
 * Request context for the log pages that adds a selected file name to the base CContext. The name
 * is read from the selectedfile request parameter and written back as a hidden input by toHtml, so
 * it survives the next form post. It is also added to the trace description. The page ids are the
 * tab keys used by CLogMenu.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CHtmlDoc;

import javax.servlet.http.HttpServletRequest;

public class CLogContext extends CContext {
  public static final int PAGE_LOG_VIEW    = 21;
  public static final int PAGE_LOG_SELECT  = 22;
  public static final int PAGE_LOG_VIEWONE = 23;
  static final String PARAM_SELECTED_FILE = "selectedfile";
  private String pSelectedFile = null;

  public CLogContext(final boolean aBatch, final int aCurrent, final int aChoice, final String aAction) {
    super(aBatch, aCurrent, aChoice, aAction);
  }

  public CLogContext(final HttpServletRequest aRequest) {
    super(aRequest);
    pSelectedFile = aRequest.getParameter(PARAM_SELECTED_FILE);
    // on retire le chemin du dossier temporaire du nom du fichier selectionné
    try {
      // replace removes every occurrence of the temporary dir path; for example "/t/_log_1.txt"
      // with dir "/t" becomes "/_log_1.txt". If install params fail to load, the trace is printed
      // and the name is kept as sent.
      CInstallParams wInstallParams = CInstallParams.getInstallParams(System.getProperty("ixvodex.x3web.install.progroot"));
      if ( pSelectedFile != null ) {
        pSelectedFile = pSelectedFile.replace(wInstallParams.getDataTemporaryDir().getAbsolutePath(), "");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  String getSelectedFile() {
    return pSelectedFile;
  }

  boolean hasSelectedFile() {
    return pSelectedFile != null;
  }

  void setSelectedFile(final String aSelectedFile) {
    pSelectedFile = aSelectedFile;
  }

  /**il faut préserver le nom du fichier consulté
   */
  @Override
  public String toHtml() {
    StringBuilder wSB = new StringBuilder();
    // Base hidden fields come first, and the selected file is appended after them.
    wSB.append(super.toHtml());
    wSB.append(CHtmlDoc.genInputHidden(PARAM_SELECTED_FILE, getSelectedFile()));
    return wSB.toString();
  }

  /**pour la trace
   */
  @Override
  public String toStringDescr() {
    StringBuilder wSB = new StringBuilder();
    wSB.append(super.toStringDescr());
    if ( hasSelectedFile() ) {
      CStringFacilities.addInStringDescr(wSB,PARAM_SELECTED_FILE,getSelectedFile());
    }
    return wSB.toString();
  }
}
