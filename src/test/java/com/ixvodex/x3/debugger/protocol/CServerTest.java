package com.ixvodex.x3.debugger.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The debugger's server and the engine's connection over loopback, UTF-16BE frames. */
public class CServerTest {

	private final List<CMessage> pReceived = new Vector<>();

	@Test
	public void serverAndClientExchange() throws Exception {
		CServer wServer = startServer();
		CClientConn wClient = new CClientConn(CTracerNull.getInstance(), "localhost", pPort);
		List<CMessage> wAnswers = new Vector<>();
		wClient.addMessageListener(wAnswers::add);
		wClient.open();
		wClient.writeMess(new CMessage(1, "simulator.exe"));
		await(() -> pReceived.size() == 1);
		assertEquals("simulator.exe", pReceived.get(0).getBuffer());
		await(wServer::hasConn);
		wServer.getFirstConnInList().writeMess(new CMessage(41, "line"));
		await(() -> wAnswers.size() == 1);
		assertEquals(41, wAnswers.get(0).getOrder());
		wServer.end();
	}

	/** a frame of a wrong version is dropped, the reader finds the next sync; a closed peer is forgotten */
	@Test
	public void wrongFrameSkippedAndRemoteClose() throws Exception {
		CServer wServer = startServer();
		try (Socket wSocket = new Socket("localhost", pPort)) {
			Writer wWriter = new OutputStreamWriter(wSocket.getOutputStream(), "UTF-16BE");
			wWriter.write("xx\u0007B000003410abc" + new CMessage(99, "").toSream());
			wWriter.flush();
			await(() -> pReceived.stream().anyMatch(m -> m != null));
			assertEquals(99, pReceived.stream().filter(m -> m != null).findFirst().get().getOrder());
			await(wServer::hasConn);
		}
		await(() -> !wServer.hasConn());
		wServer.end();
		assertFalse(wServer.isAlive());
	}

	private int pPort;

	private CServer startServer() throws Exception {
		try (ServerSocket wFree = new ServerSocket(0)) {
			pPort = wFree.getLocalPort();
		}
		CServer wServer = new CServer(CTracerNull.getInstance(), pReceived::add);
		wServer.start(pPort);
		assertTrue(wServer.isOpened());
		return wServer;
	}

	private static void await(BooleanSupplier aCondition) throws Exception {
		for (int wI = 0; wI < 250 && !aCondition.getAsBoolean(); wI++) {
			Thread.sleep(20);
		}
		assertTrue(aCondition.getAsBoolean());
	}
}
