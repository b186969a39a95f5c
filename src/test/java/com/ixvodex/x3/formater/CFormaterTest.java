/*
 * Checks the formatter's rules on a fresh formatter per test, set for day-first dates with "/", a
 * decimal comma, blank thousands and French month names. The tests cover dates, decimals, V and Z
 * modes, texts and dynamic formats, the error messages of bad input, and the qualifier's reference
 * file. format and unformat build a CFormatJni from the format text. Their last argument picks raw
 * data, with "." as decimal separator, over data in the user's notation. Setting changes do not
 * carry over, since @Before builds a new formatter each time.
 */
package com.ixvodex.x3.formater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.xml.CDomFacilities;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The format rules of the formatter: qualifiers, dates, decimals, V and Z modes, bad input.
 */
public class CFormaterTest {

	private IFormater pFormater;

	@Before
	public void newFormater() throws Exception {
		pFormater = CFormaterFactory.newFormater(CTracerNull.getInstance(), "JAVA");
		pFormater.setUserDateFormat(1, "/", 1950);
		pFormater.setUserDecimalSep(",");
		pFormater.setUserThousandSep(" ");
		pFormater.setMonthList("janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;decembre");
	}

	private String format(String aFormat, String aValue, boolean aRoughData) throws Exception {
		return pFormater.formatField(new CFormatJni(CTracerNull.getInstance(), aFormat), aValue, aRoughData);
	}

	private String unformat(String aFormat, String aValue, boolean aRoughData) throws Exception {
		return pFormater.unformatField(new CFormatJni(CTracerNull.getInstance(), aFormat), aValue, aRoughData);
	}

