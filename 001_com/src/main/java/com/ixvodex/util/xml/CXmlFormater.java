/*
 * Pretty-prints XML by parsing it into a DOM, removing the text nodes made only of blanks and
 * writing it out again through CLDomOutputFormat. A Node is first written to text and then goes
 * the same way. Any failure gives the input back unchanged, traced when a tracer was given. After
 * setHtmlStyle, every later result comes back as escaped text for an HTML page.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Indents an XML text or node to make it readable.
 */
public class CXmlFormater {

	private static final String XML_DECLARATION = "<?xml";

	/** true to give the text to show in an HTML page (see setHtmlStyle) */
	private boolean pHtmlStyle = false;
	private final ITracer pTracer;

	public CXmlFormater() {
		this(null);
	}

	public CXmlFormater(ITracer aTracer) {
		pTracer = aTracer;
	}

	/**
	 * Reads the node again without its blank texts, then writes it indented.
	 */
	public String format(Node aNode) {
		return format(CLDomOutputFormat.getOutputFormatForSubTree().serialize(aNode));
	}

	/**
	 * Keeps the XML declaration if the text has one. A text that isn't XML is given back as it is.
	 */
	public String format(String aXml) {
		try {
			DocumentBuilder wBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores warnings and errors and rethrows fatal errors, so only a text
			// that isn't well formed ends in the catch.
			wBuilder.setErrorHandler(new DefaultHandler());
			Document wDocument = wBuilder.parse(new InputSource(new StringReader(aXml)));
			removeBlankTexts(wDocument);
			boolean wWithDeclaration = aXml.trim().startsWith(XML_DECLARATION);
			return toStyle(new CLDomOutputFormat(wWithDeclaration, true).serialize(wDocument));
		} catch (Exception e) {
			if (pTracer != null)
				pTracer.trace(this, "format", e);
			return toStyle(aXml);
		}
	}

	/**
	 * Removes the texts made only of blanks, at any depth.
	 */
	static void removeBlankTexts(Node aNode) {
		Node wChild = aNode.getFirstChild();
		while (wChild != null) {
			// The next sibling is read before the removal because a removed node no longer points
			// to its siblings.
			Node wNext = wChild.getNextSibling();
			if (wChild.getNodeType() == Node.TEXT_NODE && wChild.getNodeValue().trim().isEmpty())
				aNode.removeChild(wChild);
			else
				removeBlankTexts(wChild);
			wChild = wNext;
		}
	}

	/**
	 * The next texts are given to be shown in an HTML page: '&amp;', '&lt;', '&gt;' escaped, line
	 * breaks as "&lt;br/&gt;" and the indents in non-breaking spaces.
	 */
	public void setHtmlStyle() {
		pHtmlStyle = true;
	}

	private String toStyle(String aXml) {
		if (!pHtmlStyle)
			return aXml;
		// Escaping comes first, or the added "&nbsp;" and "<br/>" would be escaped too. A run of
		// three spaces gives "&nbsp;&nbsp; ".
		return CXmlFacilities.stringToXmlValue(aXml).replace("  ", "&nbsp;&nbsp;").replace("\n", "<br/>");
	}
}
