/*
 * Configuration error thrown by CServerConfig and the CServer constructor with code CONFIG_WRONG;
 * whyToString names that code and passes any other code to CException.
 */
package com.ixvodex.x3.traceserver.console;

import com.ixvodex.trace.CException;

public class CServerException
    extends CException
{
    private static final long serialVersionUID = -194271483294675557L;
    public static final int CONFIG_WRONG = 1;
    public CServerException(int aWhy)
    {
        super(aWhy);
    }
    public CServerException(int aWhy, String arg)
    {
        super(aWhy, arg);
    }
    public String whyToString(int aWhy)
    {
        switch(aWhy)
        {
            case CONFIG_WRONG:
                return "CONFIG_WRONG";
            default:
                return super.whyToString(aWhy);
        }
    }
}
