package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CStringFacilities;

class CLogMemoElement {
  
  static final String LOG_TIME_LIB = "Time";

  /** Constante indiquant la nature de ce texte */ 
  public static final int TITLE = 1;
  public static final int TEXT =  2;
  public static final int ERR =   3;
  
  /** Genre du log. Utile juste au moment ou l'on veut dumper tout le log */
  private int pKind;
  /** Le texte du log proprement dit */
  private String pText;
  /** L'heure du log */
  private long pTime;
  
  /**
   * Constructeur
   * @param aKind
   * @param aText
   */
  public CLogMemoElement(int aKind, String aText) {
    pKind = aKind;
    pText = aText;
    // Time is taken at creation, so a later dump still shows when each line was recorded.
    pTime = System.currentTimeMillis();
  }
  
  /**
   * Dumpe cet element. Celui ci dependra de son genre.
   * @param aWho L'objet qui trace le log.
   */
  public void dump(Object aWho) {
    // A TITLE is logged without a time prefix and with aWho; ERR and TEXT get the time prefix, and
    // any unknown kind is treated as TEXT.
    switch (pKind) {
      case TITLE:
        CConnLogSvc.getFormatedLog().logLine(aWho, pText);
        break;
      case ERR:
        CConnLogSvc.getFormatedLog().logErr(getPrefixedText());
        break;
      default:
        CConnLogSvc.getFormatedLog().logText(getPrefixedText());
        break;
    }    
  }
  
  /**
   * Retourne le msg prefixe par l'heure. 
   * @return le msg prefixe par l'heure. 
   */
  private String getPrefixedText() {
    StringBuilder wSB = 
      new StringBuilder(pText != null ? 32 + pText.length() : 32);
    CStringFacilities.addInStringDescr(wSB, LOG_TIME_LIB, CStringFacilities.time2StringMMSSmmm(pTime));
    wSB.append(' ');
    wSB.append(pText);
    return wSB.toString();    
  }
 
  
  
}
