/*
 * Starts a trace server on a free loopback port and connects a CTraceCli with a single channel to
 * it. CViewerHost acts as both the viewer and the host of the server. CViewerHost is the state the
 * two threads share. The server side appends the lines it shows and reports its merger file, while
 * the test sets the filter level the server passes on to the client. Its fields are therefore
 * volatile or copy-on-write. Delivery is asynchronous, so every check polls through waitFor.
 */
package com.ixvodex.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A trace client of the project sends its lines over loopback to a trace server, which shows them
 * and writes them in its merger file; the level chosen in the viewer reaches the client.
 */
public class CTraceSrvMainTest {

	/** keeps the lines shown and the merger file opened */
	class CViewerHost implements ITraceViewer, ITraceSrvHost {
		/**
		 * The level the viewer offers. Tests change it before open or while the client runs, and
		 * the client learns of the change later.
		 */
		volatile int pFilter = 9;
		final List<String> pLines = new CopyOnWriteArrayList<String>();
		/**
		 * Set when the server reports the merger file opened, and cleared when it reports it
		 * closed.
		 */
		volatile CTraceMergerFile pMergerFile;

		public void addLineColor(String aText, int aColor) {
			pLines.add(aText);
		}

		public int getFilterLevel() {
			return pFilter;
		}

		public boolean getViewDelta() {
			return false;
		}

		public boolean getViewLevel() {
			return true;
		}

		public boolean getViewLocalTrace() {
			return false;
		}

		public boolean getViewName() {
			return true;
		}

		public boolean getViewObj() {
			return true;
		}

		public void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen) {
			pMergerFile = aOpen ? aTraceMergerFile : null;
		}

		public void stopService() {
		}
	}

	@Rule
	public TemporaryFolder pDir = new TemporaryFolder();
	private final CViewerHost pViewer = new CViewerHost();
	private CTraceSrvMain pServer;
	private CTraceCli pTraceCli;

	/**
	 * Runs after each test. The client channels are destroyed before the server ends.
	 */
	@After
	public void end() {
		pTraceCli.destroyAllChanels();
		pServer.end();
	}

	private CTraceCliChanel open() throws Exception {
		int wPort;
		// Port 0 makes the system choose a free port. That socket is closed at once, so the server
		// can open the same port.
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wPort = wSocket.getLocalPort();
		}
		// The temporary folder root is passed to the CTraceConfig the server is given.
		pServer = new CTraceSrvMain(CTracerNull.getInstance(), pViewer, "SRV", pViewer, null, new CTraceConfig(true, pDir.getRoot().getPath()));
		assertTrue(pServer.open(wPort));
		pTraceCli = new CTraceCli("CLI", true, "localhost", wPort);
		// The shown lines are prefixed CLI.CH, taken from the client and channel names given here.
		return pTraceCli.newChanel("CH", 9);
	}

	private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		// Polls up to 200 times, 10 ms apart, about 2 s in all. It then asserts once more, so a
		// timeout fails the test.
		for (int wI = 0; wI < 200 && !aCondition.getAsBoolean(); wI++) {
			Thread.sleep(10);
		}
		assertTrue(aCondition.getAsBoolean());
	}

	@Test
	public void linesReachTheViewerAndTheMergerFile() throws Exception {
		CTraceCliChanel wChanel = open();
		wChanel.trace(this, 5, "hello\nworld");
		waitFor(() -> pViewer.pLines.size() == 1);
		// The viewer line reads client.channel, then the level, then the class of the traced
		// object, and the newline of the message appears as §.
		assertEquals("CLI.CH 5 CTraceSrvMainTest> hello\u00a7world", pViewer.pLines.get(0));
		String wFile = pViewer.pMergerFile.getFileName();
		// The file is read only after the server has ended. The expected text has a time delta
		// before the class and a tab after the newline.
		pServer.end();
		String wText = new String(Files.readAllBytes(Paths.get(wFile)), StandardCharsets.UTF_8);
		assertTrue(wText, wText.endsWith(" CLI.CH 5 +    0ms CTraceSrvMainTest> hello\n\tworld\n"));
	}

	@Test
	public void theLevelOfTheViewerFiltersTheClient() throws Exception {
		pViewer.pFilter = 1;
		CTraceCliChanel wChanel = open();
		// With the viewer at 1, the client must first learn that level 5 is filtered out before
		// the test traces.
		waitFor(() -> !wChanel.traceLevelFilter(5));
		wChanel.trace(this, 5, "param");
		wChanel.trace(this, 1, "call");
		waitFor(() -> pViewer.pLines.size() == 1);
		// The level 5 line is dropped at the client, so the only line shown is the level 1 one.
		assertTrue(pViewer.pLines.get(0).endsWith("call"));
		// the checkbox "trace on" unchecked: nothing at all
		pViewer.pFilter = 0;
		// At 0 even level 1 is refused.
		waitFor(() -> !wChanel.traceLevelFilter(1));
		pViewer.pFilter = 9;
		waitFor(() -> wChanel.traceLevelFilter(9));
		// Once back at 9, level 10 is still above the limit and refused.
		assertFalse(wChanel.traceLevelFilter(10));
	}
}
