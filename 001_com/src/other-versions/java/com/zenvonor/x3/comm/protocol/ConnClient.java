/*
 * Adapts a Connection to the IConnClient interface, so a subclass can be used wherever that client
 * contract is expected. Three overrides reach inherited Connection state: the remote protocol
 * number is read and written through the connection's own protocol number, and ending the client
 * sets its stop flag. Every other listener, tracing, description and segment method does nothing
 * or returns null, zero or false.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.IConnActivityTracer;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ILogicalErrorListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

import java.net.InetAddress;

public abstract class ConnClient extends Connection implements IConnClient {

	/**
	 * Passes url, port and automate straight to the Connection constructor; being abstract, the
	 * class needs a concrete subclass.
	 */
	public ConnClient(String url, int port, IAutomate automate) {
		super(url, port, automate);
	}


	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return null;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSeparator) {
		return null;
	}

	@Override
	public void addExceptionListner(IExceptionListner aExceptionListener) {
	}

	@Override
	public void addSegmentListner(ISegmentListner aSegmentListner) {
	}

	/**
	 * end() behaves exactly as end(true).
	 */
	@Override
	public void end() {
		end(true);
	}

	/**
	 * Stopping only sets the inherited stop flag, and aWaitEnd does not change that, so end(false)
	 * and end(true) act the same.
	 */
	@Override
	public void end(boolean aWaitEnd) {
		setStop(true);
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

	/**
	 * Remote and local protocol numbers share one value: after setRemoteProtocolNum(3), both
	 * getProtocolNum() and getRemoteProtocolNum() return 3.
	 */
	@Override
	public int getRemoteProtocolNum() {
		return getProtocolNum();
	}

	@Override
	public boolean hasSocket() {
		return false;
	}

	@Override
	public void initLogicalWait() {
	}

	@Override
	public boolean isConnectionRunning() {
		return false;
	}

	@Override
	public boolean listenSegment(CSegment aCSegment) throws CCommException {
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
	public void removeExceptionListner(IExceptionListner aExceptionListner) {
	}

	@Override
	public void removeSegmentListner(ISegmentListner aSegmentListner) {
	}

	@Override
	public void setConnActivityTracer(IConnActivityTracer aConnActivityTracer) {
	}

	@Override
	public void setExceptionListner(IExceptionListner aExceptionListner) {
	}

	@Override
	public void setKindOfReadSeg(ESegmentKind aSegmentKind) {
	}

	@Override
	public void setKindOfReadSeg(ESegmentKind aSegmentKind, int aSizeToRead) {
	}

	@Override
	public void setLogicalErrorListner(ILogicalErrorListner aLogicalError) {
	}

	/**
	 * Writes through to the protocol number held by Connection, the same value
	 * getRemoteProtocolNum reads.
	 */
	@Override
	public void setRemoteProtocolNum(int aRemoteProtocolNum) {
		setProtocolNum(aRemoteProtocolNum);
	}

	@Override
	public void setTraceThisConnection(boolean aTraceThisConnection) {
	}

	@Override
	public void unlockSegmentReading() {
	}

	@Override
	public String whichListnerAmI() {
		return null;
	}

	/**
	 * Returns without writing aResponse or throwing, so no CCommException reaches the caller.
	 */
	@Override
	public void writeSegment(CSegment aResponse) throws CCommException {
	}

}
