/*
 * Author panel for the about dialog, showing the localized author title and an icon image loaded
 * as a class resource stored beside this class.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.gui.dialog.CDialogAuthor;

import javax.swing.ImageIcon;

public class CDialogAuthorOG extends CDialogAuthor {

    private static final long serialVersionUID = 7911272152476844934L;

    public CDialogAuthorOG(CAppTraceServerResources aResources) {
        super(
            aResources.getTitle(CAppTraceServerResources.KEY_TITLE_AUTHOR),
            new ImageIcon(CDialogAuthorOG.class.getResource("ogat.png")));
    }
}
