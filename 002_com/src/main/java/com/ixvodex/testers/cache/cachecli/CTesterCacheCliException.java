/*
 * Tester exception carrying a numeric reason code. It adds code 100, which whyToString names
 * NO_ADAPIAPPLI, and leaves every other code to the base class.
 */
package com.ixvodex.testers.cache.cachecli;

import com.ixvodex.util.tester.CTesterException;

public class CTesterCacheCliException
extends CTesterException
{
  private static final long serialVersionUID = 3257569511921103410L;

  public static final int NO_ADAPIAPPLI = 100;

  public CTesterCacheCliException(int aWhy)
  {
    super(aWhy);
  }

  public CTesterCacheCliException(int aWhy, String aExplaination)
  {
    super(aWhy, aExplaination);
  }

  @Override
  public String whyToString(int aWhy)
  {
    switch (aWhy)
    {
      case NO_ADAPIAPPLI:
        return "NO_ADAPIAPPLI";
      default:
        return super.whyToString(aWhy);
    }

  }

}
