/*
 * Exception for window description failures that carries a CException nature: 40 when the
 * description cannot be obtained and 41 when an error occurs while obtaining it.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.util.CException;

public class CDescrException extends CException
{
    private static final long serialVersionUID = -2029546078256657757L;
    public static final int CANT_GET_WINDOW_DESCR = 40;
    public static final int ERR_WHEN_GET_WINDOW_DESCR = 41;

    public CDescrException(int aNature, String aMessage)
    {
        super(aNature, aMessage);
    }

    public CDescrException(int aNature, Throwable aException)
    {
        super(aNature, aException);
    }

    public CDescrException(int aNature, Throwable aException, String aMessage)
    {
        super(aNature, aException, aMessage);
    }

    /**
     * Gives the two local natures their constant names; any other code falls through to
     * CException's own mapping.
     */
    @Override
    public String whyToString(int aWhy)
    {
        switch (aWhy)
        {
        	case CANT_GET_WINDOW_DESCR:
        		return "CANT_GET_WINDOW_DESCR";
        	case ERR_WHEN_GET_WINDOW_DESCR:
        		return "ERR_WHEN_GET_WINDOW_DESCR";
        }
        return super.whyToString(aWhy);
    }
}
