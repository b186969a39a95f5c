package com.ixvodex.x3.comm.protocol;

import java.net.Socket;

/** Trace l'activité d'une connexion. */
public interface IConnActivityTracer {
	//
	//---------------------------------------------------------------------
	void traceConnActivity(final CConnection aConn, final Socket aSocket, final byte[] aStream);

	//---------------------------------------------------------------------
	void traceConnActivity(final CConnection aConn, final Socket aSocket, final Throwable aE);

}
