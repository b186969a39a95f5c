/*
 * Turns a node into text with a JAXP identity transformer set by two flags: whether to write the
 * XML declaration and whether to indent. Instances never change, and a new transformer is made for
 * each call.
 */
package com.ixvodex.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * How a node of the light DOM is written as text: with or without the XML declaration, on one
 * line or indented.
 */
public class CLDomOutputFormat {

	/**
	 * A sub tree is meant to be put in another document: no declaration, one line.
	 */
	public static CLDomOutputFormat getOutputFormatForSubTree() {
		return new CLDomOutputFormat(false, false);
	}

	private final boolean pIndenting;
	private final boolean pXmlDeclaration;

	public CLDomOutputFormat(boolean aXmlDeclaration, boolean aIndenting) {
		pXmlDeclaration = aXmlDeclaration;
		pIndenting = aIndenting;
	}

	/**
	 * @throws IllegalStateException if the node can't be written.
	 */
	String serialize(Node aNode) {
		try {
			Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
			// The JAXP property says whether to omit, so the flag is inverted: true writes the
			// declaration.
			wTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, pXmlDeclaration ? "no" : "yes");
			wTransformer.setOutputProperty(OutputKeys.INDENT, pIndenting ? "yes" : "no");
			// The indent width only takes effect when indenting is on.
			wTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter wWriter = new StringWriter();
			wTransformer.transform(new DOMSource(aNode), new StreamResult(wWriter));
			return wWriter.toString();
		} catch (TransformerException e) {
			// Failures become unchecked, so callers declare no exception.
			throw new IllegalStateException(e);
		}
	}
}
