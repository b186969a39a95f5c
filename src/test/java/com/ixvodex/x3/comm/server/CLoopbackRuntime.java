/*
 * Starts a runtime whose adxd listens on a port the system reported free.
 */
package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.ITracer;

import java.net.ServerSocket;

/**
 * Test helper: a loopback runtime launched with its adxd on a free port.
 */
public final class CLoopbackRuntime {

	private CLoopbackRuntime() {
	}

	public static CX3Runtime start(ITracer aTracer) throws Exception {
		CX3Runtime wRuntime = new CX3Runtime(aTracer);
		// Port 0 lets the system pick a free port; the socket closes before launch so adxd can
		// bind it.
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wRuntime.setAdxdPort(wSocket.getLocalPort());
		}
		wRuntime.launchServices();
		return wRuntime;
	}
}
