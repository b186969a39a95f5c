/*
 * Tracing operations callers rely on: a check whether tracing is active, nested begin/end steps,
 * plain or described lines, exceptions and framed titles.
 */
package com.ixvodex.x3web.wawststserver.common;

public interface ITsvcTrace {

  public boolean traceOn();
  public void traceBeginStep(String aStep);
  public String traceEndStep();
  public void traceWrite(String aString);
  public void traceWriteDescr(String aId, String aValue);
  public void traceWrite(Throwable e);
  public void traceWrite(String aMsg, Throwable e);
  public void traceWriteTitle(String aString);
}
