package com.ixvodex.util.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reading helpers over a W3C DOM.
 */
public class CDomFacilities {

	/**
	 * @throws CDomException CANT_GET_NODES if the node is null.
	 * @return the text of the node, "" if it has none.
	 */
	public static String getAlwaysTextValue(Node aNode) throws CDomException {
		if (aNode == null)
			throw new CDomException(CDomException.CANT_GET_NODES, "no node to read a text from");
		return aNode.getTextContent();
	}

	public static int getAttributValueInt(Element aElement, String aName) {
		return Integer.parseInt(aElement.getAttribute(aName));
	}

	public static Document getDocument(String aXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
	}

	/**
	 * @return the first child element with this tag name, or null.
	 */
	public static Element getFirstChildElmtByTag(Node aNode, String aTagName) {
		for (Node wNode = aNode.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode.getNodeType() == Node.ELEMENT_NODE && aTagName.equals(wNode.getNodeName()))
				return (Element) wNode;
		}
		return null;
	}

	/**
	 * @return the value of the first text or CDATA child, or null if there is none.
	 */
	public static String getFirstTextValue(Node aNode) {
		for (Node wNode = aNode.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode.getNodeType() == Node.TEXT_NODE || wNode.getNodeType() == Node.CDATA_SECTION_NODE)
				return wNode.getNodeValue();
		}
		return null;
	}

	/**
	 * @return all the texts of the node joined.
	 */
	public static String getTextValue(Node aNode) {
		return aNode.getTextContent();
	}

	/**
	 * Without XML declaration, on one line.
	 */
	public static String toXml(Node aNode) {
		return CLDomOutputFormat.getOutputFormatForSubTree().serialize(aNode);
	}
}
