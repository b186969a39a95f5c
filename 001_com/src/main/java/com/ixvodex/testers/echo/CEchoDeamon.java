/*
 * Runs the listening side of the echo tester. Once started on a port, it supplies a CEchoServer
 * for each accepted socket and starts that server when the accept is reported. The constructor
 * registers the daemon itself as its own server factory and accept listener. Each callback writes
 * a level-9 trace using a buffer popped from the tracer and pushed back afterwards.
 */
package com.ixvodex.testers.echo;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.IAcceptListner;
import com.ixvodex.x3.comm.protocol.IConnServerFactory;

import java.net.Socket;

public class CEchoDeamon extends CConnDeamon implements IAcceptListner, IConnServerFactory 
{

    static final String LIB_METHOD_LA = "listenAcceptConn";
    static final String LIB_METHOD_NCS = "newConnServer";
    static final String LIB_SOCKET = "Socket";

    //------------------------------------
    CEchoDeamon( ITracer aTracer ) 
    //------------------------------------
    {
        super( aTracer, "DaemonEcho" );

        // Registration happens in the constructor so that both callbacks are set before
        // startDeamon can open the port.
        setConnServerFactory(this);
        addAcceptListner(this);
    }

    //------------------------------------
    @Override
    public void end() 
    //------------------------------------
    {
        super.end();
    }

    //------------------------------------
    @Override
    public void listenAcceptConn( CConnServer aServerConn ) throws Exception 
    //------------------------------------
    {
        // Pop and push bracket each use of the tracer's buffer, and every method here pushes it
        // back once its trace is written.
        final CTraceBuffer wTB = getTracer().popTraceBuffer();

        wTB.appendMethodName( LIB_METHOD_LA );
        getTracer().trace( this, 9, wTB );
        getTracer().pushTraceBuffer(wTB);

        aServerConn.startServer();
    }

    //------------------------------------
    @Override
    public CConnServer newConnServer( ITracer aTracer, Socket aSocket, CConnDeamon aDeamon ) throws Exception 
    //------------------------------------
    {
        final CTraceBuffer wTB = getTracer().popTraceBuffer();

        wTB.appendMethodName( LIB_METHOD_NCS );
        wTB.appendDescr( LIB_SOCKET, new String[] {aSocket.toString()} );
        
        getTracer().trace( this, 9, wTB );
        getTracer().pushTraceBuffer(wTB);
        
        // Every accepted socket gets its own server, which reads SEGFLOW segments and shares the
        // tracer and this daemon.
        return new CEchoServer( aTracer, ESegmentKind.SEGFLOW, aSocket, aDeamon );
    }

    //------------------------------------
    void startDeamon( int aPort ) 
    //------------------------------------
    {
        // The port is used as given; CTesterEcho passes CEchoConfig.getPort, which is -1 when the
        // property is missing or not a number.
        startServer(aPort);
    }
}
