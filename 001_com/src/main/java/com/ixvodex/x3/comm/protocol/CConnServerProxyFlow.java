/*
 * Server-side flow connection that can open a second, client flow connection to a given host and
 * port and link the two. The server listens to the client's segments and exceptions, and the
 * client is pushed as a segment listener of the server. end() stops the client, when one exists,
 * before the server. Tracing is switched off for this connection when it is built.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.net.Socket;

public class CConnServerProxyFlow extends CConnServer{
	
	private CConnClientFlow pClientConnFlow; //connexion remote facultative
	private String pConnectionUsage;	
	
	CConnServerProxyFlow(ITracer aTracer, Socket aSocket, CConnDeamon aServer, String aConnectionUsage) {
		super(aTracer, ESegmentKind.SEGFLOW, aSocket, aServer, aConnectionUsage);
		pConnectionUsage = aConnectionUsage;
		setTraceThisConnectionOff();
	}

	/**
	 * Arrêt de la connexion cliente puis de la connexion serveur
	 */
	public void end(){
		// pClientConnFlow is null until startConn(host, port) has created it.
		if (pClientConnFlow != null){
			pClientConnFlow.end();
		}
		super.end();
	}

	public void startConn(String aHost, int aPort){
		if (isTraceCallsOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startConn");
			wTB.appendDescr("Host",aHost);
			wTB.appendDescr("Port",aPort);
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// If creating or opening the client fails, the exception is only traced; the listener
			// push and the server start below still run.
			pClientConnFlow = new CConnClientFlow(getTracer(),IConnConfig.NULLCONFIG,aHost, aPort,pConnectionUsage);
			pClientConnFlow.addSegmentListner(this);
			pClientConnFlow.addExceptionListner(this);
			pClientConnFlow.open();
		} catch (Exception e1) {
			getTracer().trace(this,".startConn",e1);
		}
		pushSegmentListner(pClientConnFlow);
		if (isTraceCallsOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startConn");
			wTB.appendDescr("ServerConn",toStringDescr());
			wTB.appendDescr("ClientConn",(pClientConnFlow!=null) ? pClientConnFlow.toStringDescr() : "null");
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}				
		super.startConn();
	}
	
}
