/*
 * Configuration for the print-server client, built on CCommConfig. getDefaultConfig creates an
 * instance and fills in defaults: the sequence and reply timeouts, and the current protocol
 * version when the configured protocol number differs from the current one.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Properties;

public class CX3ImpConfig  extends CCommConfig
{
    private static final long serialVersionUID = 3257845480716318256L;

    public static final String SESSION_LANGUAGE = "session.language";

    public static CX3ImpConfig getDefaultConfig(ITracer aTracer) {
        CX3ImpConfig wConfig = new CX3ImpConfig(aTracer);
        wConfig.initDefaultConfig();
        return wConfig;
    }

    protected void initDefaultConfig() {

        // Both values are stored as strings under the sequence and reply timeout keys.
        setProperty( "x3server.timeout.sequence", "999000");
        setProperty( "x3server.timeout.reply", "999000");
        
        // Any exception from setting the protocol version is swallowed, so the config keeps
        // whatever protocol number it already had.
        if( CCommConfig.PROTOCOL_CURENT_NUM != getConfigProtocolNum())
        {
            try
            {
                setConfigProtocolNum( CCommConfig.PROTOCOL_CURENT_VERSION);                
            }
            catch( Exception e)
            {
                ;
            }
            
        }

    }


    public CX3ImpConfig() {
        // The no-argument constructor uses the null tracer singleton.
        super( CTracerNull.getInstance());
    }


    public CX3ImpConfig(ITracer aTracer) {
        super(aTracer);
    }


    public CX3ImpConfig(ITracer aTracer, Properties aParams) throws CCommException {
        super(aTracer, aParams);
    }


    public CX3ImpConfig(ITracer aTracer, String aParamString) throws CCommException {
        super(aTracer, aParamString);
    }

}
