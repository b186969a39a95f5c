/*
 * Client connection contract joining IConnection with segment listening and sending. It declares
 * the lifecycle (open, end with or without a logical flag, running and socket checks), client and
 * host names with the port, and the remote protocol number. It also covers listener handling and
 * text descriptions appended to a given StringBuilder, optionally with a prefix.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.protocol.IConnActivityTracer;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ILogicalErrorListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.InetAddress;

public interface IConnClient extends IConnection, ISegmentListner, ISegmentSender {

	public StringBuilder addDescrInSB(StringBuilder aResult);

	public StringBuilder addDescrInSB(StringBuilder aResult, String aPrefix);

	void end();

	void end(boolean aEndLogical);

	public String getCliHostname();

	public String getHostHostname();

	public InetAddress getHostInetAddresss();

	int getLengthOfDescr();

	int getNbExceptionListners();

	int getNbSegmentListners();

	public int getPort();

	public int getRemoteProtocolNum();

	boolean hasSocket();

	void initLogicalWait();

	boolean isConnectionRunning();

	void open() throws CCommException; // on open on connect la connexion

	/**
	 * Segment listeners have a push and a pop, exception listeners a push and a set, and each
	 * group has a raz method and a count getter.
	 */
	ISegmentListner popSegmentListner();

	void pushExceptionListner(IExceptionListner aExceptionListner);

	void pushSegmentListner(ISegmentListner aSegListner);

	void razExceptionListeners();

	void razSegmentListeners();

	void setConnActivityTracer(IConnActivityTracer aTracer);

	void setExceptionListner(IExceptionListner aExceptionListner);

	void setLogicalErrorListner(ILogicalErrorListner aLogicalErrorListner);

	void setRemoteProtocolNum(int aVersNumber);

	public void setTraceThisConnection(boolean aTraceThisConnOn);
}
