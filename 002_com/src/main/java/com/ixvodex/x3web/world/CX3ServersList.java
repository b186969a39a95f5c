/*
 * Keeps the servers of a solution in a child list keyed by upper-cased host name, so adding and
 * looking up by host ignore letter case. Servers are registered through addX3Server and found
 * through getX3Server or findX3Server. They are turned into text in one of three ways: a count
 * followed by numbered full descriptions, one short description per line, or one address per line
 * collected from every server. The tracer receives a debug entry for each registration attempt.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Classe représentant la liste des serveurs (CX3Server) d'une solution.
 */
class CX3ServersList extends CChildList<String, CX3Server> 
implements IDescriber, ITraceDescriber {
	
	static final String LIB_WHAT="X3Servers";
	static final String LIB_METHOD_AXS="addX3Server";
	static final String LIB_HOSTNAME="HostName";
	static final String LIB_X3SID="X3Server.id";
	
	CX3ServersList(ITracer tracer) {
		super(tracer, LIB_WHAT);
	}
	
	void addX3Server(CX3Server aX3Server) throws CX3WorldException {
		// Upper-casing here matches getX3Server, which upper-cases the requested name, so a server
		// added as srv01 is found with SRV01 or Srv01.
		String wHostName=aX3Server.getHostName().toUpperCase();
		if(!this.containsKey(wHostName)){
			this.add(wHostName, aX3Server);
			if(pTracer.isTraceDebugOn()){
				// The trace buffer is taken from the tracer and handed back after the trace call,
				// so each pop is matched by a push.
				CTraceBuffer wTB=pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_AXS);
				wTB.appendDescr(LIB_HOSTNAME, wHostName);
				aX3Server.addDescrInTB(wTB);
				wTB.appendDescr(LIB_X3SID, aX3Server.getId());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		//Serveur déjà présent.
		else{
			// A second server with the same upper-cased host name is not stored and raises no
			// exception; the first one stays and only a debug trace reports the attempt.
			if(pTracer.isTraceDebugOn()){
				CTraceBuffer wTB=pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_AXS);
				wTB.appendDescr(LIB_HOSTNAME, wHostName);
				wTB.append(" ALREADY EXIST");
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}
	
	StringBuilder addX3ServersInSB(StringBuilder wSB){
		wSB.append("NbX3Server(s)=[").append(this.size()).append(']');
		Enumeration<CX3Server> wServers=getAllX3Servers();
		// Numbering starts at 1: with two servers the text is the count [2] followed by
		// #X3Server(1) and #X3Server(2) sections.
		int wI=0;
		while(wServers.hasMoreElements()){
			wI++;
			wSB.append("\n#X3Server("+wI+"):");
			wSB.append(wServers.nextElement().toStringDescr());
		}
		return wSB;
	}
	
	String dumpX3Servers(){
		return formatDumpServers(getAllX3Servers());
	}
	
	String dumpX3ServersAdresses(){
		return formatServersAdresses(getX3serversAddresses());
	}
	
	CX3Server findX3Server(String aHostName)throws CX3WorldException{
		CX3Server wX3Server=getX3Server(aHostName);
		// Both unknown and null host names end here, since getX3Server returns null for each.
		if(wX3Server==null){
			throw new CX3WorldException(CX3WorldException.CANT_FIND_SERVER, 
										"HostName=["+aHostName+']');
		}
		return wX3Server;
	}
	
	String formatDumpServers(Enumeration<CX3Server> aEnum){
		StringBuilder wSB=new StringBuilder();
		while(aEnum.hasMoreElements()){
			CX3Server wServer=aEnum.nextElement();
			wSB.append(wServer.toStringDescrMini());
			wSB.append('\n');
		}
		return wSB.toString();
	}
	
	String formatServersAdresses(Enumeration<String> aEnum){
		StringBuilder wSB=new StringBuilder();
		while(aEnum.hasMoreElements()){
			wSB.append("Address=[").append(aEnum.nextElement()).append(']');
			wSB.append('\n');
		}
		return wSB.toString();
	}
	
	/**
	 * Retourne un enumeration des CX3Servers de la liste.
	 * @return
	 */
	Enumeration<CX3Server> getAllX3Servers(){
		return this.elements();
	}
	
	/**
	 * Retourne un enumeration des CX3Service du CX3Server de l'hôte donné,
	 * ou null si l'hôte est inconnu.
	 * @return
	 */
	Enumeration<CX3Service> getAllX3ServicesOf(String aHostName){
		CX3Server wX3Server=getX3Server(aHostName);
		if(wX3Server!=null){
			return wX3Server.getAllX3Services();
		}
		return null;
	}
	
	CX3Server getX3Server(String aId){
		if(aId!=null){
			return this.get(aId.toUpperCase());
		}
		return null;
	}
	
	Enumeration<String> getX3serversAddresses(){
		// Addresses of all servers are flattened in enumeration order, and repeated addresses are
		// kept.
		Vector<String> wAddress=new Vector<String>();
		Enumeration<CX3Server> wServers=this.elements();
		while(wServers.hasMoreElements()){
			Enumeration<String> wAddresses=
						wServers.nextElement().toAddresses();
			while(wAddresses.hasMoreElements()){
				wAddress.addElement(wAddresses.nextElement());
			}
		}
		return wAddress.elements();
	}
}// EOC.
