/*
 * Writes indented, time-stamped trace lines to an ITracer, falling back to the CTracerNull
 * instance when none is given. Output happens only while canTrace holds, meaning tracing is
 * enabled and the tracer accepts level 1. traceBeginStep and traceEndStep keep a stack of step
 * names and widen or narrow the indent shared by all later lines, so each begin needs a matching
 * end. Multi-line text is split into separate lines, and exceptions and titles are framed by star
 * bars.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDateTime;
import com.ixvodex.util.CXJvmUtils;
import com.ixvodex.util.CXStringUtils;

import java.util.Stack;
import java.util.StringTokenizer;

public class CTsvcTrace implements ITsvcTrace {
private boolean   pEnabled   = true;
/**
 * Indent placed after the elapsed-time column; it starts at one space and grows by LOG_INDENT for
 * each open step.
 */
private StringBuilder pIndentStr = new StringBuilder(" ");
private Stack<String> pStackIndent = new Stack<String>();
/**
 * Elapsed times are measured from construction of this object.
 */
private long      pStartTime = System.currentTimeMillis();
private static final String LOG_INDENT = "  ";
protected static final char CHAR_TITLE = '*';
protected static final String STR_TITLE       = CXStringUtils.strFromChar(CHAR_TITLE,100);
protected static final int   HEADER_LINE      = 6;
private ITracer pTracer = null;

public CTsvcTrace(ITracer aTracer) {
  if (aTracer == null) 
    pTracer = CTracerNull.getInstance();
  else 
    pTracer = aTracer;
}
  public ITracer getTracer() {
    return pTracer;
  } 
  public void setTracer(ITracer aTracer) {
    if (aTracer == null) 
      pTracer = CTracerNull.getInstance();
    else
      pTracer = aTracer;
  }
  public boolean canTrace(){
    return (pEnabled && isOpen());
  }
  public boolean getEnabled(){
    return(pEnabled);
  }
  public void setEnabled(boolean aEnabled){
    pEnabled = aEnabled;
  }
  protected void traceWriteFirstLine(){
    traceWrite("OpenTrace ----------------------------------------------------------\n");
    traceWrite("DateTime : " + CXDateTime.time2StrJJMMAAAA('/') + " - " + CXDateTime.time2StrHHMMSS(':'));
    traceWrite("java context:\n");
    traceWrite(CXJvmUtils.getJavaContext());
    traceWrite("--------------------------------------------------------------------\n");
  }
  public long getElaspeTime(){
    return System.currentTimeMillis() - pStartTime; 
  } 
  public String getElaspeTimeStr(){
    return CXStringUtils.strAdjustRight(getElaspeTime(), HEADER_LINE);
  }
  public String getElaspeTimeHHMMSS() { 
    return CStringFacilities.time2StringMMSSmmm(getElaspeTime());
  }
  public void traceClose(){
    traceWrite("CLOSE trace");
  }
  public void traceOpen() throws Exception {
      traceWriteFirstLine();
  }
  public void writeLine(String aStr) {
    if (pTracer!=null)
      pTracer.trace(aStr);
  }
  public boolean isOpen(){
    return (pTracer!=null && pTracer.traceLevelFilter(1)); 
  }
  public boolean traceOn() {
    return canTrace();
  }
  public void traceBeginStep(String aStep) {
  if (canTrace()) {  
    // The Begin line is written before the indent grows, and the End line after it shrinks, so
    // both appear at the outer level.
    traceWrite("Begin " + aStep);
    pStackIndent.push(aStep);
    pIndentStr.append(LOG_INDENT);
  }  
  }
  public String traceEndStep() {
    if (canTrace()) {
    String wStep = "";
    // An end without a matching begin writes "End ??"; the min bound keeps the delete within the
    // current indent when ends outnumber begins.
    if (!pStackIndent.isEmpty())
      wStep = pStackIndent.pop();
    else
      wStep = "??";
    pIndentStr.delete(0, Math.min(pIndentStr.length(), LOG_INDENT.length()));
    traceWrite("End " + wStep);
    return wStep; 
    }
    else
      return "";
  }
  public void traceWrite(String aString) {
    try {
    if (canTrace() && (aString!=null)) {
      // One-line text gets the elapsed-time column and the indent. Text containing CR or LF is
      // split on both: the first piece is time-stamped and the rest are prefixed by HEADER_LINE
      // dashes. StringTokenizer drops empty pieces, so "\r\nEXCEPTION STACK\r\n" prints as a
      // single line.
      if ( (aString.indexOf('\n') == -1) && (aString.indexOf('\r') == -1)) 
        writeLine(getElaspeTimeStr() + pIndentStr + aString);
      else {
        StringTokenizer wSt = new StringTokenizer(aString, "\n\r");
        int wCpt = 0;
        String wTmp;
        while (wSt.hasMoreTokens()) {
          if (wCpt == 0)
            wTmp = getElaspeTimeStr() + pIndentStr;
          else
            wTmp = CXStringUtils.strFromChar('-',HEADER_LINE) + pIndentStr;
            writeLine(wTmp + wSt.nextToken());
          wCpt++;
        }
      }
    }
    }
    catch (Throwable e) {
      // Any failure while tracing is reduced to printing FAIL on standard output, so it does not
      // reach the caller.
      System.out.print("FAIL");
    }
  }  
    public void traceWriteDescr(String aId, String aValue){
      traceWrite(CStringFacilities.toStringDescr(aId, aValue)); 
  }
    public void traceWrite(Throwable e){
      traceWrite(null, e);
    }
  public void traceWrite(String aMsg, Throwable e){
    // Framed title with the exception class, then the optional message, the exception message and
    // its stack; CTsvcException supplies its own stack text.
    traceWriteTitle("JAVA EXCEPTION - " + e.getClass().getName());
    if (aMsg != null)
      traceWrite(aMsg);
    if (e instanceof CTsvcException){
            traceWrite(e.getMessage());
            traceWrite("\r\nEXCEPTION STACK\r\n");
            traceWrite(((CTsvcException)e).getExceptionStack());
    }
    else{
            traceWrite(e.getMessage());
            traceWrite("\r\nEXCEPTION STACK\r\n");
           traceWrite(CXStringUtils.getExceptionStack(e));
    }        
  }
  public void traceWriteTitle(String aString) {
  try {
    if (canTrace() ) {
      // Written through writeLine directly, so the banner carries neither elapsed time nor indent.
      writeLine("");
      writeLine(STR_TITLE);
      if (aString != null)
         writeLine("* " + aString);
      writeLine(STR_TITLE);
      writeLine("");
    }
  }
  catch (Throwable e) {
  }
}
}
