/*
 * Checks the startup parameter string. CParamsTable splits it into key/value pairs, then the port
 * must be present and an integer, and both output switches must be present, where "on" means true.
 * The parsed values are kept in pParams as Integer and Boolean and read back through typed getters
 * that return a default instead of throwing. A missing or malformed key makes the constructor
 * throw CServerException CONFIG_WRONG.
 */
package com.ixvodex.x3.traceserver.console;

import java.util.Enumeration;
import java.util.Hashtable;

/**Container pour les informations relatives au serveur de traces.*/
public class CServerConfig
{
    public static String PARAM_TRUE                 = "on";
    public static String PARAM_SERVER_PORT          = "trace.server.port";
    public static String PARAM_SERVER_LOCAL_SYSOUT  = "trace.server.sysout";
    public static String PARAM_SERVER_LOCAL_FILE    = "trace.server.file";
    private static String PARAM_ERROR                = "Undefined parameter";
        
    private Hashtable<String, Object> pParams;

    public CServerConfig(String aParams) throws CServerException
    {
        CParamsTable wParamsTable = new CParamsTable();
        wParamsTable.setParams(aParams);
        pParams = new Hashtable<String, Object>();
        try
        {
            pParams.put(PARAM_SERVER_PORT, verifyIntParam(wParamsTable, PARAM_SERVER_PORT));
            pParams.put(PARAM_SERVER_LOCAL_SYSOUT, verifyBoolParam(wParamsTable, PARAM_SERVER_LOCAL_SYSOUT));
            pParams.put(PARAM_SERVER_LOCAL_FILE, verifyBoolParam(wParamsTable, PARAM_SERVER_LOCAL_FILE));
        }
        catch(CServerException e)
        {
            pParams = null;
            throw e;
        }
    }

    private Boolean verifyBoolParam(CParamsTable aParamsTable, String aKey) throws CServerException
    {
        String wValue = verifyStringParam(aParamsTable, aKey);
        // Only the exact text "on" gives true; "off", "ON" or an empty value give false.
        return new Boolean(wValue.equals(PARAM_TRUE));
    }     
         
    private Integer verifyIntParam(CParamsTable aParamsTable, String aKey) throws CServerException
    {
        Integer wInt = new Integer(-1);
        String wValue = verifyStringParam(aParamsTable, aKey);
        try
        {
            // "1815" gives 1815; "abc", or the empty value left by "trace.server.port=", raises
            // CONFIG_WRONG.
            wInt = new Integer(wValue);
        }
        catch(NumberFormatException e)
        {
            throw new CServerException(CServerException.CONFIG_WRONG,"Param=["+aKey+"]not numeric : value=["+wValue+"]");
        }
        return wInt;
    }     
         
    private String verifyStringParam(CParamsTable aParamsTable, String aKey) throws CServerException
    {
        String wValue = aParamsTable.getValue(aKey);
        // A key counts as missing whether it is absent or CParamsTable dropped its pair for having
        // no '=' or an empty key.
        if(wValue==null)
            throw new CServerException(CServerException.CONFIG_WRONG,"Unknown param=["+aKey+"]");
        return wValue;
    }
    
    public String getStringValue(String aKey) 
    {
        String wValue = PARAM_ERROR;
        try
        {
            // The three stored values are Integer or Boolean, so for those keys the cast fails and
            // PARAM_ERROR is returned; an absent key yields null.
            wValue = (String)pParams.get(aKey);
        } catch (Exception e) {}
        return wValue;
    }

    public int getIntValue(String aKey) 
    {
        int wValue = -1;
        try
        {
            // An absent key gives null, whose NullPointerException is caught, so -1 is returned.
            wValue = ((Integer)pParams.get(aKey)).intValue();
        } catch (Exception e) {}
        return wValue;
    }

    public boolean getBoolValue(String aKey) 
    {
        boolean wValue = false;
        try
        {
            wValue = ((Boolean)pParams.get(aKey)).booleanValue();
        } catch (Exception e) {}
        return wValue;
    }
    
    public int getTracePort() { return getIntValue(PARAM_SERVER_PORT); }
    
    public boolean getTraceSysOut() { return getBoolValue(PARAM_SERVER_LOCAL_SYSOUT); }
    
    public boolean getTraceFile() { return getBoolValue(PARAM_SERVER_LOCAL_FILE); }
    
    public String toString()
    {
        StringBuilder wStrBuff = new StringBuilder();
        Enumeration<String> wKeys = pParams.keys();
        Enumeration<Object> wElements = pParams.elements();
        // Keys and values come from two enumerations of the same table read in step, giving text
        // such as "trace.server.port=(1815),trace.server.file=(true)," with a trailing comma.
        while(wKeys.hasMoreElements())
            wStrBuff.append(wKeys.nextElement()).append('=').append('(').append(wElements.nextElement()).append(')').append(',');
        return wStrBuff.toString();
    }
}
