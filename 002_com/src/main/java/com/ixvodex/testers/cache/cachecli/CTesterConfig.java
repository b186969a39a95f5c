/*
 * Parses a query-style parameter string into a key/value table of tester settings: the trace
 * switch, client id, server host and port, and the canal switch, level and name. The constructor
 * requires all seven keys and converts each to a Boolean, Integer or String. On the first missing
 * key or non-numeric number it throws a CTesterCacheCliException with reason code 2. The typed
 * getters then read the table and fall back to a default instead of throwing, and toString dumps
 * every entry.
 */
package com.ixvodex.testers.cache.cachecli;

import com.ixvodex.util.CQueryString;
import com.ixvodex.util.tester.CConfigTester;

import java.util.Enumeration;


public class CTesterConfig
extends CConfigTester
{
  private static final long serialVersionUID = 3689352100425380401L;

  /**
   * Exact, case-sensitive value that makes a boolean parameter true. Any other value, such as "ON"
   * or "true", gives false.
   */
  public static String PARAM_TRUE = "on";

  public static String PARAM_TESTER_TRACE_ON          = "trace.on";
  public static String PARAM_TESTER_TRACE_CLIENT_ID   = "trace.client.id";
  public static String PARAM_TESTER_TRACE_SERVER_HOST = "trace.server.host";
  public static String PARAM_TESTER_TRACE_SERVER_PORT = "trace.server.port";
  public static String PARAM_TESTER_CANAL_ON          = "tester.canal.on";
  public static String PARAM_TESTER_CANAL_LEVEL       = "tester.canal.level";
  public static String PARAM_TESTER_CANAL_NAME        = "tester.canal.name";

  /**
   * Returned by getStringValue when reading the value as a String throws.
   */
  private static String PARAM_ERROR = "Undefined parameter";

  /**
   * Each verify call throws on a missing or bad value, so a constructor that returns has stored
   * all seven keys with typed values. Keys that are not listed here are ignored.
   */
  public CTesterConfig(String aParamstring)
  throws CTesterCacheCliException
  {
    CQueryString wQueryString = new CQueryString(aParamstring);
    try
    {
      put(PARAM_TESTER_TRACE_ON         , verifyBoolParam(wQueryString, PARAM_TESTER_TRACE_ON));
      put(PARAM_TESTER_TRACE_CLIENT_ID  , verifyStringParam(wQueryString, PARAM_TESTER_TRACE_CLIENT_ID));
      put(PARAM_TESTER_TRACE_SERVER_HOST, verifyStringParam(wQueryString, PARAM_TESTER_TRACE_SERVER_HOST));
      put(PARAM_TESTER_TRACE_SERVER_PORT, verifyIntParam(wQueryString, PARAM_TESTER_TRACE_SERVER_PORT));
      put(PARAM_TESTER_CANAL_ON         , verifyBoolParam(wQueryString, PARAM_TESTER_CANAL_ON));
      put(PARAM_TESTER_CANAL_LEVEL      , verifyIntParam(wQueryString, PARAM_TESTER_CANAL_LEVEL));
      put(PARAM_TESTER_CANAL_NAME       , verifyStringParam(wQueryString, PARAM_TESTER_CANAL_NAME));
    }
    catch (CTesterCacheCliException e)
    {
      throw e;
    }
  }

  private Boolean verifyBoolParam(CQueryString wQueryString, String aKey)
  throws CTesterCacheCliException
  {
    String wValue = verifyStringParam(wQueryString, aKey);
    return new Boolean (wValue.equals(PARAM_TRUE));
  }

  /**
   * For example, "trace.server.port=8080" stores 8080, while "trace.server.port=abc" throws code 2
   * with the key and value in the message. The initial -1 is never returned, because a parse
   * failure throws.
   */
  private Integer verifyIntParam(CQueryString wQueryString, String aKey)
  throws CTesterCacheCliException
  {
    Integer wInt = new Integer(-1);
    String wValue = verifyStringParam(wQueryString, aKey);
    try
    {
      wInt = new Integer(wValue);
    }
    catch (NumberFormatException e)
    {
      throw new CTesterCacheCliException(
        2,
        "Param=["+aKey+"]not numeric : value=["+ wValue+"]");
    }
    return wInt;
  }

  /**
   * Base of the other two checks. A key absent from the query string yields null, and that becomes
   * a code-2 exception.
   */
  private String verifyStringParam(CQueryString aQueryString, String aKey)
  throws CTesterCacheCliException
  {
    String wValue = aQueryString.getValue(aKey);
    if (wValue == null)
    {
      throw new CTesterCacheCliException(
        2,
        "Unknown param=["+aKey+"]");
    }
    return wValue;
  }

  public String getStringValue(String aKey)
  {
    String wValue = PARAM_ERROR;
    try
    {
      wValue = (String)get(aKey);
    }
    catch (Exception e) {  }
    return wValue;
  }

  /**
   * Returns -1 when reading the value as an Integer fails, so this fallback cannot be told apart
   * from a stored -1.
   */
  public int getIntValue(String aKey)
  {
    int wValue = -1;
    try
    {
      wValue = ((Integer)get(aKey)).intValue();
    }
    catch (Exception e) {  }
    return wValue;
  }

  /**
   * Likewise returns false when the value cannot be read as a Boolean.
   */
  public boolean getBoolValue(String aKey)
  {
    boolean wValue = false;
    try
    {
      wValue = ((Boolean)get(aKey)).booleanValue();
    }
    catch (Exception e) {  }
    return wValue;
  }

  /**
   * Typed accessors for the seven settings that the constructor stores.
   */
  public boolean getTraceOn()
  {
    return getBoolValue(PARAM_TESTER_TRACE_ON);
  }

  public String getTraceClientId()
  {
    return getStringValue(PARAM_TESTER_TRACE_CLIENT_ID);
  }

  public String getTraceServerHost()
  {
    return getStringValue(PARAM_TESTER_TRACE_SERVER_HOST);
  }

  public int getTraceServerPort()
  {
    return getIntValue(PARAM_TESTER_TRACE_SERVER_PORT);
  }

  public boolean getCanalOn()
  {
    return getBoolValue(PARAM_TESTER_CANAL_ON);
  }

  public String getCanalName()
  {
    return getStringValue(PARAM_TESTER_CANAL_NAME);
  }

  public int getCanalLevel()
  {
    return getIntValue(PARAM_TESTER_CANAL_LEVEL);
  }

  /**
   * Builds "key=(value)," for each entry, leaving a trailing comma. It walks keys() and elements()
   * side by side, so both must enumerate the entries in the same order.
   */
  @Override
  public String toString()
  {
    StringBuilder wStrBuff = new StringBuilder();

    Enumeration<?> wKeys = keys();
    Enumeration<?> wElements = elements();

    while (wKeys.hasMoreElements())
    {
      wStrBuff.append(wKeys.nextElement())
        .append("=(")
        .append(wElements.nextElement())
        .append("),");
    }

    return wStrBuff.toString();
  }

}
