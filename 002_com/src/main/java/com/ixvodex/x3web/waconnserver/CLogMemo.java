package com.ixvodex.x3web.waconnserver;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cette classe sert a memoriser des lignes de log pour les dumper plus tard.
 */
public class CLogMemo {

  /** Vector des elements du log */
	private Vector<CLogMemoElement> pLogV;

	
	/**
	 * Constructeur: init un object CLogMemo. 
	 * @param aText Texte Initial
	 */
	public CLogMemo(String aText) {
    // Lines are kept in the order they are logged and only written out when dumpLog is called.
    pLogV = new Vector<CLogMemoElement>();
		// The initial text is stored as a TITLE element.
		logLine(aText);		
	}
	
	public void logLine(String aText) {
		pLogV.addElement(new CLogMemoElement(CLogMemoElement.TITLE, aText));		
	}
	
	
	public void logText(String aText) {
    pLogV.addElement(new CLogMemoElement(CLogMemoElement.TEXT, aText));		
  }
  
    
  public void logErr(String aText) {
    pLogV.addElement(new CLogMemoElement(CLogMemoElement.ERR, aText));    
  }

   
 /**
  * Dump de la totalite du log.
  * @param aWho L'objet qui trace le log.
  */
 public void dumpLog(Object aWho) {
	// Each element is dumped with the time it was recorded, not the time of the dump.
	Enumeration<CLogMemoElement> wLines = pLogV.elements(); 
	 while (wLines.hasMoreElements()) {
		 wLines.nextElement().dump(aWho);
	 }
 }
	
}
