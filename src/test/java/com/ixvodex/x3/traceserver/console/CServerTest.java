/*
 * Starts the console trace server in its own JVM on a free port, with screen and file output on,
 * and a reader thread copies everything it prints into pOutput. Commands go in on its standard
 * input, each typed only once the number of "=>" prompts in that output reaches the expected
 * count, so they are sent one at a time in step with the console. A trace client sends one line in
 * between. The test then checks the printed replies, the exit code and the file written in the
 * temporary working folder.
 */
package com.ixvodex.x3.traceserver.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTraceCli;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console trace server run as a program: typed commands, and the lines of a trace client
 * printed.
 */
public class CServerTest {

	@Rule
	public TemporaryFolder pDir = new TemporaryFolder();
	/**
	 * A StringBuffer, because the reader thread appends to it while the test thread reads it.
	 */
	private final StringBuffer pOutput = new StringBuffer();

	private int countPrompts() {
		// The limit -1 keeps trailing empty pieces, so a prompt at the very end still counts:
		// "a=>b=>" splits into three pieces, giving 2.
		return pOutput.toString().split("=>", -1).length - 1;
	}

	/** types aCommand once the console shows its prompt number aNbPrompts and aAwaited */
	private void type(Writer aIn, int aNbPrompts, String aAwaited, String aCommand) throws Exception {
		// Waits at most 500 × 20 ms, about 10 s, then types the command anyway, and the later
		// assertions report the miss. An empty aAwaited is always found, at index 0.
		for (int wI = 0; wI < 500 && (countPrompts() < aNbPrompts || pOutput.indexOf(aAwaited) < 0); wI++) {
			Thread.sleep(20);
		}
		aIn.write(aCommand + "\n");
		aIn.flush();
	}

	@Test
	public void commandsAndClientLines() throws Exception {
		int wPort;
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		// The child uses the same java binary and class path as the test, so the server class
		// loads there. The single argument joins the settings with &.
		ProcessBuilder wPB = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				CServer.class.getName(), "trace.server.port=" + wPort + "&trace.server.sysout=on&trace.server.file=on");
		// Stderr is merged, so its lines also land in pOutput.
		wPB.directory(pDir.getRoot()).redirectErrorStream(true);
		Process wProcess = wPB.start();
		new Thread(() -> {
			try (Reader wReader = new InputStreamReader(wProcess.getInputStream(), StandardCharsets.UTF_8)) {
				for (int wChar; (wChar = wReader.read()) != -1;) {
					pOutput.append((char) wChar);
				}
			} catch (Exception e) {
				// the process ended
			}
		}).start();
		try (Writer wIn = new java.io.OutputStreamWriter(wProcess.getOutputStream(), StandardCharsets.UTF_8)) {
			type(wIn, 2, "", "help");
			type(wIn, 3, "", "args");
			CTraceCli wTraceCli = new CTraceCli("CLI", true, "localhost", wPort);
			wTraceCli.newChanel("CH", 9).trace(this, 1, "hello");
			// The fourth prompt also waits for the client's line, so state runs while the client
			// is still connected and prints NbConns=[1].
			type(wIn, 4, "CServerTest> hello", "state");
			type(wIn, 5, "", "vers");
			type(wIn, 6, "", "test");
			type(wIn, 7, "", "infos");
			type(wIn, 8, "", "quit");
			assertTrue(wProcess.waitFor(10, TimeUnit.SECONDS));
			// The client's channels are destroyed only after the server has ended.
			wTraceCli.destroyAllChanels();
		}
		String wText = pOutput.toString();
		// quit ends the process with exit code 1.
		assertEquals(1, wProcess.exitValue());
		assertTrue(wText, wText.contains("help,args,state,infos,quit,test,vers"));
		assertTrue(wText, wText.contains("trace.server.port=(" + wPort + ")"));
		assertTrue(wText, wText.contains(" CLI.CH 1 +    0ms CServerTest> hello"));
		assertTrue(wText, wText.contains("NbConns=[1]\n  CLI address="));
		assertTrue(wText, wText.contains("test ok!"));
		assertTrue(wText, wText.contains("  - os.name=["));
		assertTrue(wText, wText.contains("CTraceServer.main : end"));
		// the lines are written in the merger file, in the current directory
		assertTrue(pDir.getRoot().list()[0].startsWith("ServBatch_"));
	}
}
