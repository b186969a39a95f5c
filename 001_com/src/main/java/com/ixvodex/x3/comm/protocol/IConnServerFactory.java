/*
 * Creates a CConnServer for a socket, giving it a tracer and a CConnDeamon; any Exception may
 * escape.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

import java.net.Socket;

public interface IConnServerFactory {
	CConnServer newConnServer(ITracer aTracer, Socket aCom, CConnDeamon aConnDeamon) throws Exception;

}
