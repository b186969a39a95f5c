/*
 * Supplies the author panel shown in the debugger's about box, taking its title from the debugger
 * resources under the "author" key and its picture from an image stored beside this class.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.gui.dialog.CDialogAuthor;

import javax.swing.ImageIcon;

/**
 * Dialogue "auteur" affichï¿½ dans la boï¿½te ï¿½ propos.
 */
public class CDialogAuthorOG extends CDialogAuthor {
  // -------------------------------------------------------------------------
  // Members
  // -------------------------------------------------------------------------
  private static final long serialVersionUID = 450412914418493256L;

  // -------------------------------------------------------------------------
  // Constructeurs
  // -------------------------------------------------------------------------
  /**
   * Constructeur
   * 
   * @param aResources Resources du debugger.
   */
  public CDialogAuthorOG(CAppDebuggerResources aResources) {
    // getResource looks up "ogat.png" relative to this class's package on the class path and
    // returns null if no such resource exists.
    super(aResources.getTitle("author"), new ImageIcon(CDialogAuthorOG.class
        .getResource("ogat.png")));
  }
}
