/*
 * Holds one debugger variable: a fixed identifier and a string value that setValue can replace,
 * plus the debugger that owns it. toString builds a labelled description of both fields.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.util.CStringFacilities;

public class CVariable 
{
  CAppDebugger pDebuggerMain;
  String pId;
  String pValue;

  public CVariable(CAppDebugger aDebuggerMain, String aId, String aValue)
  {
    pDebuggerMain= aDebuggerMain;
    pId = aId;
    // Uses setValue so the constructor and later updates store the value in the same way.
    setValue(aValue);
    
  }
  /*--------------------------------------------------------------*/
  public String getId()
  {
    return pId;
  }
  /*--------------------------------------------------------------*/
  public String getValue()
  {
    return pValue;
  }
  /*--------------------------------------------------------------*/
  public void setValue(String aValue)
  {
    pValue = aValue;
  }
  /*--------------------------------------------------------------*/
  public String toString()
  {
    // 128 is only the initial capacity; longer text makes the builder grow.
    StringBuilder wSB = new StringBuilder(128);
    CStringFacilities.addInStringDescr(wSB, "Id", pId);
    CStringFacilities.addInStringDescr(wSB, "Value", pValue);
    return wSB.toString();
  }
}
