/*
 * Opens a fixed number of client connexions for testing and later closes them. The constructor
 * parses the entry count, takes the server context from CTesterConfigIxvodexClient, and builds one
 * CIxvodexConfig with fixed timeouts, protocol number and formatting params. It then creates the
 * entries, each sharing that same context and config object. dispose closes the entries in
 * creation order.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;

import java.util.ArrayList;

public class CTesterPool
{

    CIxvodexConfig           pIxvodexConfig;
    CIxvodexContext          pIxvodexContext;

    ArrayList<CTesterPoolEntry> pConnexions = new ArrayList<CTesterPoolEntry>();
    /**
     * Set from the constructor's string argument. It is -1 when the string cannot be parsed, which
     * makes initConnexions create no entry.
     */
    int                     pNbEntry        = 0;

    ITracer                 pTracer;

    CTesterPool( ITracer aTracer, String aNbEntry, CTraceCli aTraceCli, CLDomDocument aConfigDocument )
        throws Exception
    {
        this.pTracer = aTracer;
        try {
            this.pNbEntry = Integer.parseInt( aNbEntry );
        }
        catch ( Exception e ) {
            this.pNbEntry = -1;
        }

        CTesterConfigIxvodexClient wIxvodexClientConfig = new CTesterConfigIxvodexClient(
            pTracer, aConfigDocument );
        this.pIxvodexContext = wIxvodexClientConfig.getIxvodexContext();

        if ( pTracer.traceLevelFilter( 1 ) ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            wTB.appendDescr( "NbEntry", this.pNbEntry );
            wTB.append( pIxvodexContext.toStringDescr() );
            pTracer.trace( this, 1, wTB );
            pTracer.pushTraceBuffer( wTB );
        }

        // Built here from the library default with fixed values; the document supplies only the
        // context.
        this.pIxvodexConfig = CIxvodexConfig.getDefaultConfig( aTracer );
        this.pIxvodexConfig.setProperty( "x3server.timeout.sequence", "90000" );
        this.pIxvodexConfig.setProperty( "x3server.timeout.reply", "60000" );

        this.pIxvodexConfig.setConfigProtocolNum( CIxvodexConfig.PROTOCOL_CURENT_VERSION );

        this.pIxvodexConfig.setParam( "date.format", 11 );
        this.pIxvodexConfig.setParam( "date.pivot", 1950 );
        this.pIxvodexConfig.setParam( "hour.symbol.minute", ":" );
        this.pIxvodexConfig.setParam( "num.symbol.decimal", "," );
        this.pIxvodexConfig.setParam( "num.symbol.thousand", "." );
        this.pIxvodexConfig.setParam( "install.version", "Safe X3 Web server v1" );
        this.pIxvodexConfig.setParam( "install.versnum", "16w" );

        // Traced after all settings are applied, so the logged description shows the final config.
        if ( pTracer.traceLevelFilter( 1 ) ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            wTB.append( pIxvodexConfig.toStringDescr() );
            pTracer.trace( this, 1, wTB );
            pTracer.pushTraceBuffer( wTB );
        }

        // Runs last because each entry connects at once with the context and config set above.
        initConnexions( aTraceCli );
    }

    public void
    dispose()
    {
        // Every entry is disposed, including one whose connect failed, since CTesterPoolEntry
        // catches its own failures.
        int wMax = pConnexions.size();
        for ( int wI = 0; wI < wMax; ++wI ) {
            CTesterPoolEntry wCConnexion = pConnexions.get( wI );
            wCConnexion.dispose();
        }
    }

    private void
    initConnexions( CTraceCli aTraceCli )
    {
        for ( int wI = 0; wI < this.pNbEntry; ++wI ) {
            pConnexions.add( new CTesterPoolEntry( pTracer, aTraceCli, wI,
                this.pIxvodexContext, pIxvodexConfig ) );
        }
    }

}
