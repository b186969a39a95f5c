/*
 * Renders and applies the generator settings form. genDoc first handles a submitted SET action: it
 * copies the theme, the Java compiler options and timeout, and the comment, keep-source and
 * compile switches for the two ADAPI generators from the context into the service config. It then
 * either returns a redirect or rebuilds the page from that same config. The page has one text
 * fieldset for the theme, one for the compiler, and two radio-button fieldsets. The radios are not
 * checked in the HTML itself; a generated doLoad script, run from the body onload event, selects
 * them. The context state is embedded in the form so the next post carries it back.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
 * <p>class CGeneratorPageSet:</p>
 * <p>Description Page set validation for service generators</p>
 */
public class CGeneratorPageSet
        extends CPage
{

    /**
     * Value given to the submit button built by genButtons; genDoc applies the posted settings
     * only when the context action equals this string exactly.
     */
    static final String BTN_SET = "SET";

    // Library Labels
    static final String LIB_BTN_SET = "generator.setting.btn";
    /**
     * Resource keys resolved through pResources.getLabel for fieldset legends and row labels; none
     * of them is shown as raw text.
     */
    static final String LIB_FLDSET_THEME_LIB = "generator.setting.legend.theme";
    static final String LIB_FLDSET_JAVA_LIB = "generator.setting.legend.javac";
    static final String LIB_FLDSET_ADAPIDS_LIB = "generator.setting.legend.data";
    static final String LIB_FLDSET_ADAPIPUB_LIB = "generator.setting.legend.adapi";
    static final String LIB_THEME = "generator.setting.theme";
    static final String LIB_JAVA_OPTIONS = "generator.setting.javac.options";
    static final String LIB_JAVA_TIMEOUT = "generator.setting.javac.timeout";

    /**
     * These three row labels are used in both the ADAPI data and the ADAPI publication fieldsets,
     * so changing one key changes both rows.
     */
    static final String LIB_COMENT = "generator.setting.sources.comment";
    static final String LIB_KEEPSRC = "generator.setting.sources.keep";
    static final String LIB_COMPIL = "generator.setting.sources.compil";
    /**
     * Key whose resolved title is passed to the base page in the constructor; getTitle then
     * returns that text for the heading and the response.
     */
    static final String PAGE_TITLE = "generator.setting";

    // ////////////////////////////////////////////////////////////////////////
    // /////////////////////////////// MEMBERS
    // ////////////////////////////////////////////////////////////////////////
    private CGeneratorSvc pGeneratorSvc; /* service */

    /**
     * Taken from the service once at construction; every label on the page comes from it.
     */
    private CResources pResources; /* resources library */

    /**
     * Constructor
     *
     * @param aGeneratorSvc
     * @param aTraceSvc
     * @param aMenu
     */
    public CGeneratorPageSet(
            final CGeneratorSvc aGeneratorSvc,
            final CCacheTraceSvc aTraceSvc,
            final CMenu aMenu)
    {
        // The title must be resolved before the fields are assigned, so the service is read
        // directly here; a null service fails at this call.
        super(aGeneratorSvc, aMenu, aGeneratorSvc.getResources().getTitle(PAGE_TITLE));
        pGeneratorSvc = aGeneratorSvc;
        pResources = aGeneratorSvc.getResources();
    }

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// DISPLAYS
    // ////////////////////////////////////////////////////////////////////////
    // ************************************************************************
    // MAIN METHOD
    // ************************************************************************
    /**
     * Manage generator Configuration
     *
     * @param aContext
     * @return response
     * @throws CServletException
     */
    public CServletResponse genDoc(final CGeneratorContext aContext)
            throws CServletException
    {
        boolean isOk = true;

        // Marks this page as current before the action is checked and before any redirect
        // decision.
        aContext.setCurrent(CGeneratorContext.PAGE_GEN_SET);
        if (aContext.getAction().equals(BTN_SET))
        {
            // Clears the action so the same context does not apply the settings a second time.
            aContext.setAction("");

            // The config is changed in place, and the rest of this method reads it back, so after
            // a SET the form shows the values just stored.
            final CGeneratorSvcConfig wConf = pGeneratorSvc.getSvcConfig();

            // Generator theme
            wConf.setGeneratorTheme(aContext.getGeneratorTheme());

            wConf.setJavaOptions(aContext.getJavaOptions());
            wConf.setJavaTimeOut(aContext.getJavaTimeOut());

            wConf.setOptionAdapiDsComment(aContext.getOptionAdapiDsComment());
            wConf.setOptionAdapiDsKeepSource(aContext.getOptionAdapiDsKeepSrc());
            wConf.setOptionAdapiDsCompil(aContext.getOptionAdapiDsCommpil());

            wConf.setOptionAdapiPubComment(aContext.getOptionAdapiPubComment());
            wConf.setOptionAdapiPubKeepSource(aContext.getOptionAdapiPubKeepSrc());
            wConf.setOptionAdapiPubCompil(aContext.getOptionAdapiPubCommpil());
            if (isOk)
            {
                // Selects the view page as the next page once the settings are stored.
                aContext.setChoice(CGeneratorContext.PAGE_GEN_VIEW);
            }
        }
        // When the context asks for a redirect, the service builds the response and none of the
        // HTML below is generated.
        if (aContext.mustRedirect())
        {
            return pGeneratorSvc.redirect(aContext);
        }
        aContext.setCurrent(CGeneratorContext.PAGE_GEN_SET);
        final StringBuilder wHeader = new StringBuilder();
        // Links the generator script in the header, ahead of the doLoad script built next.
        wHeader.append(CHtmlDoc.genLinkJs("oJsGenerator", "../GeneratorSvc.js"));

        // writes javascript doLoad() Function
        final StringBuilder wDoLoad = new StringBuilder(512);
        // doLoad selects each radio group from the stored property, and each value goes through
        // jsString before it is placed inside the quoted argument. For example, a stored value of
        // on gives setValueRadio(document.all.oAdapiDsComment,"on"), and a missing property (null)
        // is written as the text null.
        wDoLoad.append("function doLoad()\n{\n");
        String wValue = pGeneratorSvc.getSvcConfig().getProperty("java.adapids.generator.option.comment");
        wDoLoad.append( "setValueRadio(document.all.oAdapiDsComment,\"" + jsString(wValue) + "\");\n");
        wValue = pGeneratorSvc.getSvcConfig().getProperty("java.adapids.generator.option.keepsources");
        wDoLoad.append("setValueRadio(document.all.oAdapiDsKeepScr,\"" + jsString(wValue) + "\");\n");
        wValue = pGeneratorSvc.getSvcConfig().getProperty("java.adapids.generator.option.compil");
        wDoLoad.append("setValueRadio(document.all.oAdapiDsCompil,\"" + jsString(wValue) + "\");\n");

        wValue = pGeneratorSvc.getSvcConfig().getProperty("java.adapipub.generator.option.comment");
        wDoLoad.append("setValueRadio(document.all.oAdapiPubComment,\"" + jsString(wValue) + "\");\n");
        wValue = pGeneratorSvc.getSvcConfig().getProperty("java.adapipub.generator.option.keepsources");
        wDoLoad.append("setValueRadio(document.all.oAdapiPubKeepScr,\"" + jsString(wValue) + "\");\n");
        wValue = pGeneratorSvc.getSvcConfig().getProperty("java.adapipub.generator.option.compil");
        wDoLoad.append("setValueRadio(document.all.oAdapiPubCompil,\"" + jsString(wValue) + "\");\n");
        wDoLoad.append("}\n");
        wHeader.append(CHtmlDoc.genScript(wDoLoad.toString()));

        final StringBuilder wForm = new StringBuilder();
        final StringBuilder wBody = new StringBuilder();
        wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
        wBody.append(genMenu(CGeneratorContext.PAGE_GEN_SET));

        // Shows the context error, if there is one, above the button bar.
        if (aContext.hasError())
        {
            wBody.append(genError(aContext.getError()));
        }

        wBody.append(genButtons());

        // Table attributes reused by the theme, compiler and data fieldset tables; the publication
        // fieldset builds its own identical set further down.
        StringBuilder wAttributs = new StringBuilder();
        wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
        wAttributs.append(CHtmlDoc.genAttribut("border", "0"));

        StringBuilder wLines = new StringBuilder();
        StringBuilder wCells = new StringBuilder();
        // Theme row: the text field named gentheme is prefilled from the config. After a SET, that
        // is the value just stored from the context.
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_THEME)));
        wCells.append(CHtmlDoc.genTCell(
                "TScellInput",
                CHtmlDoc.genInputText(20, "gentheme", pGeneratorSvc.getSvcConfig().getGeneratorTheme())));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
        wAttributs = new StringBuilder();
        wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
        wAttributs.append(CHtmlDoc.genAttribut("border", "0"));
        wForm.append(
                CHtmlDoc.genFiedlset(
                        pResources.getLabel(LIB_FLDSET_THEME_LIB),
                        CHtmlDoc.genTable(wLines.toString(), wAttributs.toString())));

        wLines = new StringBuilder();
        wCells = new StringBuilder();
        // Compiler fieldset with two rows, one for the options and one for the timeout, each a
        // 20-wide text field prefilled from the config.
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_JAVA_OPTIONS)));
        wCells.append(CHtmlDoc.genTCell(
                "TScellInput",
                CHtmlDoc.genInputText(20, "javaoptions", pGeneratorSvc.getSvcConfig().getJavaOptions())));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_JAVA_TIMEOUT)));
        wCells.append(CHtmlDoc.genTCell(
                "TScellInput",
                CHtmlDoc.genInputText(20, "javatimeout", pGeneratorSvc.getSvcConfig().getJavaTimeOut())));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
        wForm.append(
                CHtmlDoc.genFiedlset(
                        pResources.getLabel(LIB_FLDSET_JAVA_LIB),
                        CHtmlDoc.genTable(wLines.toString(), wAttributs.toString())));

        wLines = new StringBuilder();
        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_COMENT)));
        StringBuilder wCell = new StringBuilder();
        // The first argument, oAdapiDsComment, is the name doLoad looks up through document.all.
        // The two must be renamed together, or the radio will not be selected on load. Each pair
        // offers only on and off.
        wCell.append(CHtmlDoc.genInputRadio("oAdapiDsComment", "OptionAdapiDsComment", "on"));
        wCell.append("on&nbsp;");
        wCell.append(CHtmlDoc.genInputRadio("oAdapiDsComment", "OptionAdapiDsComment", "off"));
        wCell.append("off&nbsp;");
        wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_KEEPSRC)));
        wCell = new StringBuilder();
        wCell.append(CHtmlDoc.genInputRadio("oAdapiDsKeepScr", "OptionAdapiDsKeepSrc", "on"));
        wCell.append("on&nbsp;");
        wCell.append(CHtmlDoc.genInputRadio("oAdapiDsKeepScr", "OptionAdapiDsKeepSrc", "off"));
        wCell.append("off&nbsp;");
        wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_COMPIL)));
        wCell = new StringBuilder();
        wCell.append(CHtmlDoc.genInputRadio("oAdapiDsCompil", "OptionAdapiDsCommpil", "on"));
        wCell.append("on&nbsp;");
        wCell.append(CHtmlDoc.genInputRadio("oAdapiDsCompil", "OptionAdapiDsCommpil", "off"));
        wCell.append("off&nbsp;");
        wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
        wForm.append(
                CHtmlDoc.genFiedlset(
                        pResources.getLabel(LIB_FLDSET_ADAPIDS_LIB),
                        CHtmlDoc.genTable(wLines.toString(), wAttributs.toString())));

        // Publication fieldset, with the same three on/off rows as the data fieldset, tied to the
        // oAdapiPub names used in doLoad.
        wLines = new StringBuilder();
        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_COMENT)));
        wCell = new StringBuilder();
        wCell.append(CHtmlDoc.genInputRadio("oAdapiPubComment", "optionAdapiPubComment", "on"));
        wCell.append("on&nbsp;");
        wCell.append(CHtmlDoc.genInputRadio("oAdapiPubComment", "optionAdapiPubComment", "off"));
        wCell.append("off&nbsp;");
        wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_KEEPSRC)));
        wCell = new StringBuilder();
        wCell.append(CHtmlDoc.genInputRadio("oAdapiPubKeepScr", "optionAdapiPubKeepSrc", "on"));
        wCell.append("on&nbsp;");
        wCell.append(CHtmlDoc.genInputRadio("oAdapiPubKeepScr", "optionAdapiPubKeepSrc", "off"));
        wCell.append("off&nbsp;");
        wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wCells = new StringBuilder();
        wCells.append(CHtmlDoc.genTCell("TScell", pResources.getLabel(LIB_COMPIL)));
        wCell = new StringBuilder();
        wCell.append(CHtmlDoc.genInputRadio("oAdapiPubCompil", "optionAdapiPubCompil", "on"));
        wCell.append("on&nbsp;");
        wCell.append(CHtmlDoc.genInputRadio("oAdapiPubCompil", "optionAdapiPubCompil", "off"));
        wCell.append("off&nbsp;");
        wCells.append(CHtmlDoc.genTCell("TScellInput", wCell.toString()));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));

        wAttributs = new StringBuilder();
        wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
        wAttributs.append(CHtmlDoc.genAttribut("border", "0"));
        wForm.append(
                CHtmlDoc.genFiedlset(
                        pResources.getLabel(LIB_FLDSET_ADAPIPUB_LIB),
                        CHtmlDoc.genTable(wLines.toString(), wAttributs.toString())));

        // The context's own HTML goes inside the form, so its state is posted back along with the
        // fields.
        wForm.append(aContext.toHtml());
        // The form is named oPilotForm and posts to this page's URL.
        wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));
        final CServletResponse wHttpReply = new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
        wAttributs = new StringBuilder();
        // The onload attribute runs the doLoad function defined in the header. It must run after
        // load because it needs the radios that are already in the body.
        wAttributs.append(CHtmlDoc.genAttribut("onload", "doLoad()"));
        wHttpReply.getHtmlDoc().setBodyEvents(wAttributs.toString());
        return wHttpReply;
    }

    /**
     * Makes any value fit inside a double-quoted JavaScript string. Letters and ASCII digits are
     * kept; every other char, including quotes, backslashes and spaces, becomes a backslash u
     * escape with four lowercase hex digits. For example, on stays on, while the space in a b
     * becomes the six chars backslash, u, 0, 0, 2, 0. A null value becomes the text null through
     * String.valueOf.
     */
    private static String jsString(final String aValue)
    {
        final String wValue = String.valueOf(aValue);
        final StringBuilder wSB = new StringBuilder(wValue.length() + 16);
        for (int wI = 0; wI < wValue.length(); wI++)
        {
            final char wC = wValue.charAt(wI);
            if ((wC >= 'a' && wC <= 'z') || (wC >= 'A' && wC <= 'Z') || (wC >= '0' && wC <= '9'))
            {
                wSB.append(wC);
            }
            else
            {
                // Chars are escaped one UTF-16 unit at a time, so a char outside the basic plane
                // becomes two escapes, one per surrogate, which JavaScript reads back as the same
                // char.
                wSB.append(String.format("\\u%04x", (int) wC));
            }
        }
        return wSB.toString();
    }

    /**
     * Builds a fieldset holding the single SET button, whose onclick calls send with the button
     * itself. genDoc applies settings only when the context action equals BTN_SET, the value given
     * to this button.
     */
    private String genButtons()
    {
        final StringBuilder wBtns = new StringBuilder();
        final String wAttributs = CHtmlDoc.genAttribut("onclick", "send(this)");
        wBtns.append("&nbsp;");
        wBtns.append(CHtmlDoc.genInputButton(null, BTN_SET, pResources.getLabel(LIB_BTN_SET), wAttributs));
        return CHtmlDoc.genFiedlset("", wBtns.toString());
    }

}
