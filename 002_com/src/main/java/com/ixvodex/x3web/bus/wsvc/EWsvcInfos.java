/*
 * Selects which description getWsvcInfos returns for a web service: WEBS or XSD.
 */
package com.ixvodex.x3web.bus.wsvc;

public enum EWsvcInfos
{
  WEBS, XSD;

  public boolean isWEBS ()
  {
    return this == WEBS;
  }

  public boolean isXSD ()
  {
    return this == XSD;
  }
}
