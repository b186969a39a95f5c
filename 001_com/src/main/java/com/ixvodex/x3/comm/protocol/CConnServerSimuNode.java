/*
 * Server-side flow connection that owns a player object. startConn creates a new player each time
 * it runs, before the server side starts, and end() stops the player before the server. Tracing is
 * switched on for this connection.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.net.Socket;
import java.util.ArrayList;

public class CConnServerSimuNode extends CConnServer{
	private CPlayer pPlayer;//permet la lecture vers la connexion
	
	public CConnServerSimuNode(ITracer aTracer, Socket aSocket,CConnDeamon aServer, String aConnectionUsage) {
		super(aTracer,ESegmentKind.SEGFLOW, aSocket,aServer, aConnectionUsage);
		setTraceThisConnectionOn();
	}
	
	public void end(){
		if (pPlayer != null){
			pPlayer.end();
		}
		super.end();
	}
	
	/**
	 * Has no effect before startConn has created the player.
	 */
	public void setSegmentList(ArrayList<CSegment> aSegmentList){
		if (pPlayer != null){
			pPlayer.setSegmentList(aSegmentList);
		}
	}
	
	public void startConn(){
		if (isTraceCallsOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startConn");
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pPlayer = new CPlayer(pTracer);
		super.startConn();
	}


}
