/*
 * Handles one accepted echo connection. The daemon builds it for a socket, and each segment it
 * reads arrives in listenSegment, which only traces it. A segment produces three level-9 traces
 * from one borrowed buffer: its size and dump, its own description, and its bytes decoded as
 * UTF-8. Exceptions are passed to the base handler, and true is returned from both listeners.
 */
package com.ixvodex.testers.echo;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

public class CEchoServer extends CConnServer {

    static final String LIB_DUMP  = "Dump";
    static final String LIB_READ  = "READ  Segment";
    static final String LIB_SIZE  = "Size";

    //------------------------------------------------------------------------------------------------
    CEchoServer( ITracer aTracer, ESegmentKind aKindOfReadSeg, Socket aSocket, CConnDeamon aDeamon )
    //------------------------------------------------------------------------------------------------
    {
        super( aTracer, aKindOfReadSeg, aSocket, aDeamon, "SrvEcho" );
        setDontCloseSocket();

        final CTraceBuffer wTB = getTracer().popTraceBuffer();
        wTB.appendConstructorName();
        // addDescrInTB adds nothing here, so the constructor trace carries only the constructor
        // name.
        addDescrInTB(wTB);

        getTracer().trace( this, 9, wTB );
        getTracer().pushTraceBuffer(wTB);
    }
    
    //----------------------------------------
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB)
    //----------------------------------------
    {
        // This server adds no description of its own; the builder is returned as given.
        return aSB;
    }

    //----------------------------------------
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    //----------------------------------------
    {
        return aTB;
    }

    //------------------------------------
    @Override
    public boolean listenException( Throwable e ) 
    //------------------------------------
    {
        super.listenException(e);
        // Returns true every time, after the base class has processed the exception.
        return true;
    }

    //------------------------------------
    @Override
    public boolean listenSegment( CSegment aSegment) throws CCommException
    //------------------------------------
    {
    	traceReadSegment( aSegment );
        // The segment is only traced, and true is returned for every segment.
        return true;
    }
    
    //------------------------------------
    private String segContent( CSegment aSegment )
    //------------------------------------
    {
        try
        {
             // The standard decoder replaces malformed bytes rather than throwing. The catch
             // therefore covers the checked encoding exception and errors raised by getStream.
             return new String( aSegment.getStream(), "UTF-8" );
        }
        catch( Exception e )
        {
            // The failure's short text goes into the trace in place of the content.
            return CException.eMiniInString(e);
        }
    }

    //------------------------------------
    private void traceReadSegment( CSegment aSegment )
    //------------------------------------
    {
        traceSegment( LIB_READ, aSegment );
    }

    //------------------------------------
    private void traceSegment( String aAction, CSegment aSegment )
    //------------------------------------
    {
        final CTraceBuffer wTB = getTracer().popTraceBuffer();

        wTB.appendMethodName( aAction );
        wTB.appendDescr( LIB_SIZE, aSegment.getStreamLength() );
        wTB.appendDescr( LIB_DUMP, new String[] { aSegment.dump() } );
        
        getTracer().trace( this, 9, wTB );

        // delete empties the buffer so that each of the three traces starts fresh with the method
        // name. The buffer is pushed back only after the last trace.
        wTB.delete();
        wTB.appendMethodName( aAction );
        wTB.appendDescr( aSegment.getClass().getSimpleName(), new String[] { aSegment.toStringDescr() } );

        getTracer().trace( this, 9, wTB );

        wTB.delete();
        wTB.appendMethodName( aAction );
        wTB.appendDescr( "Content", new String[] { segContent( aSegment ) } );

        getTracer().trace( this, 9, wTB );
        getTracer().pushTraceBuffer(wTB);
    }

}
