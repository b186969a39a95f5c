/*
 * Builds the tab menu of the transport service. Each tab pairs a page identifier from the
 * transport context with a label that is looked up by key in the web application's resources, in
 * its non-wrapping form. Tabs are added in the order view, launch, params and set, followed by the
 * shared info page.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

/**
 * Classe de gestion du menu du service transport.
 */
public class CTransportMenu extends CMenu {

    private static final long serialVersionUID = -8730401312483411688L;

    /**
     * These are resource keys for the tab labels, not the text shown; the constructor resolves
     * them through getLabelNoWrap.
     */
    private static final String ONGLET_ABOUT = "pageinfos.onglet";
    private static final String ONGLET_TRANS_LAUNCH = "transport.onglet.launch";
    private static final String ONGLET_TRANS_VIEW = "transport.onglet.view";
    private static final String ONGLET_TRANS_PARAMS = "transport.onglet.params";
    private static final String ONGLET_TRANS_SET = "transport.onglet.set";

    /**
     * Construit le menu HTML associé à la classe de transport.
     * 
     */
    public CTransportMenu() {

        final CResources wResources = CWebAppSvc.getWebAppResources();

        addItem(CTransportContext.PAGE_TRANS_VIEW, wResources.getLabelNoWrap(ONGLET_TRANS_VIEW));
        addItem(CTransportContext.PAGE_TRANS_LAUNCH, wResources.getLabelNoWrap(ONGLET_TRANS_LAUNCH));
        addItem(CTransportContext.PAGE_TRANS_PARAMS, wResources.getLabelNoWrap(ONGLET_TRANS_PARAMS));
        addItem(CTransportContext.PAGE_TRANS_SET, wResources.getLabelNoWrap(ONGLET_TRANS_SET));
        // The info tab uses the base context's PAGE_INFO identifier rather than a
        // transport-specific one.
        addItem(CContext.PAGE_INFO, wResources.getLabelNoWrap(ONGLET_ABOUT));

    }
}
