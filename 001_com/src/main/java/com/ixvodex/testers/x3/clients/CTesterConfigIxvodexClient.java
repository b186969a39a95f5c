/*
 * Reads test-client connection settings from an XML document by path and turns them into a
 * CIxvodexContext, a CIxvodexConfig and a CSadfsqConfig. The constructor does all the reading up
 * front. Required paths go through getConfigParam, so a failure on any of them stops construction,
 * while the secure flag, session weight and protocol number fall back to defaults. The config
 * getters start from library defaults on each call and then apply the stored secure flag and
 * protocol number.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.util.CCommConfig;

class CTesterConfigIxvodexClient
{
    CIxvodexContext  pIxvodexContext;
    ITracer         pTracer;
    CLDomDocument   pXmlDocument;
    /**
     * Given to the context after reading. 21 is also the fallback when the weight path is missing
     * or is not an integer.
     */
    private int     pSessionWeight = 21;
    /**
     * Set from the document in the constructor. False makes both config getters switch to an
     * unsecure connexion, and makes getSadfsqConfig skip the OS credentials.
     */
    private boolean pSecure = true;
    /**
     * Null when the optional path cannot be read. Null or empty both mean no protocol number is
     * pushed into the configs.
     */
    private String  pConfigProtocolNum = null;

    boolean
    isSecure()
    {
        return this.pSecure;
    }

    public CTesterConfigIxvodexClient( ITracer aTracer, CLDomDocument aXmlDocument )
        throws Exception
    {
        this.pTracer = aTracer;
        this.pXmlDocument = aXmlDocument;

        this.pIxvodexContext = new CIxvodexContext();
        this.pIxvodexContext.setX3ServerHostname( getConfigParam(
            "//x3server/adxd/host" ) );
        this.pIxvodexContext.setX3ServerPort( getConfigParam( "//x3server/adxd/port" ) );
        // A node that cannot be read yields true. But Boolean.parseBoolean turns any text other
        // than "true" (ignoring case) into false, so a present but misspelled value selects the
        // unsecure mode.
        this.pSecure = getConfigBoolParam( "//x3server/os/secure", true );
        this.pIxvodexContext.setOSUserId( getConfigParam( "//x3server/os/user" ) );
        this.pIxvodexContext.setOSPassword( getConfigParam( "//x3server/os/password" ) );

        this.pIxvodexContext.setX3Folder( getConfigParam( "//x3server/x3/folder" ) );
        this.pIxvodexContext.setX3UserId( getConfigParam( "//x3server/x3/user" ) );
        this.pIxvodexContext.setX3Password( getConfigParam( "//x3server/x3/password" ) );
        this.pIxvodexContext.setX3Language( getConfigParam( "//x3server/x3/lang" ) );

        // The context date comes from the clock at construction time, not from the document.
        this.pIxvodexContext.setX3Date( CStringFacilities.getValueTimeStringAAAAMMJJ() );

        // Falls back to 21 when reading or parsing fails, for example for a value such as "abc".
        this.pSessionWeight = getConfigIntParam( "//x3server/session/weight",
            21 );
        this.pIxvodexContext
            .setX3SessionWeight( this.pSessionWeight );

        // Read last and optional, so its absence neither throws nor stops the constructor.
        this.pConfigProtocolNum = this.getConfigParamOptional( "//x3server/protocol/num" );
    }

    public CIxvodexContext
    getIxvodexContext()
    {
        return this.pIxvodexContext;
    }

    private boolean
    hasConfigProtocolNum()
    {
        return this.pConfigProtocolNum != null && this.pConfigProtocolNum.length() > 0;
    }

    CIxvodexConfig
    getIxvodexConfig()
        throws Exception
    {
        // Built from the library default on each call. French defaults go first, then the optional
        // protocol number, then the unsecure switch when the secure flag is off.
        CIxvodexConfig wIxvodexConfig = CIxvodexConfig.getDefaultConfig( this.pTracer );

        // put here the test persnonalisation

        wIxvodexConfig.setFrenchDefaultParams();
        this.setSpecificProtocolNum( wIxvodexConfig );
        if ( !isSecure() ) {
            wIxvodexConfig.setUnSecureConnexion();
        }

        return wIxvodexConfig;
    }

    /**
     * Takes the common CCommConfig type so the same override serves both the CIxvodexConfig and
     * the CSadfsqConfig built here. Does nothing when no protocol number was read.
     */
    private void
    setSpecificProtocolNum( CCommConfig aCommConfig )
        throws Exception
    {
        if ( this.hasConfigProtocolNum() ) {
            String wProtocolNum = getConfigProtocolNum();
            // The trace buffer is taken from the tracer and handed back after tracing, only when
            // level 1 is enabled.
            if ( pTracer.traceLevelFilter( 1 ) ) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName( "setSpecificProtocolNum" );
                wTB.appendDescr( "ProtocolNum", wProtocolNum );
                pTracer.trace( this, 1, wTB );
                pTracer.pushTraceBuffer( wTB );
            }
            aCommConfig.setConfigProtocolNum( wProtocolNum );
        }
    }

    CSadfsqConfig
    getSadfsqConfig()
        throws Exception
    {
        // Starts from a new CSadfsqConfig and applies the protocol number before the standard
        // timeouts. Host and port are copied from the context built in the constructor.
        CSadfsqConfig wSadfsqConfig = new CSadfsqConfig( pTracer );
        this.setSpecificProtocolNum( wSadfsqConfig );

        wSadfsqConfig.setStandardTimeOuts();

        wSadfsqConfig.setHost( this.pIxvodexContext.getServerHostname() );
        wSadfsqConfig.setPort( this.pIxvodexContext.getX3ServerPort() );
        if ( !isSecure() ) {
            wSadfsqConfig.setUnSecureConnexion();
        }
        else {
            // OS credentials are passed only in secure mode.
            wSadfsqConfig.setOsUser( this.pIxvodexContext.getOSUserId() );
            wSadfsqConfig.setOsPass( this.pIxvodexContext.getOSPassword() );
        }

        // put here the test persnonalisation

        return wSadfsqConfig;
    }

    int
    getSessionWeight()
    {
        return this.pSessionWeight;
    }

    String
    getConfigProtocolNum()
    {
        return this.pConfigProtocolNum;
    }

    /**
     * Any Throwable while reading or parsing, including NumberFormatException, yields the default.
     */
    private int
    getConfigIntParam( String aPath, int aDefaultValue )
        throws Exception
    {
        try {
            return getConfigIntParam( aPath );
        }
        catch ( Throwable t ) {
            return aDefaultValue;
        }
    }

    /**
     * Returns the default only when reading fails. A value that reads but is not "true" gives
     * false, not the default.
     */
    private boolean
    getConfigBoolParam( String aPath, boolean aDefaultValue )
        throws Exception
    {
        try {
            return getConfigBoolParam( aPath );
        }
        catch ( Throwable t ) {
            return aDefaultValue;
        }
    }

    private int
    getConfigIntParam( String aPath )
        throws Exception
    {
        return Integer.parseInt( getConfigParam( aPath ) );
    }

    private boolean
    getConfigBoolParam( String aPath )
        throws Exception
    {
        return Boolean.parseBoolean( getConfigParam( aPath ) );
    }

    private String
    getConfigParamOptional( String aPath )
        throws Exception
    {
        return this.getConfigParamOptional( aPath, null );
    }

    /**
     * On any failure, the path and the failure message are traced at level 1 and aDefault is
     * returned. The one-argument overload passes null.
     */
    private String
    getConfigParamOptional( String aPath, String aDefault )
        throws Exception
    {
        try {
            return getConfigParam( aPath );
        }
        catch ( Throwable t ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "getConfigParamOptional" );
            wTB.appendText( "Optional param [%s] reading  => [%s]", aPath, t
                .getMessage() );
            pTracer.trace( this, 1, wTB );
            pTracer.pushTraceBuffer( wTB );

            return aDefault;
        }
    }

    /**
     * Every setting goes through here: the path is resolved with selectSingleNode and that node's
     * text is returned. Exceptions are not caught, so callers without a fallback fail on a path
     * that cannot be read.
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
}
