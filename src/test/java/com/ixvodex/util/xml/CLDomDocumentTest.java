/*
 * Checks the light DOM of the project: parsing, detaching, editing text, serializing,
 * reformatting, importing from another document, and refusing bad XML.
 */
package com.ixvodex.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CLDomDocumentTest {

	/**
	 * Indented on purpose, with two entries, so the tests can check that blanks and the detached B
	 * are gone.
	 */
	private static final String POOL = "<pool>\n  <entries id=\"A\"><password>s</password></entries>\n  <entries id=\"B\"/>\n</pool>";

	@Test
	public void parsesEditsAndSerializesBack() throws Exception {
		CLDomDocument wDoc = new CLDomParser().parse(POOL);
		// B is removed and every password is masked before serializing.
		wDoc.getFirstElementByTagNameAndId("entries", "B").detachMe();
		for (CLDomNode wNode : wDoc.getAllSubNodesByTagName("password"))
			((CLDomElement) wNode).setText("***");
		String wXml = wDoc.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		// The subtree format gives the compact text, with the indentation blanks of POOL dropped.
		assertEquals("<pool><entries id=\"A\"><password>***</password></entries></pool>", wXml);
		// Formatting, parsing again and serializing the root must give exactly the same compact
		// text.
		assertEquals(wXml, new CLDomParser().parse(new CXmlFormater().format(wXml)).getDocumentElement().serialize());
	}

	@Test
	public void importsIntoAnotherDocumentAsLightElements() throws Exception {
		CLDomDocument wDoc = new CLDomDocument();
		wDoc.appendChild(wDoc.createElement("pool"));
		// The root of another parsed document is imported before being appended under the new
		// pool.
		wDoc.getDocumentElement().appendChild(wDoc.importNode(new CLDomParser().parse(POOL).getDocumentElement()));
		CLDomElement wEntries = (CLDomElement) wDoc.getElementsByTagName("entries").item(0);
		assertEquals("A", wEntries.getAttributeId());
		assertEquals("s", wEntries.getFirstChildElmtByTagName("password").getTextValue());
	}

	@Test(expected = CDomException.class)
	public void rejectsTextThatIsNotXml() throws Exception {
		// An unclosed root must make parse throw CDomException.
		new CLDomParser().parse("<pool>");
	}
}
