package com.ixvodex.x3web.shared;

/**
 * These values are CSS class names written into pages, so changing a value changes the class the
 * page uses.
 */
public class CStyles {
  
  public static final String CSS_P_NORMAL = "normal";

  // Tableaux :
  public static final String CSS_TSTABLE = "TStable";       // Table basique
  public static final String CSS_TSLINE = "TSline";         // Ligne de table
  public static final String CSS_TSCELL = "TScell";         // Cellule standard de table 
  public static final String CSS_TSCELLLIB = "TScellLib";   // Cellule texte en table
  public static final String CSS_TSCELLINPUT = "TScellInput"; // Cellule en edition
  public static final String CSS_TSCELLINPUTLOCK = "TScellInputLock"; // Cellule en lecture seule en edition
  public static final String CSS_TSCELLCOLSELECT = "TScellColSelect"; // Cellule texte en table sur colonne
                                                                      // a selectionner
  public static final String CSS_TSCELLCOLLIB = "TScellColLib"; // Cellule texte en table sur colonne
                                                             // a selectionner 

  // Menus :
  public static final String CSS_TBLMENU   = "tblmenu";       // Table de menu
  public static final String CSS_LIGMENU   = "ligmenu";       // Ligne de menu
  
  /**
   * Enabled and disabled names come in pairs for cell, span and anchor, so a menu item switches
   * state by picking the other constant of its pair.
   */
  public static final String CSS_CELLMENU_DESABLE   = "celmenudesable";       // Cellule de menu desactive
  public static final String CSS_CELLMENU_ENABLE    = "celmenuenable";        // Cellule de menu   active
  public static final String CSS_SPANMENU_DESABLE   = "spanmenudesable";      // Ligne de menu desactive
  public static final String CSS_SPANMENU_ENABLE    = "spanmenuenable";       // Ligne de menu   active
  public static final String CSS_ANCHORMENU_DESABLE = "anchormenudesable";    // Lien de menu desactive
  public static final String CSS_ANCHORMENU_ENABLE  = "anchormenuenable";     // Lien de menu   active
}
