/*
 * Runs the same page script on each formatter in the list, so the facade and the applet must give
 * the same results, messages and version. Each one gets the settings, then formats and unformats.
 * After a refused input, it must report the thrown message through getLastException.
 */
package com.ixvodex.x3.formaterJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Plays the page that holds the formatter applet: its script sets the user settings, formats,
 * unformats, and reads the last exception after a bad input. The applet needs a display
 * (-Djava.awt.headless=false will do); the public facade without applet is played always.
 */
public class CJFmtAppletTest {

	@Test
	public void pageCallsFormater() throws Exception {
		List<IJFmtFormater> wFormaters = new ArrayList<>();
		wFormaters.add(new CJFmtFormaterPublic());
		if (!GraphicsEnvironment.isHeadless()) wFormaters.add(new CJFmtApplet());
		for (IJFmtFormater wPage : wFormaters) {
			wPage.setUserDateFormat(1, "/", 1950);
			wPage.setUserDecimalSep(",");
			wPage.setUserThousandSep(" ");
			wPage.setMonthList("jan;feb;mar;apr;may;jun;jul;aug;sep;oct;nov;dec");
			wPage.setNewDynamicFormat("c", "A#", "-/_");
			wPage.setVOn();
			// Trimmed because the formatted number is padded to the width of the format.
			assertEquals("1 234,50", wPage.formatField("N3:5.2#", "1234.5", true).trim());
			assertEquals("1234.5", wPage.unformatField("N3:5.2#", "1 234,50", true));
			assertEquals("17/MAY/62", wPage.formatField("D:DD[/]MMM[/]YY", "19620517", true));
			// Empty until an input is refused; afterwards it holds "MESSAGE\n " followed by the
			// thrown message.
			assertEquals("", wPage.getLastException());
			try {
				fail(wPage.formatField("K:3c", "A+1", false));
			} catch (Exception e) {
				assertTrue(wPage.getLastException(), wPage.getLastException().contains("MESSAGE\n " + e.getMessage()));
			}
			assertEquals(CJFmtFormater.BUILD_NUM, wPage.getVersion());
		}
	}
}
