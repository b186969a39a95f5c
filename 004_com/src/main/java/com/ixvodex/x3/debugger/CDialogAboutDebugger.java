/*
 * Builds the debugger's about box by passing the resource locale, the "main" title, fixed name and
 * build strings, and an author panel to the shared about dialog.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.gui.dialog.CDialogAbout;

/**
 * Dialog dï¿½crivant L'application
 */
public class CDialogAboutDebugger extends CDialogAbout {
  private static final long serialVersionUID = -454320434579140364L;

  // -------------------------------------------------------------------------
  // Constructeur
  // -------------------------------------------------------------------------
  public CDialogAboutDebugger(CAppDebugger aXslTester, CAppDebuggerResources aResources) {
    super(aResources.getCurrentLocale(), aResources.getTitle("main"), "X3WebJuliet",
        "Tuesday, 2008 january 01 at 12:00:00",
        "Juliet-2008,01,01-12:00:00", new CDialogAuthorOG(aResources));
    // Packing after the superclass constructor has run sizes the window to the preferred size of
    // everything it received.
    pack();
  }
}
