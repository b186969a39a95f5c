/*
 * Runs a JAXP SAX parser over a string and turns its events into calls on a CXmlSaxHandler. The
 * inner bridge holds each start tag back until the next event, so the handler gets the name,
 * attributes and leading text of an element in one startElement call. Exceptions of the handler
 * are wrapped in SAXException to stop the parse. parse unwraps them into pHandlingException, which
 * it resets on each call.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser that hands each element to a CXmlSaxHandler together with its attributes and its
 * text. An exception of the handler stops the parsing and is kept.
 */
public class CXmlParser {

	/**
	 * Holds back each start of element until its text is read.
	 */
	private class CSaxBridge extends DefaultHandler implements LexicalHandler {

		/**
		 * Non-null only between startCDATA and endCDATA; in that span, characters go here instead
		 * of into pText.
		 */
		private StringBuilder pCData = null;
		private CXmlAttributs pPendingAttrs;
		private String pPendingName = null;
		private final StringBuilder pText = new StringBuilder();

		/**
		 * Text can arrive in several chunks, so each chunk is appended to what came before.
		 */
		@Override
		public void characters(char[] aChars, int aStart, int aLength) {
			(pCData != null ? pCData : pText).append(aChars, aStart, aLength);
		}

		@Override
		public void comment(char[] aChars, int aStart, int aLength) throws SAXException {
			try {
				flushStartElement();
				pHandler.elementComment(new String(aChars, aStart, aLength));
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void endCDATA() throws SAXException {
			try {
				pHandler.elementData(pCData.toString());
				pCData = null;
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void endDTD() {
		}

		@Override
		public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {
			try {
				flushStartElement();
				pHandler.endElement(aQName);
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void endEntity(String aName) {
		}

		@Override
		public void error(SAXParseException e) {
			pHandler.error(new CXmlException(e));
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			// The parse stops here in every case; a CXmlException thrown by the handler replaces
			// the one built from the parser's report.
			CXmlException wException = new CXmlException(e);
			try {
				pHandler.fatalError(wException);
			} catch (CXmlException e2) {
				wException = e2;
			}
			throw new SAXException(wException);
		}

		/**
		 * Called before every event except characters: it gives the pending element to the handler
		 * with the text read since its start tag, then clears that text. So text after the end tag
		 * of a child is dropped: in "<a>x<b/>y</a>" only "x" reaches the handler.
		 */
		private void flushStartElement() throws Exception {
			if (pPendingName != null) {
				String wName = pPendingName;
				pPendingName = null;
				pHandler.startElement(wName, pPendingAttrs, pText.toString());
			}
			pText.setLength(0);
		}

		@Override
		public void startCDATA() throws SAXException {
			try {
				flushStartElement();
				pCData = new StringBuilder();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			try {
				pHandler.startDocument();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void startDTD(String aName, String aPublicId, String aSystemId) {
		}

		@Override
		public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttrs) throws SAXException {
			try {
				flushStartElement();
				pPendingName = aQName;
				// A new object for each element, because the previous one was handed to the
				// handler.
				pPendingAttrs = new CXmlAttributs();
				for (int wI = 0; wI < aAttrs.getLength(); wI++)
					pPendingAttrs.setProperty(aAttrs.getQName(wI), aAttrs.getValue(wI));
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void startEntity(String aName) {
		}

		@Override
		public void warning(SAXParseException e) {
			pHandler.warning(new CXmlException(e));
		}
	}

	private final CXmlSaxHandler pHandler;
	private Exception pHandlingException = null;
	private final ITracer pTracer;

	public CXmlParser(CXmlSaxHandler aHandler) {
		this(null, aHandler);
	}

	public CXmlParser(ITracer aTracer, CXmlSaxHandler aHandler) {
		pTracer = aTracer;
		pHandler = aHandler;
	}

	/**
	 * @return the exception that stopped the last parse, the handler's own one if it threw.
	 */
	public Exception getHandlingException() {
		return pHandlingException;
	}

	public boolean hasHandlingException() {
		return pHandlingException != null;
	}

	/**
	 * @return false if the parse stopped on an error: see getHandlingException.
	 */
	public boolean parse(String aXml) {
		pHandlingException = null;
		try {
			SAXParser wParser = SAXParserFactory.newInstance().newSAXParser();
			CSaxBridge wBridge = new CSaxBridge();
			// This is the standard SAX property; without it the bridge gets no comment or CDATA
			// events, and CDATA text would join the element text.
			wParser.setProperty("http://xml.org/sax/properties/lexical-handler", wBridge);
			wParser.parse(new InputSource(new StringReader(aXml)), wBridge);
			return true;
		} catch (Exception e) {
			pHandlingException = e;
			// The handler's own exception, or the CXmlException from fatalError, is nested in the
			// SAXException; other failures are kept as they are.
			if (e instanceof SAXException && ((SAXException) e).getException() != null)
				pHandlingException = ((SAXException) e).getException();
			if (pTracer != null)
				pTracer.trace(this, "parse", pHandlingException);
			else
				pHandler.localAddLineObj(this, 1, "parse failed: " + pHandlingException);
			return false;
		}
	}
}
