/*
 * Gives the IConnClient interface a minimal implementation on top of Connection for a connection
 * that reports no socket and is never running. Nearly every listener, description, host and
 * tracing method is empty or returns null, 0 or false; only ending and the remote protocol number
 * reach the Connection base, and writeSegment refuses with an error.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.IConnActivityTracer;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ILogicalErrorListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

import java.net.InetAddress;

abstract public class ConnClient extends Connection implements IConnClient
{

    public ConnClient( String addresse, int port, IAutomate automate, ITracer aTracer ) {
        super( addresse, port, automate, aTracer );
        
    }

    @Override
	public StringBuilder addDescrInSB( StringBuilder aSB ) {

        // Returns null rather than the given builder, so callers cannot chain on the result.
        return null;
    }

    @Override
	public StringBuilder addDescrInSB( StringBuilder aSB, String aSeparator ) {

        return null;
    }

    @Override
	public void addExceptionListner( IExceptionListner aExceptionListener ) {
    }

    @Override
	public void addSegmentListner( ISegmentListner aSegmentListner ) {
    }

    @Override
	public void end() {

        // Delegates to end(true); both forms only raise the stop flag through setStop.
        end( true );
    }

    @Override
	public void end( boolean aSameThread ) {

        // The aSameThread argument is ignored, so both forms behave the same.
        setStop( true );

    }

    @Override
	public boolean hasSocket() {
        // Reports no socket whatever state the connection is in.
        return false;
    }

    @Override
	public void initLogicalWait() {
    }

    @Override
	public boolean isConnectionRunning() {
        // Reports not running even after open, which does nothing here.
        return false;
    }

    @Override
	public String getCliHostname() {
        return null;
    }

    @Override
	public String getHostHostname() {
        return null;
    }

    @Override
	public InetAddress getHostInetAddresss() {
        return null;
    }

    @Override
	public int getLengthOfDescr() {
        return 0;
    }

    @Override
	public int getNbExceptionListners() {
        return 0;
    }

    @Override
	public int getNbSegmentListners() {
        return 0;
    }

    @Override
	public int getPort() {
        return 0;
    }

    @Override
	public int getRemoteProtocolNum() {
        // The remote protocol number is the one stored in Connection, set through
        // setRemoteProtocolNum below.
        return getProtocolNum();
    }

    @Override
	public boolean listenSegment( CSegment aSegment ) throws CCommException {
        // Returns false for every segment without reading it.
        return false;
    }

    @Override
	public void lockSegmentReading() {
    }

    @Override
	public boolean mustTraceThisConnection() {
        return false;
    }

    @Override
	public void open() throws CCommException {
    }

    @Override
	public ISegmentListner popSegmentListner() {
        // Returns null even after pushSegmentListner, which stores nothing.
        return null;
    }
    
	@Override
	public void pushExceptionListner(IExceptionListner aExceptionListner) {
	}
	
	@Override
	public void pushSegmentListner(ISegmentListner aSegmentListner) {
	}

    @Override
	public void razExceptionListeners() {
    }

    @Override
	public void razSegmentListeners() {
    }

    @Override
	public void removeExceptionListner( IExceptionListner aSegmentListner ) {
    }

    @Override
	public void removeSegmentListner( ISegmentListner aSegmentListner ) {
    }

    @Override
	public void setConnActivityTracer( IConnActivityTracer aConnActivityTracer ) {

    }

    @Override
	public void setExceptionListner( IExceptionListner aExceptionListner ) {
    }

    @Override
	public void setKindOfReadSeg( ESegmentKind aKindOfReadSeg ) {
    }

    @Override
	public void setKindOfReadSeg( ESegmentKind aKindOfReadSeg, int aCompleteSize ) {
    }

    @Override
	public void setLogicalErrorListner( ILogicalErrorListner aLogicalErrorListner ) {
    }

    @Override
	public void setRemoteProtocolNum( int versNum ) {
        // Writes into Connection's protocol number, so getRemoteProtocolNum returns this value
        // afterwards.
        setProtocolNum( versNum );
    }

    @Override
	public void setTraceThisConnection( boolean bool ) {
    }

    @Override
	public void unlockSegmentReading() {
    }

    @Override
	public String whichListnerAmI() {
        return null;
    }

	@Override
	public void writeSegment(CSegment aSegment) throws CCommException {
		// Every call fails with CCommException code 62, so segments cannot be written through this
		// class.
		throw new CCommException(62,"not available in kilo implementation");
		
	}
}
