package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;

/** Menu class for Wawststserver. */
public class CTsvcTesterMenu extends CMenu {

    /**
     * Keep this value unchanged so existing serialized menus stay compatible.
     */
    private static final long serialVersionUID = -7272973579194931509L;

    /** Label key of the Header tab */
    private static final String ONGLET_HEADER = "tester.onglet.header";
    /** Label key of the Program tab */
    private static final String ONGLET_SPGM = "tester.onglet.spgm";
    /** Label key of the List tab */
    private static final String ONGLET_LIST = "tester.onglet.list";
    /** Label key of the Object tab */
    private static final String ONGLET_OBJECT = "tester.onglet.object";

   
    /**
     * Constructor for adding tab Item.
     */
    public CTsvcTesterMenu() {
        // Tab labels come from the shared web app resources, without line wrapping.
        final CResources wResources = CWebAppSvc.getWebAppResources();

        // Tabs are added in display order, and their ids are the page ids of CTsvcTesterContext.
        // PAGE_TESTER_HEADER_SSO gets no tab of its own.
        addItem(CTsvcTesterContext.PAGE_TESTER_HEADER,
                wResources.getLabelNoWrap(ONGLET_HEADER));
        addItem(CTsvcTesterContext.PAGE_TESTER_SPGM, wResources.getLabelNoWrap(ONGLET_SPGM));
        addItem(CTsvcTesterContext.PAGE_TESTER_LIST, wResources.getLabelNoWrap(ONGLET_LIST));
        addItem(CTsvcTesterContext.PAGE_TESTER_OBJECT,
                wResources.getLabelNoWrap(ONGLET_OBJECT));
        // page infos tab
        addItem(CContext.PAGE_INFO, wResources.getLabelNoWrap("pageinfos.onglet"));
    }

}
