/*
 * Holds the state of one HTTP session of the admin service: the tracer, the master web server host
 * and port, and a modified X3 world. URLs to the master server are built from the stored host and
 * port.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.world.CX3World;

/**
 * Per HTTP session state of the admin service: tracer, master web server
 * host and port, and the X3 world being modified.
 */

class CAdminSession
{
  ITracer         pTracer;
  private String  pMasterWebServerHostName = null;
  private String  pMasterWebServerPort     = null;
  private CX3World pModifiedX3World  ;
  
  /**
   * Passed as the path by getMasterWebServerUrl() so that the root URL ends with a single slash.
   */
  private static final String EMPTY = "";

  CAdminSession(CMiscTraceSvc aTraceSvc)
  {
    pTracer = aTraceSvc.getTracer();
  }

  ITracer getTracer()
  {
    return pTracer;
  }

  String getMasterWebServerHostName()
  {
    return pMasterWebServerHostName;
  }

  String getMasterWebServerPort()
  {
    return pMasterWebServerPort;
  }

  String getMasterWebServerUrl()
  {
    return getMasterWebServerUrl(EMPTY);
  }

  String getMasterWebServerUrl(String aPath)
  {
    if(aPath != null && aPath.length() > 0 && aPath.charAt(0) == '/') aPath = aPath.substring(1);
    return "http://" + pMasterWebServerHostName + ':' + pMasterWebServerPort + '/' + aPath;

  }

  CX3World getModifiedX3World() { return pModifiedX3World; }

  boolean hasModifiedX3World()
  {
    // True once a non-null world has been set; setting null clears it again.
    return pModifiedX3World != null;
  }

  void setModifiedX3World(CX3World aModifiedX3World){ pModifiedX3World = aModifiedX3World; }

  void setMasterWebServerHostName(String aMasterWebServerHostName)
  {
    pMasterWebServerHostName = aMasterWebServerHostName;
  }

  void setMasterWebServerPort(String aMasterWebServerPort)
  {
    pMasterWebServerPort = aMasterWebServerPort;
  }

  @Override
  public String toString()
  {
    return toStringDescr();
  }

  /**
   * The description reports only whether a modified world exists, not the host or port.
   */
  String toStringDescr()
  {
    final StringBuilder wSB = new StringBuilder(64);
    CStringFacilities.addInStringDescr(wSB, "hasModifiedX3World", hasModifiedX3World());
    return wSB.toString();
  }
}
