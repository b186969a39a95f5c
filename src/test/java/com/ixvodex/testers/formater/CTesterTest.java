/*
 * Runs the same console script through CConsoleTesterTest.runConsole once per formatter kind.
 * Every run must report its kind, show each expected formatted or unformatted result, and contain
 * no NOTOK.
 */
package com.ixvodex.testers.formater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.tester.CConsoleTesterTest;

import org.junit.Test;

/**
 * The formatter tester run as its console: a number and a date with user separators and a text,
 * formatted and unformatted back by a formatter of each kind (JNI: the stand-in library).
 */
public class CTesterTest {

	/**
	 * %s receives the kind. Traced results: 1254761,2 formats to 1 254 761,200000 and unformats
	 * back to 1254761.2, the date 19620517 formats to 17/05/62 and back, abcdef becomes abcd- and
	 * 12.34 becomes 1234.
	 */
	private static final String SCRIPT = "new %s\nsetdatfrmt 1 / 1950\nsetmonths\nsetdecsep ,\nsetmilsep\n"
			+ "format I N3:7.6# 1254761,2\nunformat R N3:7.6# 1254761,200000\n"
			+ "format R DZ:DD[/]MM[/]YY 19620517\nunformat R DZ:DD[/]MM[/]YY 17/05/62\n"
			+ "format I K:4X[-] abcdef\nunformat I K:2#[.]2# 12.34\ndestroy\nquit\n";

	@Test
	public void formatsAndUnformatsWithEachKind() throws Exception {
		for (String wKind : new String[] { "JAVA", "JNI" }) {
			String wText = CConsoleTesterTest.runConsole(new CTester(new String[0]), String.format(SCRIPT, wKind));
			assertTrue(wText, wText.contains("Typ=[" + wKind + "]"));
			assertTrue(wText, wText.contains("Result=[1 254 761,200000]"));
			assertTrue(wText, wText.contains("Result=[1254761.2]"));
			assertTrue(wText, wText.contains("Result=[17/05/62]"));
			assertTrue(wText, wText.contains("Result=[19620517]"));
			assertTrue(wText, wText.contains("Result=[abcd-]"));
			assertTrue(wText, wText.contains("Result=[1234]"));
			assertTrue(wText, wText.contains("destroy OK"));
			assertFalse(wText, wText.contains("NOTOK"));
		}
	}
}
