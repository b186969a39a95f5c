/*
 * Buffers log messages in memory in call order, each tagged 1, 2 or 3 by the method that added it,
 * and later replays them all to a job through dumpLog.
 */
package com.ixvodex.x3web.wacacheserver;

import java.util.Enumeration;
import java.util.Vector;

public class CLogMemo {
  private Vector<CLogMemoElement> pLogV;

  public CLogMemo(String title) {
    pLogV = new Vector<CLogMemoElement>();
    // The title is stored as the first line entry, so every dump starts with it.
    logLine(title);
  }

  public void logLine(String s) {
    pLogV.addElement(new CLogMemoElement(1, s));
  }

  public void logText(String s) {
    pLogV.addElement(new CLogMemoElement(2, s));
  }

  public void logErr(String s) {
    pLogV.addElement(new CLogMemoElement(3, s));
  }


  public void dumpLog(CJob job) {
    Enumeration<CLogMemoElement> lines = pLogV.elements();
    while (lines.hasMoreElements()) {
      lines.nextElement().dump(job);
    }
  }

}
