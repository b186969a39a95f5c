/*
 * Error type for the echo tester. It adds the CANT_LOAD_CONFIG code and its label, and each
 * constructor forwards the code, cause, message or format arguments unchanged to CException.
 * whyToString turns a code into readable text for messages.
 */
package com.ixvodex.testers.echo;

import com.ixvodex.trace.CTraceUtil;
import com.ixvodex.util.CException;

public class CEchoException extends CException {

    private static final long serialVersionUID = 1959254319207397643L;

    /**
     * Raised by CEchoConfig when the properties file is missing or cannot be read.
     */
    public static final int CANT_LOAD_CONFIG = 10;

    public static final String CANT_LOAD_CONFIG_LIB = "CANT_LOAD_CONFIG";
    
    public CEchoException( int why, String aMessage )
    //----------------------------------------------------
    {
        super( why, aMessage );
    }

    public CEchoException( int why, String aFormat, Object... aArgs )
    //----------------------------------------------------
    {
        super( why, aFormat, aArgs);
    }

    public CEchoException( int why, Throwable complement )
    //----------------------------------------------------
    {
        super( why, complement );
    }

    public CEchoException( int why, Throwable complement, String aMessage )
    //----------------------------------------------------
    {
        super( why, complement, aMessage );
    }

    public CEchoException( int why, Throwable complement, String aFormat, Object... aArgs )
    //----------------------------------------------------
    {
        super( why, complement, aFormat, aArgs);
    }

    @Override
    public String whyToString( int aWhy )
    //--------------------------------------------------------------------------------
    {
        switch( aWhy )
        {
            case CANT_LOAD_CONFIG: return CANT_LOAD_CONFIG_LIB;
            // A code without a label, such as 7, goes through CTraceUtil.padNumString with width 3
            // instead of getting a name.
            default: return CTraceUtil.padNumString( aWhy, 3 );
        }
    }
}
