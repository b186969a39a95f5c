/*
 * Builds the session for each accepted connection as a CIxvodexSessionBridge, handing it the
 * tracer, session set, socket and daemon passed by the caller. The tracer given at construction
 * serves only the factory's own level 9 trace of how many sessions exist when the call is made.
 */
package com.ixvodex.testers.x3.servers;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CSession;
import com.ixvodex.x3.comm.server.ixvodex.IIxvodexSessionFactory;

import java.net.Socket;

/**
 * Installed on the Ixvodex service by CTesterX3Server, so every new connection gets a
 * CIxvodexSessionBridge.
 */
public class CIxvodexSessionFactory implements IIxvodexSessionFactory {

	static final String LIB_METHOD_NEW           = "newSession";
	static final String LIB_NBSESSIONS_BEFORE    = "NbSessionBefore";
	
	
    /**
     * Package-private, so only code in this package can create the factory.
     */
    CIxvodexSessionFactory(ITracer aTracer) {
    	pTracer = aTracer;
    }

	/**-----------------------------------------------------------------------
	 * 
	 * @see com.ixvodex.x3.comm.server.ixvodex.IIxvodexSessionFactory#newSession(com.ixvodex.tracecli.ITracer, com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions, java.net.Socket, com.ixvodex.x3.comm.protocol.CConnDeamon)
	 */
	@Override
	public CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon) throws Exception {
		
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_NEW);
			
			// Read before the new session is built, so the count excludes the session about to be
			// returned.
			wTB.appendDescr(LIB_NBSESSIONS_BEFORE, aIxvodexSessions.size());
			
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return(new CIxvodexSessionBridge(aTracer, aIxvodexSessions, aSocket, aDeamon));
		
	}

	private ITracer pTracer;

}
