package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * Proxy between the accepted socket and an outgoing CConnClientNode whose read mode is set by the
 * first configuration segment.
 */
public class CConnServerProxyNode extends CConnServer{
	private CConnClientNode pClientConnNode; //connexion remote facultative
		
	private final String pConnectionUsage;
	
	
	public CConnServerProxyNode(ITracer aTracer, Socket aSocket,CConnDeamon aServer, String aConnectionUsage) {
		// The server side is read as SEGFLOW; only the client side is switched to SEGNODE in
		// listenSegment.
		super(aTracer,ESegmentKind.SEGFLOW, aSocket,aServer, aConnectionUsage);
		pConnectionUsage = aConnectionUsage;
		setTraceThisConnectionOff();
	}

	
	/**
	 * Arrêt de la connexion cliente puis de la connexion serveur
	 */
	public void end(){
		// pClientConnNode may be null if startConn has not run or the client was not created; the
		// client is ended before the server side.
		if (pClientConnNode != null){
			pClientConnNode.end();
		}
		super.end();
	}
	
	public CConnClientNode getClientConnNode(){
		return pClientConnNode;
	}
	
	/**
	 * Element de configuration du proxy, si le segment lu est un segment d'informations externe alors la trame suivante est géré en mode segment
	 * @param aSegment à analyser
	 * @return si traité par super classe
	 */
	public boolean listenSegment(CSegment aSegment) throws CCommException{
		if (aSegment.isSegmentBinary()){// si on configure par segment (dans le proxy) pour la connexion Client
			if (isTraceDebugOn()){
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("dispatchSegment");
				wTB.append("BinarySegment");
				wTB.appendDescr("SegmentNum",aSegment.getSegNum());
				wTB.appendDescr("StreamLengt",aSegment.getStreamLength());
				pTracer.trace(this,9,wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// Only the first binary segment carries the configuration: a 4-byte int read from its
			// stream.
			if (aSegment.getSegNum() == 1L){ 
				int wPid = CBytesFacilities.bytesToInt(aSegment.getStream());
				if (isTraceDebugOn()){
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("dispatchSegment");
					wTB.appendDescr("Pid",wPid);
					pTracer.trace(this,9,wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// Any value other than -1 switches the client connection to node segments; with -1
				// it keeps its current read mode.
				if (wPid != -1){//si connexion interne ou remote
					pClientConnNode.setKindOfReadSeg(ESegmentKind.SEGNODE,0);
				}
			}
		}
		// Every segment, configuration or not, is still passed on to the parent class.
		return super.listenSegment(aSegment);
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
			pClientConnNode = new CConnClientNode(getTracer(),IConnConfig.NULLCONFIG,aHost, aPort,true,pConnectionUsage);
			pClientConnNode.addSegmentListner(this);
			pClientConnNode.addExceptionListner(this);
			// Must be set before open() so the first client read is a 4-byte binary segment; this
			// must match the int decoded in listenSegment.
			pClientConnNode.setKindOfReadSeg(ESegmentKind.SEGBIN,4);//echange du premier segment de configuration
			pClientConnNode.open();
		} catch (Exception e1) {
			getTracer().trace(this,".startConn",e1);
		}
		pushSegmentListner(pClientConnNode);
		if (isTraceCallsOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startConn");
			wTB.appendDescr("ServerConn",toStringDescr());
			wTB.appendDescr("ClientConn",(pClientConnNode!=null) ? pClientConnNode.toStringDescr() : "null");
			pTracer.trace(this,1,wTB);
			pTracer.pushTraceBuffer(wTB);
		}				
		super.startConn();
	}
	
}
