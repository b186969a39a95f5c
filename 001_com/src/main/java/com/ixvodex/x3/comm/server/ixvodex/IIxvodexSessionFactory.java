package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.net.Socket;

/**
 * Class will create a instance of CSession or on class that this parent and
 * will do initialization of the session.
 *
 */
public interface IIxvodexSessionFactory {

	/**
	 * May return a CSession or a subclass. Any exception raised while creating or initializing it
	 * propagates to the caller.
	 */
	CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon) throws Exception;

}
