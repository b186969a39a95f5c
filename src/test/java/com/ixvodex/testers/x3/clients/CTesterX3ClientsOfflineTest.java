/*
 * Runs a non-interactive clients tester through commands that need no server and checks what they
 * print. System.out is sent to a UTF-8 buffer only for as long as the seven commands run. The
 * assertions then search that single combined text for each command's expected output.
 */
package com.ixvodex.testers.x3.clients;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The offline commands of the clients console: values serialised and read back, protocol
 * numbers converted, a splash buffer decoded, protocol definitions listed.
 */
public class CTesterX3ClientsOfflineTest {

	@Test
	public void offlineCommands() throws Exception {
		CTesterX3Clients wTester = new CTesterX3Clients(new String[] { "-nointeractive" });
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
		// Autoflush is on, so each print reaches the buffer at once, and the encoding matches the
		// toString("UTF-8") read-back.
		System.setOut(new PrintStream(wBytes, true, "UTF-8"));
		try {
			wTester.execLine("newresu 5 3.14");
			wTester.execLine("newresu 8 20040331");
			wTester.execLine("loadresu .x2F.x07.xC1.x03.x0E.x0F.x5B.x41.x24");
			wTester.execLine("newist B,A,A1,3");
			wTester.execLine("protocol");
			wTester.execLine("splash buffer");
			wTester.execLine("loadpdef 150067 list node");
		} finally {
			// The console is restored before any assertion runs, so tests run later print to the
			// real console again.
			System.setOut(wOut);
		}
		String wLines = wBytes.toString("UTF-8");
		// The trailing newline in each fragment also requires that dump to end its line.
		assertTrue(wLines, wLines.contains(".x2F.x03.xC1.x03.x0E\n") && wLines.contains(".x33.x03.x02.x40.xC1\n"));
		assertTrue(wLines, wLines.contains("val=[3.1415916536] same flux  = true"));
		assertTrue(wLines, wLines.contains("ist=[B,A,A1,3]"));
		assertTrue(wLines, wLines.contains("[15000b] => [150066] [15000B]") && wLines.contains("Must be 140, 150 ou 160."));
		assertTrue(wLines, wLines.contains("SerialNum=[111222333444]"));
		assertTrue(wLines, wLines.contains(" 1182464\n"));
	}
}
