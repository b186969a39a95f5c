/*
 * Starts a console server tester in this process and points user.dir at 001_com/run so the clients
 * tester finds its configuration there. It then replays the given command lines, dumps the server
 * and ends it. Everything printed by both testers goes to one buffer that each test searches. The
 * helper restores System.out and user.dir in finally, so a failing command leaves neither changed
 * for other tests.
 */
package com.ixvodex.testers.x3.clients;

import static org.junit.Assert.assertTrue;

import com.ixvodex.testers.x3.servers.CTesterX3Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The console server (adxd on 16160) started, and the clients console run in the working folder
 * 001_com/run against it: session create, subprogram call, destroy, adxwhat.
 */
public class CTesterX3ClientsTest {

	@Test
	public void clientsConsoleAgainstTheConsoleServer() throws Exception {
		String wText = runAgainstTheConsoleServer("ixvodex create localhost_16160.xml", "ixvodex call xml QLFWSADD", "ixvodex destroy",
				"adxwhat get HOME localhost_16160.xml");
		assertTrue(wText, wText.contains("start END OK"));
		assertTrue(wText, wText.contains("- Ixvodex create: true"));
		assertTrue(wText, wText.contains("<![CDATA[3.75]]>") && wText.contains("callOK"));
		// The server runs in this JVM, so the HOME it reports is compared with this JVM's own
		// environment.
		assertTrue(wText, wText.contains("StringValue=[" + System.getenv("HOME") + "]"));
		assertTrue(wText, wText.contains("ServiceKind=[ADXWHAT] nbLaunchedSessions=[1]"));
		assertTrue(wText, wText.contains("end END OK"));
	}

	@Test
	public void secondCreateKeepsTheSessionAndCallTabReadsTheSwitchedFolder() throws Exception {
		String wText = runAgainstTheConsoleServer("ixvodex create localhost_16160.xml", "ixvodex switchdefs 2", "ixvodex call tab 1",
				"ixvodex create localhost_16160.xml", "ixvodex switchdefs 1", "ixvodex call xml QLFWSADD", "ixvodex destroy");
		// call tab 1 reads ACK1_INT.xml of testsackcallint; the refused second create keeps the session
		assertTrue(wText, wText.contains("ZTACK:INT") && wText.contains("- Ixvodex create: false"));
		// The first and last index of callOK differ only if it appears at least twice, so both the
		// tab call and the xml call must succeed.
		assertTrue(wText, wText.indexOf("callOK") != wText.lastIndexOf("callOK") && !wText.contains("callNOTOK"));
	}

	/**
	 * Replays aLines on a fresh clients tester against a freshly started server and returns all
	 * the text both printed.
	 */
	private static String runAgainstTheConsoleServer(String... aLines) throws Exception {
		PrintStream wOut = System.out;
		String wUserDir = System.getProperty("user.dir");
		ByteArrayOutputStream wOutput = new ByteArrayOutputStream();
		CTesterX3Server wServer = new CTesterX3Server(new String[] { "-nointeractive" });
		try {
			System.setOut(new PrintStream(wOutput, true));
			wServer.execLine("start");
			// user.dir is changed only after the server has started, so only the clients tester
			// built next resolves its files against 001_com/run.
			System.setProperty("user.dir", new File("001_com/run").getAbsolutePath());
			CTesterX3Clients wClients = new CTesterX3Clients(new String[] { "-nointeractive" });
			for (String wLine : aLines)
				wClients.execLine(wLine);
			// The clients tester is disposed before the server dump, and the dump is what the
			// session counters are read from.
			wClients.disposeTester();
			wServer.execLine("dump");
		} finally {
			// end runs in finally, so the server stops even when a client command throws.
			wServer.execLine("end");
			wServer.disposeTester();
			System.setProperty("user.dir", wUserDir);
			System.setOut(wOut);
		}
		return wOutput.toString();
	}
}