	private void assertRefused(String aFormat, String aValue, String aMessage) {
		try {
			// fail throws an AssertionError, which the catch of Exception does not take, so the
			// test fails when nothing is refused.
			fail(format(aFormat, aValue, false));
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(aMessage));
		}
	}

	/** the qualifier file of the tester: each result is its reference, bad input gives the error */
	@Test
	public void qualifierFile() throws Exception {
		Document wDoc = CDomFacilities.getDocument(CFileFacilities.getFileDataString("002_com/run/formater/acxfmt.xml"));
		// After validation, each element's dllresult must equal its refresult, with its fmt as the
		// message.
		new CQualifier(CTracerNull.getInstance()).execValidation(wDoc);
		NodeList wFmts = CDomFacilities.getFirstChildElmtByTag(CDomFacilities.getNodeByTagName(wDoc, "conf"), "fmts").getElementsByTagName("*");
		// The last element is left out of the loop: it holds bad input, and its dllresult is the
		// error checked after the loop.
		for (int wI = 0; wI < wFmts.getLength() - 1; wI++) {
			Element wElmt = (Element) wFmts.item(wI);
			assertEquals(wElmt.getAttribute("fmt"), wElmt.getAttribute("refresult"), wElmt.getAttribute("dllresult"));
		}
		assertTrue(((Element) wFmts.item(wFmts.getLength() - 1)).getAttribute("dllresult").startsWith("FormatField - Unexpected character"));
	}

	@Test
	public void qualifierRefusesBadSettings() throws Exception {
		for (String wSetting : new String[] { "<setting what=\"monthslist\"><month id=\"jan\"/></setting>", "<setting what=\"foo\"/>" }) {
			try {
				new CQualifier(CTracerNull.getInstance()).execValidation(CDomFacilities.getDocument("<acxfmt><conf><settings>" + wSetting + "</settings></conf></acxfmt>"));
				fail(wSetting);
			} catch (Exception e) {
				// Each bad setting has its own message: the month list with one month mentions
				// "only [1]", and the unknown setting names "[foo]".
				assertTrue(e.getMessage(), e.getMessage().contains("only [1]") || e.getMessage().contains("[foo]"));
			}
		}
	}

	@Test
	public void dates() throws Exception {
		// The raw result is year, month, day; "49" lies below the pivot's year 50, so it falls in
		// 2049.
		assertEquals("20490517", unformat("D:DD[/]MM[/]YY", "17/05/49", true));
		// years without century: above the pivot's year in its century, else in the next one
		assertEquals("17/05/1951", format("D:DD[/]MM[/]YYYY", "170551", false));
		assertEquals("17/05/2050", format("D:DD[/]MM[/]YYYY", "170550", false));
		assertEquals("09 mai       2006", format("D:DD[ ]MMMMMMMMM[ ]YYYY", "20060509", true));
		assertRefused("D:DD[/]MM[/]YY", "310404", "is not valid");
		assertRefused("D:DD[/]MM[/]YY", "", "NULL or empty dates are not allowed");
		pFormater.setUserDateFormat(2, "-", 1950);
		assertEquals("62-05-17", format("D:YY[-]MM[-]DD", "19620517", true));
		// "310404" was refused under DD/MM/YY as day 31 of month 04; read as YY-MM-DD it is year
		// 31, month 04, day 04 and passes.
		assertEquals("31-04-04", format("D:YY[-]MM[-]DD", "310404", false));
	}

	@Test
	public void decimals() throws Exception {
		// Raw "1234567.891" keeps two decimals, "89", and gains the user's comma and blank
		// thousands.
		assertEquals("  1 234 567,89", format("N3:9.2#", "1234567.891", true));
		assertEquals("1234567.89", unformat("N3:9.2#", "1 234 567,89", true));
		assertEquals("1234567,89", unformat("N3:9.2#", "1 234 567,89", false));
		assertEquals("      -3,50", format("N-:7.2#", "-3,5", false));
		pFormater.setUserDecimalSep(".");
		pFormater.setUserThousandSep("");
		assertEquals("  1234567.89", format("N:9.2#", "1234567.891", false));
		assertEquals("1234567.89", unformat("N:9.2#", "1234567.89", true));
		// Six integer digits cannot hold the seven of 1234567.
		assertRefused("N:6.2#", "1234567", "Number of integer part digit overflow");
		assertRefused("N:7.6#", "abc", "Unexpected character - Char[a]");
	}

	@Test
	public void vAndZModes() throws Exception {
		assertEquals("   ", format("K:3X", "   ", false));
		assertEquals("", format("Kv:3X", "   ", false));
		// Before setVOn and setZOn, only formats carrying v or z blank their value: "K:3X" keeps
		// its three blanks and "DZ" still shows the separators. Once both are on, these give ""
		// too.
		assertEquals("", format("Nz:7.2#", "0", false));
		assertEquals("  /  /  ", format("DZ:DD[/]MM[/]YY", "", false));
		pFormater.setVOn(true);
		pFormater.setZOn(true);
		assertEquals("", format("K:3X", "   ", false));
		assertEquals("", format("DZ:DD[/]MM[/]YY", "", false));
		assertEquals("15991231", unformat("DZ:DD[/]MM[/]YY", "  /  /  ", true));
	}

	@Test
	public void textsAndDynamicFormats() throws Exception {
		assertEquals("ab  -", format("K:4X[-]", "ab", false));
		assertEquals("12.34", format("K:2#[.]2#", "1234", false));
		// This refusal is checked before c is defined. After setNewDynamicFormat, "K:3c" takes
		// "A-1", since "-" is among the extra characters, and refuses "+".
		assertRefused("K:5Xc", "ab", "Unexpected format character [c]");
		pFormater.setNewDynamicFormat("c", "A#", "-/_");
		assertEquals("A-1", format("K:3c", "A-1", false));
		assertRefused("K:3c", "A+1", "Bad character[+]");
		assertRefused("K:2#[.]2#", "12ab", "Bad character[a]");
		assertTrue(pFormater.inputCheckChar(new CFormatJni(CTracerNull.getInstance(), "N:7.2#"), '5'));
	}

	/** each repeat factor of the decimal side counts once: 2# then # are 3 decimals */
	@Test
	public void decimalFactorsAddUp() throws Exception {
		// "1.5" filled to three decimals and padded to the width gives "  1,500".
		assertEquals("  1,500", format("N3:3.2##", "1.5", true));
	}

	/** with V on, removing every blank is kept when the trailing blanks are cut */
	@Test
	public void vModeKeepsBlankRemoval() throws Exception {
		pFormater.setVOn(true);
		assertEquals("ab", format("Kv4:10X", "a b  ", false));
	}

	/** a date of two parts has an input format: its digits are typed */
	@Test
	public void twoPartDateTakesDigits() throws Exception {
		assertTrue(pFormater.inputCheckChar(new CFormatJni(CTracerNull.getInstance(), "D:MM[/]YY"), '5'));
	}

	/** an unknown month label is a bad month */
	@Test
	public void unknownMonthLabelRefused() throws Exception {
		for (String[] wCase : new String[][] { { "D:DD[/]MMM[/]YY", "17/FOO/62" }, { "D:DD[ ]MMMMMMMMM[ ]YYYY", "09 foo       2006" } }) {
			try {
				fail(unformat(wCase[0], wCase[1], false));
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Bad month value"));
			}
		}
	}

	@Test
	public void formaterNotSetRefuses() throws Exception {
		// A formatter without the setup of @Before refuses to format.
		pFormater = CFormaterFactory.newFormater(CTracerNull.getInstance(), "JAVA");
		assertRefused("K:3X", "ab", "FORMATER NOT VALID");
		assertTrue(CFormaterFactory.validFormater(CTracerNull.getInstance(), "JNI"));
	}
}
