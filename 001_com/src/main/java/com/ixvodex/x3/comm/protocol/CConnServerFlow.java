package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

import java.net.Socket;

/**
 * Version of the class CConnServer with usual flow's treatment. <br>
 * 
 *
 */
public class CConnServerFlow extends CConnServer {

	/**
	 * @param aTracer
	 * @param aSocket
	 * @param aServer
	 * @param aConnectionUsage
	 */
	CConnServerFlow(ITracer aTracer, Socket aSocket, CConnDeamon aServer, String aConnectionUsage) {
		// Reads with the SEGFLOW kind. The daemon builds this connection when it has no factory
		// and its mode is not one of the node or action kinds.
		super(aTracer,ESegmentKind.SEGFLOW,aSocket,aServer,aConnectionUsage);
	}



}
