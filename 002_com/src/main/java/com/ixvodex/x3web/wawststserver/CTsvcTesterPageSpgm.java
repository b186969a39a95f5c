/*
 * Renders and drives the tester page that runs a server subprogram or fetches its description.
 * genDoc is the entry point. When the request carries an action, it checks the shared tester
 * context, reads the identifier and input through majContext, and falls back to a sample data file
 * when no input was typed. It then calls the server, stores the result in the page context, and
 * either redirects or builds the page. The display methods read that same page context back to
 * fill the identifier, control, result and input fieldsets.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.wawststserver.main.CTsvcResult;
import com.ixvodex.x3web.wawststserver.main.ETsvcDataFormat;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

public class CTsvcTesterPageSpgm extends CTsvcTesterPage {
  /**
   * Name of the submit button that runs the subprogram; genDoc and majContext compare the request
   * action with it, and every other action is handled as a description request.
   */
  static final String INPUT_BTN_RUNSPGM = "runspgm";

  static final String KEY_LIB_BTN_RUNSPGM = "tester.spgm.btn.runspgm";

  static final String KEY_LIB_DURATION = "duration";

  static final String KEY_MESSAGE_SPGM_EXECUTED = "tester.spgm.executed";

  static final String KEY_TITLE_PAGE = "tester.spgm";

  /**
   * Name of the select list of subprogram ids that have sample files; a change is passed to
   * client-side script through the onchange attribute built in displayFieldQlfSpgmIds.
   */
  static final String INPUT_SELECT_QLFSPGMIDS = "qlfspgmids";

  private static final String TAG_TSTQLFDATA = "TSTQLFDATA";

  private static final String MESS_NO_TSTQLFDATA = "Unable to find the node [%s] in the file [%s].";

  private static final String MESS_NO_DATA_IN_TSTQLFDATA = "The node [%s] in the file [%s] has no child element.";

  /* --------------------------------------------------------------------------------------------- */
  public CTsvcTesterPageSpgm(CTsvcTesterSvc aTsvcTesterSvc, CMenu aMenu) {
    super(aTsvcTesterSvc, aMenu, aTsvcTesterSvc.getResources().getTitle(KEY_TITLE_PAGE));
  }

  /* --------------------------------------------------------------------------------------------- */
  private String displayBtnsSpgm(CTsvcTesterContext aContext) {
    // Labels and names are parallel arrays: position 0 is the run button, position 1 the
    // description button, and the name of the button pressed is the action genDoc receives.
    String[] wLibs = new String[] { pResources.getLabel(KEY_LIB_BTN_RUNSPGM),
        pResources.getLabel("tester.allpages.btn.description") };
    String[] wNames = new String[] { INPUT_BTN_RUNSPGM, "description" };
    return displayLineBtns(wLibs, wNames);
  }

  /* --------------------------------------------------------------------------------------------- */
  private String displayFieldIdent(CTsvcTesterContext aContext) {
    String wLib = pResources.getLabel("tester.allpages.field.id");
    // Pre-fills the field with the id kept in the page context, so the last identifier submitted
    // is shown again; the field name must stay "ident" because majContext reads that parameter.
    String wVal = aContext.getPageSpgmCtx().getId();
    return displayLineField(wLib, "ident", wVal);
  }

  /* --------------------------------------------------------------------------------------------- */
  private String displayPage(CTsvcTesterContext aContext) {
    StringBuilder wSB = new StringBuilder();
    if (aContext.hasMessage())
      wSB.append(genMessage(aContext.getMessage()));
    wSB.append(displayFieldsetIdent(aContext));
    wSB.append(displayFieldsetControl(aContext));

    CTsvcTesterPageSpgmCtx wPageSpgmCtx = aContext.getPageSpgmCtx();
    wSB.append(displayFieldsetResult(wPageSpgmCtx.getTsvcResult()));
    wSB.append(displayFieldsetInput(aContext, wPageSpgmCtx));
    wSB.append(displayFieldsetContext(aContext));

    return wSB.toString();
  }

  /* --------------------------------------------------------------------------------------------- */
  String displayTableControl(CTsvcTesterContext aContext) {
    StringBuilder wSB = new StringBuilder();
    wSB.append(displayBtnsSpgm(aContext));

    return CHtmlDoc.genTable(wSB.toString());
  }

  /* --------------------------------------------------------------------------------------------- */
  String displayTableIdent(CTsvcTesterContext aContext) {
    StringBuilder wSB = new StringBuilder();
    wSB.append(displayFieldQlfSpgmIds(aContext));
    wSB.append(displayFieldIdent(aContext));

    return CHtmlDoc.genTable(wSB.toString());
  }

  /* --------------------------------------------------------------------------------------------- */
  public CServletResponse genDoc(CTsvcTesterContext aContext) throws CServletException {
    boolean isOk = true;
    aContext.setCurrent(CTsvcTesterContext.PAGE_TESTER_SPGM);

    // Vous avez cliqué sur un des boutons de commande.
    if (aContext.hasAction()) {
      CTsvcTesterPageSpgmCtx wPageSpgmCtx = aContext.getPageSpgmCtx();

      // An invalid context stops everything below: no result is cleared, no parameter is read and
      // no server call is made.
      if (!aContext.isOk()) {
        aContext.setError(pResources.getMessage("tester.allpages.context.not.valid"));
        isOk = false;
      }
      // Si vous appellez plusieurs fois la page sans donnée, vous conservez votre ResultContext !
      if (isOk)
        aContext.getPageSpgmCtx().setTsvcResult(null);

      // Runs after the old result was dropped, so if majContext fails no result is stored at all
      // rather than output from an earlier call.
      if (isOk)
        isOk = majContext(aContext, wPageSpgmCtx);

      if (isOk) {
        String wSpgmId = wPageSpgmCtx.getId();
        CTsvcResult wTsvcResult;
        // Only the run button sends the input XML; any other action, including the description
        // button, asks the server for the description and needs only the id.
        if (INPUT_BTN_RUNSPGM.equals(aContext.getAction())) {
          String wInputXml = wPageSpgmCtx.getInputXml();
          wTsvcResult = pTsvcTesterSvc.getTsvcServer().callSpgm(aContext.getTsvcHeaderCtx(),
              wSpgmId, wInputXml);
        }
        else {
          wTsvcResult = pTsvcTesterSvc.getTsvcServer().getSpgmDescription(
              aContext.getTsvcHeaderCtx(), wSpgmId);
        }
        // The result is stored even when it reports failure, so the result fieldset can show it
        // next to the error message.
        wPageSpgmCtx.setTsvcResult(wTsvcResult);

        isOk = wTsvcResult.isOK();
        if (!isOk)
          aContext.setError(wTsvcResult.getAllMessagesBlokInStr());
      }
      if (isOk)
        aContext.setMessage(pResources.getMessage(KEY_MESSAGE_SPGM_EXECUTED));
    }// if (aContext.hasAction())
    if (aContext.mustRedirect())
      return pTsvcTesterSvc.redirect(aContext);

    // The page is built as a POST form, so its buttons and fields come back as parameters to this
    // same method.
    return super.genDoc(aContext, CTsvcTesterContext.PAGE_TESTER_SPGM, "POST",
        displayPage(aContext));
  }

  /* --------------------------------------------------------------------------------------------- */
  private String loadSampleData(CTsvcTesterContext aContext, String aSpgmId) {
    // Returns null only when no sample file exists; a read or parse failure returns the exception
    // text instead, so the caller gets non-null data and the failure shows only through the
    // message.
    String wSampleData = null;
    ETsvcDataFormat wDataFormat = aContext.getDataFormat();
    // The format suffix is added to the id before the lookup: for id X and suffix S the file
    // searched for is XS, and the missing-file message quotes XS too.
    if (wDataFormat.hasSuffix())
      aSpgmId = aSpgmId + wDataFormat.getSuffix();
    CXFileUtf8 wQlfFile = CWebAppSvc.getWebAppSvc().getExistingQlfFile(aSpgmId,
        wDataFormat.getExtension());
    if (wQlfFile != null) {
      try {
        // XML files are reduced to the content of their TSTQLFDATA node; any other format is
        // returned verbatim.
        if (wDataFormat.isXmlFormat())
          wSampleData = loadSampleXml(wQlfFile);
        else
          wSampleData = wQlfFile.readAll();
      }
      catch (Exception e) {
        wSampleData = CException.eInString(e, '\n');
        aContext.setMessage(e.getLocalizedMessage());
      }
    }
    else {
      aContext.setMessage(pResources.getMessage("tester.allpages.nosampledata", new Object[] { aSpgmId }));
    }
    return wSampleData;
  }

  /* --------------------------------------------------------------------------------------------- */
  private List<String> loadSampleQlfSpgmIds(CTsvcTesterContext aContext) throws Exception {
    List<String> wList = CWebAppSvc.getWebAppSvc().getExistingQlfSpgmIds(
        aContext.getDataFormat().getSuffix());
    // A "-" entry is put first so the list always offers a choice that matches no sample file;
    // this needs the returned list to accept insertion.
    wList.add(0, "-");
    return wList;
  }

  /* --------------------------------------------------------------------------------------------- */
  private String displayFieldQlfSpgmIds(CTsvcTesterContext aContext) {
    List<String> wLibs = null;
    try {
      wLibs = loadSampleQlfSpgmIds(aContext);
    }
    catch (Exception e) {
      return CException.eInString(e);
    }
    if (wLibs == null)
      return "no QlfSpgmIds available";
    // Les choix possibles et les noms retournés sont les mêmes !
    String wVal = String.valueOf(aContext.getPageSpgmCtx().getId());
    // Labels and values are the same array, so the selected index is found by looking the current
    // id up among the labels.
    int wSelectedIdx = findValueIdx(wLibs, wVal);
    String wLib = pResources.getLabel("tester.spgm.field.qlfsgmids");
    String wLib2 = pResources.getLabel("tester.spgm.label.qlfsgmids");
    String wAttributs = "onchange=\"setWsSpgmPublicName(this.value)\"";
    String[] wLibsArray = wLibs.toArray(new String[0]);
    return displayLineSelect(wLib, INPUT_SELECT_QLFSPGMIDS, wLibsArray, wLibsArray, wSelectedIdx,
        wAttributs, wLib2);
  }

  /* --------------------------------------------------------------------------------------------- */
  private String loadSampleXml(File aQlfFile) throws Exception {
    // Parses the whole file, then keeps only the first element child of the first TSTQLFDATA child
    // of the root; anything after it is ignored.
    CXDomUtils wDomUtils = new CXDomUtils(aQlfFile);
    Element wTstElmt = CXDomUtils.getFirstChildElmtByTag(wDomUtils.getRootElmt(), TAG_TSTQLFDATA);
    if (wTstElmt == null)
      throw new Exception(String.format(MESS_NO_TSTQLFDATA, TAG_TSTQLFDATA,
          aQlfFile.getAbsolutePath()));

    Element wDataElmt = CXDomUtils.getFirstChildElmt(wTstElmt);
    if (wDataElmt == null)
      throw new Exception(String.format(MESS_NO_DATA_IN_TSTQLFDATA, TAG_TSTQLFDATA,
          aQlfFile.getAbsolutePath()));
    // The element is serialised and then re-indented so the input area shows readable XML.
    String wXml = CXDomUtils.toXml(wDataElmt);
    CXmlFormater wFormater = new CXmlFormater();
    return wFormater.format(wXml);
  }

  /* --------------------------------------------------------------------------------------------- */
  private boolean majContext(CTsvcTesterContext aContext, CTsvcTesterPageSpgmCtx aPageSpgmCtx) {
    // The identifier is required for both actions; without it nothing else is read and the error
    // message is set.
    boolean isOk = aContext.hasParameterNotEmpty("ident");
    if (!isOk)
      aContext.setError(pResources.getMessage("tester.allpages.noident"));
    else
      aPageSpgmCtx.setId(aContext.getParameter("ident"));

    if (isOk) {
      if (INPUT_BTN_RUNSPGM.equals(aContext.getAction())) {
        // Typed input wins; the sample file is read only when the imputxml parameter is missing or
        // empty.
        isOk = aContext.hasParameterNotEmpty("imputxml");
        if (isOk) {
          aPageSpgmCtx.setInputXml(aContext.getParameter("imputxml"));
        }
        else {
          // The sample data becomes the input XML, so it is sent to the server and shown in the
          // input fieldset after the call.
          String wSampleData = loadSampleData(aContext, aPageSpgmCtx.getId());
          isOk = (wSampleData != null);
          if (!isOk)
            aContext.setError(pResources.getMessage("tester.allpages.nodata"));
          else
            aPageSpgmCtx.setInputXml(wSampleData);
        }
      }
    }
    return isOk;
  }
  /* --------------------------------------------------------------------------------------------- */
}
