/*
 * Builds the HTML for the tester page header in SSO mode. The ids table holds the pool alias, user
 * code, password and language fields. Separate helpers render an email line, which only an SSO
 * context fills, and an SSO check line. The check line's label comes from the resource key and its
 * state from the context.
 */
package com.ixvodex.x3web.wawststserver.sso;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.wawststserver.CTsvcTesterContext;
import com.ixvodex.x3web.wawststserver.CTsvcTesterPageHeader;
import com.ixvodex.x3web.wawststserver.CTsvcTesterSvc;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for displaying the TESTER context fields for SSO
 * 
 */

public class CTsvcTesterPageHeaderSso extends CTsvcTesterPageHeader {

  /** input field verification of SSO authentication */
  static final String INPUT_TEXT_CHECK_SSOSAGE = "Sso";

  /** : Ask for sso . */
  static final String KEY_LIB_FIELD_SSO_SAGE = "tester.header.field.check.sso.sage";

  public CTsvcTesterPageHeaderSso(CTsvcTesterSvc aTsvcTesterSvc, CMenu aMenu) {
    super(aTsvcTesterSvc, aMenu);
  }

  /**
   * The check state comes from the context, which yields false for a non-SSO header. The line is
   * requested with a fixed size of 30 through displayLineFieldCheckSsoOn.
   */
  protected String displayFieldCheckSsoOn(CTsvcTesterContextSso aContext) {
    //
    // Retourner une chaine qui contient :
    // via des element X3HtmlDoc :
    // Le libelle du Champ "Ask for sso"
    // l'input associé
    //
    String wLib = pResources.getLabel(KEY_LIB_FIELD_SSO_SAGE);
    boolean isCheckSsoSage = aContext.isCheckSso();
    return displayLineFieldCheckSsoOn(wLib, INPUT_TEXT_CHECK_SSOSAGE, isCheckSsoSage);
  }

  protected String displayFieldCodeEmail(CTsvcTesterContext aContext) {
    // Any context that is not an SSO context yields an empty string, so a caller can append the
    // result without testing the type first.
    if (aContext instanceof CTsvcTesterContextSso) {
      String wLib = pResources.getLabel("tester.header.field.email");
      // Can be null if the header context is not an SSO header, because getEmail returns null in
      // that case.
      String wVal = ((CTsvcTesterContextSso) aContext).getEmail();
      return displayLineField("Email", wLib, "email", wVal);
    }
    return "";
  }

  protected String displayLineCheck(String aLib, String aInputName, int aSize, boolean aValue) {
    // The returned table line holds exactly two cells, both generated from this empty string.
    String wStr = "";
    StringBuilder wSB = new StringBuilder();

    // EMPTY CELL
    wSB.append(CHtmlDoc.genTCell(wStr));

    List<String> pElementHidden = new ArrayList<>();
    pElementHidden.add("oTextcodeuser");
    pElementHidden.add("oParagraphCodeUser");

    // EMPTY CELL
    wSB.append(CHtmlDoc.genTCell(wStr));

    return CHtmlDoc.genTLine(wSB.toString());
  }

  String displayLineFieldCheckSsoOn(String aLib, String aInputName, boolean aValue) {
    return displayLineCheck(aLib, aInputName, 30, aValue);
  }

  @Override
  protected String displayPage(CTsvcTesterContext aContext) {
    // The page content is returned exactly as the parent built it.
    String aContent = super.displayPage(aContext);

    List<String> pElementHidden = new ArrayList<>();
    pElementHidden.add("oTextcodeuser");
    pElementHidden.add("oParagraphCodeUser");

    return aContent;
  }

  @Override
  protected String displayTableHeaderIds(CTsvcTesterContext aContext) {
    // The fields are appended in the order pool alias, user code, password, language, and then
    // wrapped in a single table. The email and SSO check lines are not part of this table.
    StringBuilder wSB = new StringBuilder();
    wSB.append(displayFieldPoolAlias(aContext));
    wSB.append(displayFieldCodeUser(aContext));
    wSB.append(displayFieldPassword(aContext));
    wSB.append(displayFieldCodeLang(aContext));
    return CHtmlDoc.genTable(wSB.toString());
  }
}
