/*
 * Renders a read-only page of the generator service configuration. genDoc marks the view page as
 * current and, if the context requires it, returns the inherited redirect. Otherwise it builds the
 * title, the menu and two fieldsets: one with the number of parameters and one list item per
 * parameter, and one with four named option values read from the config and passed through
 * htmlText. The context HTML is placed in a form so it is posted back on the next request. Nothing
 * on this page changes the config.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
 * <p>class CGeneratorPageView:</p>
 * <p>Description Page View for Generator service</p>
 */
public class CGeneratorPageView
        extends CPage
{

    static final String PAGE_TITLE = "generator.config";
    static final String LIB_FLDSET_PARAMS = "generator.config.legend.params";
    static final String LIB_NB_PARAMS = "generator.config.nbparams";
    static final String LIB_FLDSET_OPTIONS = "generator.config.legend.options";
    /**
     * Has two %s slots: the first takes a label or option name shown in green, the second the
     * value shown in blue inside brackets. FORMAT_LINE wraps the same layout in a list item and is
     * handed to the config to format its entries.
     */
    static final String FORMAT_DESCR = "&nbsp;<font color=green>%s</font>=[<font color=blue>%s</font>]";
    static final String FORMAT_LINE = "<li>&nbsp;<font color=green>%s</font>=[<font color=blue>%s</font>]</li>";

    private CGeneratorSvc pGeneratorSvc; /* service */

    private CResources pResources; /* resources library */

    /**
     * Constructor
     *
     * @param aGeneratorSvc
     * @param aTraceSvc
     * @param aMenu
     */
    public CGeneratorPageView(
            final CGeneratorSvc aGeneratorSvc,
            final CCacheTraceSvc aTraceSvc,
            final CMenu aMenu)
    {
        super(aGeneratorSvc, aMenu, aGeneratorSvc.getResources().getTitle(PAGE_TITLE));
        pGeneratorSvc = aGeneratorSvc;
        pResources = aGeneratorSvc.getResources();
    }

    /**
     * Main Method to build the whole Page
     *
     * @param aContext
     * @return response
     * @throws CServletException
     */
    public CServletResponse genDoc(final CGeneratorContext aContext)
            throws CServletException
    {
        aContext.setCurrent(CGeneratorContext.PAGE_GEN_VIEW);

        if (aContext.mustRedirect())
        {
            // Uses the redirect inherited from the base page; no HTML is built in that case.
            return redirect(aContext);
        }
        aContext.setCurrent(CGeneratorContext.PAGE_GEN_VIEW);
        // The header stays empty, because this page needs no script.
        final StringBuilder wHeader = new StringBuilder();
        final StringBuilder wForm = new StringBuilder();
        final StringBuilder wBody = new StringBuilder();
        wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
        wBody.append(genMenu(CGeneratorContext.PAGE_GEN_VIEW));
        wBody.append(genGeneratorInfos());
        wForm.append(aContext.toHtml());
        wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));

        return new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
    }

    private String genGeneratorInfos()
    {
        final StringBuilder wSB = new StringBuilder();

        wSB.append(displayGeneratorSvcConfig());
        wSB.append(displayGeneratorOptions());
        return wSB.toString();
    }

    /**
     * The count is the config size, turned to text with String.valueOf, and it forms the first
     * line of the parameters fieldset, above the list.
     */
    private String displayGeneratorSvcConfig()
    {
        final StringBuilder wSB = new StringBuilder(512);

        // number of parameters
        wSB.append(
                CHtmlDoc.genParagraph(CStringFacilities.sprintf(
                        FORMAT_DESCR,
                        pResources.getLabel(LIB_NB_PARAMS),
                        String.valueOf(pGeneratorSvc.getSvcConfig().size()))));

        // one list item per parameter
        wSB.append(CHtmlDoc.genUList(pGeneratorSvc.getSvcConfig().toStringFormated(FORMAT_LINE)));

        return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_PARAMS), wSB.toString());
    }

    /**
     * The option names are fixed strings and only the values are escaped, so a value holding
     * markup shows as text and a null value shows as null. Each name and value pair becomes one
     * line of a single unordered list.
     */
    private String displayGeneratorOptions()
    {
        final StringBuilder wSB = new StringBuilder(512);

        wSB.append(
                CHtmlDoc.genLine(CStringFacilities.sprintf(
                        FORMAT_DESCR,
                        "java.adapids.generator.options",
                        htmlText(pGeneratorSvc.getSvcConfig().getAdapiDsGeneratorOptions()))));
        wSB.append(
                CHtmlDoc.genLine(CStringFacilities.sprintf(
                        FORMAT_DESCR,
                        "java.adapipub.generator.options",
                        htmlText(pGeneratorSvc.getSvcConfig().getAdapiPubGeneratorOptions()))));
        wSB.append(
                CHtmlDoc.genLine(CStringFacilities.sprintf(
                        FORMAT_DESCR,
                        "java.compil.options",
                        htmlText(pGeneratorSvc.getSvcConfig().getJavaOptions()))));
        wSB.append(
                CHtmlDoc.genLine(CStringFacilities.sprintf(
                        FORMAT_DESCR,
                        "java.compil.timeout",
                        htmlText(pGeneratorSvc.getSvcConfig().getJavaTimeOut()))));
        return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_OPTIONS), CHtmlDoc.genUList(wSB.toString()));
    }

    /**
     * Escapes the five HTML-special characters so a value shows as text, both in element content
     * and inside quoted attributes. Each char is handled once, so "&lt;" in the input becomes
     * "&amp;lt;" and is not decoded. A null value prints as "null".
     */
    private static String htmlText(final Object aValue)
    {
        final String wValue = String.valueOf(aValue);
        final StringBuilder wSB = new StringBuilder(wValue.length() + 16);
        for (int wI = 0; wI < wValue.length(); wI++)
        {
            final char wC = wValue.charAt(wI);
            switch (wC)
            {
                case '&':
                    wSB.append("&amp;");
                    break;
                case '<':
                    wSB.append("&lt;");
                    break;
                case '>':
                    wSB.append("&gt;");
                    break;
                case '"':
                    wSB.append("&quot;");
                    break;
                case '\'':
                    wSB.append("&#39;");
                    break;
                default:
                    wSB.append(wC);
            }
        }
        return wSB.toString();
    }

}
