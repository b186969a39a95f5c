/*
 * Feeds text to CXmlParser with CHandler, which records start, data and end events in the order
 * they arrive. The tests check that event sequence, and the exception the parser keeps when the
 * handler or the text stops the parse.
 */
package com.ixvodex.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CXmlParserTest {

	/** Notes each call in pEvents; throws at an element named "bad". */
	static class CHandler implements CXmlSaxHandler {
		StringBuilder pEvents = new StringBuilder();
		public void elementComment(String aContent) {}
		public void elementData(String aContent) { pEvents.append("data:").append(aContent).append(' '); }
		public void endElement(String aName) { pEvents.append('/').append(aName).append(' '); }
		public void error(CXmlException ex) {}
		public void fatalError(CXmlException ex) {}
		public void localAddLineObj(Object aObject, int aLevel, String aLine) {}
		public void startDocument() {}
		public void startElement(String aName, CXmlAttributs attrs, String aContent) throws Exception {
			if ("bad".equals(aName))
				throw new IllegalStateException(aName);
			// An element without an nb attribute is noted with 0, as the expected resu0 shows.
			pEvents.append(aName).append(attrs.getIntPropertySecure("nb")).append('[').append(aContent).append("] ");
		}
		public void warning(CXmlException ex) {}
	}

	@Test
	public void givesTextWithStartAndCDataApart() {
		CHandler wHandler = new CHandler();
		assertTrue(new CXmlParser(wHandler).parse("<param nb=\"2\"><resu>1</resu><resu><![CDATA[a<b]]></resu></param>"));
		// param has nb 2 and no direct text, so it gives param2[]. The first resu's text comes
		// with its start, giving resu0[1]. The CDATA of the second comes as data instead, giving
		// resu0[] data:a<b.
		assertEquals("param2[] resu0[1] /resu resu0[] data:a<b /resu /param ", wHandler.pEvents.toString());
	}

	@Test
	public void keepsWhatStoppedTheParse() {
		CXmlParser wParser = new CXmlParser(new CHandler());
		// The handler's exception at bad stops the parse, parse returns false, and the parser
		// keeps that exception.
		assertFalse(wParser.parse("<a><bad/></a>"));
		assertTrue(wParser.getHandlingException() instanceof IllegalStateException);
		// Reusing the same parser on unclosed text replaces the kept exception with a
		// CXmlException.
		assertFalse(wParser.parse("<a>"));
		assertTrue(wParser.getHandlingException() instanceof CXmlException);
	}
}
