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
			wBuilder.setErrorHandler(new DefaultHandler());
			Document wDocument = wBuilder.parse(new InputSource(new StringReader(aXml)));
			removeBlankTexts(wDocument);
			boolean wWithDeclaration = aXml.trim().startsWith(XML_DECLARATION);
			return new CLDomOutputFormat(wWithDeclaration, true).serialize(wDocument);
		} catch (Exception e) {
			if (pTracer != null)
				pTracer.trace(this, "format", e);
			return aXml;
		}
	}

	/**
	 * Removes the texts made only of blanks, at any depth.
	 */
	static void removeBlankTexts(Node aNode) {
		Node wChild = aNode.getFirstChild();
		while (wChild != null) {
			Node wNext = wChild.getNextSibling();
			if (wChild.getNodeType() == Node.TEXT_NODE && wChild.getNodeValue().trim().isEmpty())
				aNode.removeChild(wChild);
			else
				removeBlankTexts(wChild);
			wChild = wNext;
		}
	}
}
