/*
 * Starts the echo tester's server on a free port written into configs/echo/echo.properties under a
 * temporary user.dir. A client sends a text over a socket, and the test waits until the server
 * traces it. The end command must then close the listener. Traces are captured by an anonymous
 * subclass whose initializer replaces pTracer, so the replacement is in place before initTester
 * and start.
 */
package com.ixvodex.testers.echo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.tracecli.CAbstractTracer;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The echo tester starts its server on the port of configs/echo/echo.properties, which traces the
 * segments a client sends.
 */
public class CTesterEchoTest {

	@Test
	public void startReadsSegmentsEnd() throws Exception {
		int wPort;
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		File wDir = Files.createTempDirectory("echo").toFile();
		new File(wDir, "configs/echo").mkdirs();
		Files.write(new File(wDir, "configs/echo/echo.properties").toPath(), ("port=" + wPort).getBytes());
		// StringBuffer methods are synchronized, so traces appended by another thread are seen
		// safely by the polling loop.
		StringBuffer wTraces = new StringBuffer();
		String wUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", wDir.getPath());
		try {
			CTesterEcho wTester = new CTesterEcho(new String[] { "-nointeractive" }) {
				{
					pTracer = new CAbstractTracer() {
						@Override
						public void trace(Object aObj, int aLevel, String aS) {
							wTraces.append(aS).append('\n');
						}
					};
				}
			};
			wTester.initTester();
			wTester.execLine("start");
			try (Socket wClient = new Socket("localhost", wPort)) {
				OutputStream wOut = wClient.getOutputStream();
				wOut.write("hello echo".getBytes("UTF-8"));
				wOut.flush();
				// The loop polls at most 100 times at 20 ms, about two seconds, and stops as soon
				// as the content has been traced.
				for (int wI = 0; wI < 100 && wTraces.indexOf("Content=[hello echo]") < 0; wI++) Thread.sleep(20);
			}
			assertTrue(wTraces.toString(), wTraces.indexOf("Content=[hello echo]") > -1);
			wTester.execLine("end");
			// After end, a new connection must throw ConnectException; reaching fail means the
			// port still accepts.
			try (Socket wClient = new Socket("localhost", wPort)) {
				fail("the server still listens");
			} catch (ConnectException e) {
				// ended
			}
		} finally {
			// Restoring user.dir matters because other tests in the same JVM read it.
			System.setProperty("user.dir", wUserDir);
		}
	}
}
