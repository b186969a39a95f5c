/*
 * Builds the trace server's about dialog from its resources: the current locale, the localized
 * main window title, fixed name and build strings, and a nested author dialog built from the same
 * resources, then packs it to size.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.gui.dialog.CDialogAbout;

public class CDialogAboutTraceServer extends CDialogAbout {

    private static final long serialVersionUID = -6615171251834960843L;

    public CDialogAboutTraceServer(
        CAppTraceServer aTraceServer,
        CAppTraceServerResources aResources) {

        super(
            aResources.getCurrentLocale(),
            aResources.getTitle(CAppTraceServerResources.KEY_TITLE_MAIN),
            "X3WebJuliet",
            "Tuesday, 2008 january 01 at 12:00:00",
            "Juliet-2008,01,01-12:00:00",
            new CDialogAuthorOG(aResources));
        pack();
    }
}
