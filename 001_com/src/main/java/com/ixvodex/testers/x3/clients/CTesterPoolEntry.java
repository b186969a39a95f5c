/*
 * Wraps one client connexion of the pool. The constructor opens a trace channel named after its
 * index, builds a CIxvodexClient on that channel and connects with the given context. dispose
 * disconnects and releases the channel. Connect and deconnect failures are traced and swallowed,
 * so an entry exists even when its connexion never opened.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexRequest;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

class CTesterPoolEntry
{
    CIxvodexClient    pIxvodexClient;
    int              pIdx;
    private CTraceCliChanel pTraceChanel;
    /**
     * Kept so that dispose can destroy the channel created from it.
     */
    private final CTraceCli pTraceCli;
    ITracer          pTracer;

    public CTesterPoolEntry( ITracer aTracer, CTraceCli aTraceCli, int aIdx,
        CIxvodexContext aIxvodexContext, CIxvodexConfig aIxvodexConfig )
    {
        this.pTracer = aTracer;
        this.pTraceCli = aTraceCli;
        this.pIdx = aIdx;

        if ( pTracer.traceLevelFilter( 1 ) ) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            wTB.appendDescr( "idx", pIdx );
            pTracer.trace( this, 1, wTB );
            pTracer.pushTraceBuffer( wTB );
        }

        CIxvodexReply wIxvodexReply = new CIxvodexReply( aTracer,
            1, 1 );

        // Each entry gets its own channel, named CNX plus the index, so entry 3 traces to CNX3.
        this.pTraceChanel = aTraceCli.newChanel( "CNX" + this.pIdx,
            9 );

        this.pIxvodexClient = new CIxvodexClient( pTraceChanel, aIxvodexConfig,
            IIxvodexClient.ETypeClient.KILO );
        try {
            // The reply returned by connect replaces the local one but is not kept beyond the
            // constructor.
            wIxvodexReply = this.pIxvodexClient.connect( aIxvodexContext,
                wIxvodexReply );
        }
        catch ( Exception e ) {
            pTracer.trace( this, "<init>", e );
        }
    }

    public void dispose()
    {
        try {
            CIxvodexReply wIxvodexReply = new CIxvodexReply( pTracer,
                1075, 1 );
            IIxvodexRequest wRequest = new CIxvodexRequest( this.pIxvodexClient,
                wIxvodexReply );

            // Deconnect runs before the channel the client was built with is destroyed.
            this.pIxvodexClient.deconnect( wRequest );
        }
        catch ( Exception e ) {
            pTracer.trace( this, "dispose", e );
        }

        this.pTraceCli.destroyChanel( this.pTraceChanel );
        // Both references are cleared after release, so using the entry after dispose would hit
        // null fields.
        this.pTraceChanel = null;
        this.pIxvodexClient = null;

    }
}
