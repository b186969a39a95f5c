/*
 * Runs a real server tester through CConsoleTester.main with System.in replaced by typed text. The
 * test then checks how each line was dispatched and that nothing after quit runs.
 */
package com.ixvodex.util.tester;

import static org.junit.Assert.assertTrue;

import com.ixvodex.testers.x3.servers.CTesterX3Server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Typed lines go through the console of a real tester to its command handler.
 */
public class CConsoleTesterTest {

	/**
	 * Runs the tester's console on the typed lines and gives what it printed.
	 */
	public static String runConsole(CConsoleTester aTester, String aLines) throws Exception {
		// Both standard streams are saved so that the finally block can put them back even if main
		// throws.
		InputStream wIn = System.in;
		PrintStream wOut = System.out;
		ByteArrayOutputStream wOutput = new ByteArrayOutputStream();
		try {
			// The lines are encoded with the platform charset, and main reads them from this
			// replaced System.in.
			System.setIn(new ByteArrayInputStream(aLines.getBytes()));
			System.setOut(new PrintStream(wOutput, true));
			CConsoleTester.main(aTester);
		} finally {
			System.setIn(wIn);
			System.setOut(wOut);
		}
		return wOutput.toString();
	}

	@Test
	public void dispatchesTypedLines() throws Exception {
		// The lines are: test, an empty line, DUMP in upper case, an unknown foo, help, quit, and
		// a last test that must never run.
		String wText = runConsole(new CTesterX3Server(new String[0]), "test\n\nDUMP\nfoo\nhelp\nquit\ntest\n");
		// After a command ends, the console prints the > prompt for the next line.
		assertTrue(wText, wText.contains("test START\ntest END OK\n> "));
		// dump without a started runtime fails, and the console goes on
		assertTrue(wText, wText.contains("dump END NOTOK"));
		assertTrue(wText, wText.contains("Unknown command [foo]"));
		// help prints each command with its description on a tab-indented line.
		assertTrue(wText, wText.contains("quit\n\t Termine le testeur"));
		// nothing is run after quit
		assertTrue(wText, wText.indexOf("test END OK") == wText.lastIndexOf("test END OK"));
	}
}
