/*
 * Runs the main methods of two tester classes with System.out captured and checks the printed
 * text: one segment for each node named in the protocol bundle, and the exact start state.
 */
package com.zenvonor.x3.xml.serializer.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * Ctester2 prints the nodes of the protocol 150067 as segments of an automaton; CTesters prints the
 * start state of the automaton of the session client.
 */
public class CTestersTest {

	/**
	 * System.out is restored in finally even if main throws; the captured bytes are decoded with
	 * the default charset.
	 */
	private static String runMain(Runnable aMain) {
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(wBytes));
		try {
			aMain.run();
		} finally {
			System.setOut(wOut);
		}
		return wBytes.toString();
	}

	@Test
	public void nodesAsXml() {
		String wXml = runMain(() -> Ctester2.main(new String[0]));
		int wNbNodes = ResourceBundle.getBundle("com.ixvodex.x3.comm.protocol.defs2.prop.150067_protocol_defNodes")
				.getString("name_node").split(";").length;
		// With limit -1 the trailing empty pieces are kept, so the piece count minus one is the
		// number of <segment> tags; "a<segment>b<segment>" gives 3 pieces, so 2 segments.
		assertEquals(wNbNodes, wXml.split("<segment>", -1).length - 1);
		assertTrue(wXml, wXml.contains("<name>ND_GFD</name>"));
	}

	@Test
	public void startState() {
		assertEquals("name : LAUNCH\nsegkind : SEGBIN\nstate : WRITE\n", runMain(() -> CTesters.main(new String[0])));
	}
}
