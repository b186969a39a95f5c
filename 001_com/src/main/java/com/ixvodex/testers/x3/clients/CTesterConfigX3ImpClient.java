/*
 * Reads the //x3imp settings from an XML document into a CX3ImpContext, which getX3ImpContext then
 * returns. All seven paths are required and are read in the constructor through getConfigParam. A
 * failure on any of them propagates and stops construction, with no defaults.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpContext;

class CTesterConfigX3ImpClient
{
    ITracer        pTracer;
    CX3ImpContext  pX3ImpContext;
    CLDomDocument  pXmlDocument;

    public CTesterConfigX3ImpClient( ITracer aTracer, CLDomDocument aXmlDocument )
        throws Exception
    {
        this.pTracer = aTracer;
        this.pXmlDocument = aXmlDocument;

        this.pX3ImpContext = new CX3ImpContext();
        this.pX3ImpContext.setServerHostname( getConfigParam( "//x3imp/adxd/host" ) );
        this.pX3ImpContext.setServerPort( getConfigParam( "//x3imp/adxd/port" ) );
        this.pX3ImpContext.setOSUserId( getConfigParam( "//x3imp/os/user" ) );
        this.pX3ImpContext.setOSPassword( getConfigParam( "//x3imp/os/password" ) );

        this.pX3ImpContext.setUserId( getConfigParam( "//x3imp/clientsettings/user" ) );
        this.pX3ImpContext.setPassword( getConfigParam( "//x3imp/clientsettings/password" ) );
        this.pX3ImpContext.setLanguage( getConfigParam( "//x3imp/clientsettings/lang" ) );

    }

    /**
     * Traces the path at level 1 when enabled, then returns the text of the single node it
     * selects. Exceptions are not caught here.
     */
    private String
    getConfigParam( String aPath )
        throws Exception
    {
        if ( pTracer.traceLevelFilter( 1 ) ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "getConfigParam" );
            wTB.appendDescr( "aPath", aPath );
            pTracer.trace( this, 1, wTB );
            pTracer.pushTraceBuffer( wTB );
        }

        String wValue = pXmlDocument.selectSingleNode( aPath ).getTextValue();

        return wValue;

    }

    CX3ImpContext
    getX3ImpContext()
    {
        return this.pX3ImpContext;
    }
}
