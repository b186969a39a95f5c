/*
 * Static helpers over standard W3C DOM trees: parsing a string into a Document, walking child and
 * sibling elements, reading attributes and texts, serializing through CLDomOutputFormat, and
 * checking or escaping characters XML 1.0 cannot carry. Element walks go through nextElmt, which
 * scans siblings for the first element node, optionally matching a tag name. Nothing is cached;
 * each call works directly on the nodes passed in.
 */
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

	/**
	 * The default mark put around the hexadecimal code ("#0x07#") of a character that XML can't
	 * hold.
	 */
	public static final String ENCAPSULATE_NON_XML_CHAR = "#";

	/**
	 * @return the value of the attribute of the element aNode, "" if it has none.
	 */
	public static String getAttributValue(Node aNode, String aName) {
		// aNode must be an Element, otherwise the cast throws ClassCastException.
		return ((Element) aNode).getAttribute(aName);
	}

	public static int getAttributValueInt(Node aNode, String aName) {
		// A missing attribute reads as "", which parseInt rejects with NumberFormatException, as
		// it does a value like "12a".
		return Integer.parseInt(getAttributValue(aNode, aName));
	}

	public static long getAttributValueLong(Node aNode, String aName) {
		return Long.parseLong(getAttributValue(aNode, aName));
	}

	/**
	 * @return true if the attribute is there and is "1" or "true"; false if it is missing.
	 */
	public static boolean getOptionnalAttributBoolean(Element aElement, String aName) {
		String wValue = aElement.getAttribute(aName);
		// Only "1" exactly or "true" in any case is true: "TRUE" is true, while "yes" and "0" are
		// false.
		return "1".equals(wValue) || "true".equalsIgnoreCase(wValue);
	}

	public static boolean hasAttribut(Element aElement, String aName) {
		return aElement.hasAttribute(aName);
	}

	/**
	 * @return true if the attribute is there and not empty.
	 */
	public static boolean hasAttributValue(Element aElement, String aName) {
		return !aElement.getAttribute(aName).isEmpty();
	}

	/**
	 * @param aNamespaceAware true to parse the namespaces
	 */
	public static Document getDocument(String aXml, boolean aNamespaceAware) throws Exception {
		DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
		// Set before the builder is created, since the factory's settings are taken when
		// newDocumentBuilder runs.
		wFactory.setNamespaceAware(aNamespaceAware);
		return wFactory.newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
	}

	public static Document getDocument(String aXml) throws Exception {
		// The default factory isn't namespace aware, so prefixed names stay whole node names.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
	}

	/**
	 * @return the first child element with this tag name, or null.
	 */
	public static Element getFirstChildElmtByTag(Node aNode, String aTagName) {
		for (Node wNode = aNode.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			// Only direct children are scanned, and the name compared is the node name with any
			// prefix, so "x:item" doesn't match "item".
			if (wNode.getNodeType() == Node.ELEMENT_NODE && aTagName.equals(wNode.getNodeName()))
				return (Element) wNode;
		}
		return null;
	}

	/**
	 * @return the first child element, or null.
	 */
	public static Element getFirstChildElmt(Node aNode) {
		return nextElmt(aNode.getFirstChild(), null);
	}

	/**
	 * @return the next sibling element, or null.
	 */
	public static Element getFirstSiblingElmt(Node aNode) {
		return nextElmt(aNode.getNextSibling(), null);
	}

	/**
	 * @return the next sibling element with this tag name, or null.
	 */
	public static Element getFirstSiblingElmtByTag(Node aNode, String aTagName) {
		return nextElmt(aNode.getNextSibling(), aTagName);
	}

	/**
	 * @return the first element of the document with this tag name, or null.
	 */
	public static Node getNodeByTagName(Document aDocument, String aTagName) {
		// Searches the whole document in order; item(0) is null when nothing matches.
		return aDocument.getElementsByTagName(aTagName).item(0);
	}

	/** the element aNode or the first one after it (with the tag aTagName if not null) */
	private static Element nextElmt(Node aNode, String aTagName) {
		// Starts at aNode itself, which is why callers pass the first child or the next sibling
		// rather than the node they hold.
		for (Node wNode = aNode; wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode.getNodeType() == Node.ELEMENT_NODE && (aTagName == null || aTagName.equals(wNode.getNodeName())))
				return (Element) wNode;
		}
		return null;
	}

	/**
	 * @return the value of the first text or CDATA child, or "" if there is none.
	 */
	public static String getFirstTextValue(Node aNode) {
		for (Node wNode = aNode.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			// Stops at the first text or CDATA child, so for <a>x<b/>y</a> it gives "x".
			if (wNode.getNodeType() == Node.TEXT_NODE || wNode.getNodeType() == Node.CDATA_SECTION_NODE)
				return wNode.getNodeValue();
		}
		return "";
	}

	/**
	 * @return all the texts of the node joined.
	 */
	public static String getTextValue(Node aNode) {
		return aNode.getTextContent();
	}

	/**
	 * The whole document with its XML declaration, on one line.
	 */
	public static String toXmlSecure(Document aDocument) {
		return new CLDomOutputFormat(true, false).serialize(aDocument);
	}

	/**
	 * Without XML declaration, on one line.
	 */
	public static String toXml(Node aNode) {
		return CLDomOutputFormat.getOutputFormatForSubTree().serialize(aNode);
	}

	/**
	 * @return a new document without element
	 */
	public static Document getEmptyDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * @return the number of elements of the document with this tag name.
	 */
	public static int countNodeByTagName(Document aDocument, String aTagName) {
		return aDocument.getElementsByTagName(aTagName).getLength();
	}

	/**
	 * Appends a text child with aValue to the element.
	 */
	public static void setNodeTextValue(Element aElement, String aValue) {
		// Appends rather than replaces: existing children stay, so calling it twice on <a/> with
		// "x" gives two text nodes reading "xx".
		aElement.appendChild(aElement.getOwnerDocument().createTextNode(aValue));
	}

	private static boolean isXmlChar(int aChar) {
		// Accepts tab, line feed, carriage return and everything from 0x20 up, except the
		// surrogate range 0xD800 to 0xDFFF and 0xFFFE/0xFFFF; e.g. 0x07 is rejected and 0x41
		// accepted.
		return aChar == 0x9 || aChar == 0xA || aChar == 0xD || (aChar >= 0x20 && aChar <= 0xD7FF) || (aChar >= 0xE000 && aChar <= 0xFFFD)
				|| aChar >= 0x10000;
	}

	/**
	 * @return the first character of aValue that XML 1.0 can't hold, null if there is none.
	 */
	public static String hasNonXmlUtf8Character(String aValue) {
		// Steps by code point, so a surrogate pair is tested as one character above 0xFFFF, while
		// an unpaired surrogate is tested alone and rejected; a null aValue gives null.
		for (int wI = 0; aValue != null && wI < aValue.length(); wI = aValue.offsetByCodePoints(wI, 1)) {
			if (!isXmlChar(aValue.codePointAt(wI))) return new String(Character.toChars(aValue.codePointAt(wI)));
		}
		return null;
	}

	/**
	 * @return aValue where each character that XML can't hold is replaced by its hexadecimal code
	 *         between two aEncapsulate ("#0x07#")
	 */
	public static String replaceNonXmlUtf8Character(String aValue, String aEncapsulate) {
		// aValue must not be null; the 16 extra chars of capacity leave room for a few
		// replacements before the builder grows.
		StringBuilder wSB = new StringBuilder(aValue.length() + 16);
		aValue.codePoints().forEach(aChar -> {
			if (isXmlChar(aChar)) wSB.appendCodePoint(aChar);
			else wSB.append(aEncapsulate).append("0x").append(com.ixvodex.util.CXStringUtils.strtoHexadecimal(new String(Character.toChars(aChar))))
					.append(aEncapsulate);
		});
		return wSB.toString();
	}
}
