/*
 * Classifies result messages by severity, each type carrying a numeric code from 1 (info) to 5
 * (zone). The codes drive lookup from an int or from text and the ordering comparison, and isError
 * groups the blocking and exception types.
 */
package com.ixvodex.x3web.bus.wsvc;

public enum EWsvcResultMessageTyp
{
  /**
   * Constants are declared out of code order, so comparisons must use getValue rather than
   * ordinal().
   */
  MESS_BLOK (3), MESS_EXEP (4), MESS_INFO (1), MESS_WARN (2), MESS_ZONE (5);

  public final static EWsvcResultMessageTyp intToMessageTyp (int aStatusValue)
  {
    EWsvcResultMessageTyp[] wTyps = EWsvcResultMessageTyp.values ();

    for (EWsvcResultMessageTyp wTyp : wTyps)
    {
      if (wTyp.getValue () == aStatusValue)
      {
        return wTyp;
      }
    }
    return null;
  }

  public final static EWsvcResultMessageTyp strToMessageTyp (String aStatusValue)
  {
    if ((aStatusValue == null) || aStatusValue.isEmpty () == true)
      return null;

    char wChar = aStatusValue.charAt (0);
    if (Character.isDigit (wChar) == false)
      return null;

    // Only the first character counts: "2x" gives MESS_WARN because '2' - '0' = 2, while "0" or
    // "7" give null.
    return intToMessageTyp (wChar - '0');
  }

  private int pStatusValue;

  EWsvcResultMessageTyp (int aStatusValue)
  {
    pStatusValue = aStatusValue;
  }

  public int getValue ()
  {
    return pStatusValue;
  }

  public boolean isError ()
  {
    return isMessBlock () || isMessException ();
  }

  public boolean isGreaterOrEquals (EWsvcResultMessageTyp aTyp)
  {
    return getValue () >= aTyp.getValue ();
  }

  public boolean isMessBlock ()
  {
    return this == MESS_BLOK;
  }

  public boolean isMessException ()
  {
    return this == MESS_EXEP;
  }

  public boolean isMessInfo ()
  {
    return this == MESS_INFO;
  }

  public boolean isMessWarning ()
  {
    return this == MESS_WARN;
  }

  public boolean isMessZone ()
  {
    return this == MESS_ZONE;
  }

}
