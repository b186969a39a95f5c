package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
 * Classe de gestion de la page "infos" du service de transport.<br>
 * Cette classe génère l'écran avec les valeurs de configuration de Transport.
 * <ul>
 * <li>La configuration (lecture des paramètres).
 * </ul>
 */
public class CTransportPageInfos extends CPage {
    static final String PAGE_TITLE = "transport.config";

    static final String LIB_FLDSET_PARAMS = "transport.config.legend";
    static final String LIB_NB_PARAMS = "transport.config.nbparams";

    /**
     * Both formats take two %s values, a green label and a blue value. FORMAT_LINE wraps each one
     * in a list item for every configuration property.
     */
    static final String FORMAT_DESCR = "&nbsp;<font color=green>%s</font>=[<font color=blue>%s</font>]";
    static final String FORMAT_LINE = "<li>&nbsp;<font color=green>%s</font>=[<font color=blue>%s</font>]</li>";

    private CTransportSvc pTransportSvc;
    private CResources pResources;

    /**
     * Constructeur.
     * 
     * @param aTransportSvc
     *            Objet de service de transport.
     * @param aTraceSvc
     *            Objet de service de log (trace).
     * @param aMenu
     *            Menu associé à la classe.
     */
    public CTransportPageInfos(final CTransportSvc aTransportSvc, final CCacheTraceSvc aTraceSvc, final CMenu aMenu) {

        // The page title is read from resources before the fields are stored.
        super(aTransportSvc, aMenu, aTransportSvc.getResources().getTitle(PAGE_TITLE));

        pTransportSvc = aTransportSvc;
        pResources = aTransportSvc.getResources();

    }

    /** Cf. @link{CPage#genDoc}. */
    public CServletResponse genDoc(final CTransportContext aContext) throws CServletException {

        // The current page is set before the redirect test, so a redirect is decided with this
        // page as current.
        aContext.setCurrent(CTransportContext.PAGE_TRANS_PARAMS);

        if (aContext.mustRedirect()) { // redirection
            return (redirect(aContext));
        }

        aContext.setCurrent(CTransportContext.PAGE_TRANS_PARAMS);

        final StringBuilder wBody = new StringBuilder();

        // Titre, Menu et boutons.
        wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
        wBody.append(genMenu(CTransportContext.PAGE_TRANS_PARAMS));
        wBody.append(genButtons());

        // Descriptif du transport.
        wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_PARAMS), displayTransportConfig()));

        // The context's toHtml output goes into the form, so base and ask values are kept across
        // submissions.
        wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", aContext.toHtml()));

        final CServletResponse wDocument = new CServletResponse(getTitle(), genHeader(), wBody.toString());

        return wDocument;

    }

    /**
     * Crée les boutons associés à la page d'informations de transport.
     * 
     * @return le code HTML du fieldset des boutons.
     */
    private String genButtons() {

        final StringBuilder wBtns = new StringBuilder();

        // The non-breaking space keeps the button fieldset from being empty.
        wBtns.append("&nbsp;"); // Espaceur.

        return (CHtmlDoc.genFiedlset("", wBtns.toString()));
    }

    /**
     * Affiche la configuration de transport.
     * 
     * @return code HTML décrivant la configuration, paramètres et propriétés.
     */
    private String displayTransportConfig() {

        final StringBuilder wSB = new StringBuilder();

        // Nombre de paramètres.
        wSB.append(CHtmlDoc.genParagraph(CStringFacilities.sprintf(FORMAT_DESCR, pResources.getLabel(LIB_NB_PARAMS), String
                .valueOf(pTransportSvc.getTransportConfig().size()))));

        // Affiche les [nom=valeur] de la configuration active de Transport.
        wSB.append(displayTransportProperties());

        return wSB.toString();

    }

    /**
     * Afficher les propriétés de la configuration de transport.
     * 
     * @return code HTML décrivant les propriétés et leurs valeurs.
     */
    private String displayTransportProperties() {
        // Each configuration entry is rendered with FORMAT_LINE inside an unordered list.
        return CHtmlDoc.genUList(pTransportSvc.getTransportConfig().toStringFormated(FORMAT_LINE));
    }

}
