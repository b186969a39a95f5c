/*
 * Two-valued outcome of a web service call, with code 0 for KO and 1 for OK. intToStatus maps a
 * code back and returns null for any other value.
 */
package com.ixvodex.x3web.bus.wsvc;

public enum EWsvcResultStatus
{
  STATUS_KO (0), STATUS_OK (1);

  public final static EWsvcResultStatus intToStatus (int aStatusValue)
  {
    EWsvcResultStatus[] wStatuss = EWsvcResultStatus.values ();

    for (EWsvcResultStatus wStatus : wStatuss)
    {
      if (wStatus.getValue () == aStatusValue)
      {
        return wStatus;
      }
    }
    return null;
  }

  private int pStatusValue;

  EWsvcResultStatus (int aStatusValue)
  {
    pStatusValue = aStatusValue;
  }

  public int getValue ()
  {
    return pStatusValue;
  }

  public boolean isKo ()
  {
    return this == STATUS_KO;
  }

  public boolean isOk ()
  {
    return this == STATUS_OK;
  }
}
