/*
 * Wraps one W3C Document, either new and empty, parsed from a file, text or stream, or supplied by
 * CDomFacilities. The instance methods create elements in that document, set its single root and
 * serialize it. The static helpers work on any element: they append children, find children or
 * descendants by tag and attribute, and read text as a string, int or boolean. Several of them
 * delegate to CDomFacilities. Elements from another document must be imported (attachElement,
 * cloneElement) before they can be inserted.
 */
package com.ixvodex.util;

import com.ixvodex.util.xml.CDomFacilities;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Builds elements in a new empty W3C document, or reads one from an XML text or file; static
 * helpers to walk and fill elements.
 */
public class CXDomUtils {

	/** ----
	 * Appends to aParent a copy of aElmt (of any document), with its descendants.
	 */
	public static Element attachElement(Element aElmt, Element aParent) {
		// importNode makes the copy belong to the parent's document; appending aElmt directly from
		// another document would throw a DOMException. The copy is returned, not aElmt.
		return (Element) aParent.appendChild(aParent.getOwnerDocument().importNode(aElmt, true));
	}

	public static Element appendChildElmt(Element aParent, String aTagName) {
		return (Element) aParent.appendChild(aParent.getOwnerDocument().createElement(aTagName));
	}

	public static Element appendTextChildElmt(Element aParent, String aTagName, String aText) {
		Element wElmt = appendChildElmt(aParent, aTagName);
		setTextValue(wElmt, aText);
		return wElmt;
	}

	/** ----
	 * Appends &lt;aTagName&gt;yes&lt;/aTagName&gt; (or no).
	 */
	public static Element appendYesNoChildElmt(Element aParent, String aTagName, boolean aYes) {
		return appendTextChildElmt(aParent, aTagName, aYes ? "yes" : "no");
	}

	public static Element cloneElement(CXDomUtils aDomUtils, Element aElement, boolean aDeep) {
		// The clone is owned by the document of aDomUtils and is not yet attached to any parent.
		return cloneElement(aDomUtils.getDom(), aElement, aDeep);
	}

	/** ----
	 * @return the attribute aName of aElmt as an int, aDefault if aElmt is null or the attribute
	 *         missing or not a number
	 */
	public static int getAttribInt(Element aElmt, String aName, int aDefault) {
		// DOM getAttribute returns "" for a missing attribute, and strToInt is expected to give
		// aDefault for it.
		return aElmt == null ? aDefault : CXStringUtils.strToInt(aElmt.getAttribute(aName), aDefault);
	}

	public static Element getFirstChildElmt(Element aElmt) {
		return CDomFacilities.getFirstChildElmt(aElmt);
	}

	public static Element getFirstChildElmtByTag(Element aElmt, String aTagName) {
		// Null-safe, unlike getFirstChildElmt, which passes aElmt straight through.
		return aElmt == null ? null : CDomFacilities.getFirstChildElmtByTag(aElmt, aTagName);
	}

	/** ----
	 * @return the first child element aTagName whose attribute aAttrName is aValue, or null
	 */
	public static Element getFirstChildElmtByTagAndAttribut(Element aElmt, String aTagName, String aAttrName, String aValue) {
		// Only direct children are scanned, by stepping from sibling to sibling with the same tag.
		// Because a missing attribute reads as "", an aValue of "" also matches children without
		// the attribute. aValue must not be null.
		for (Element wElmt = getFirstChildElmtByTag(aElmt, aTagName); wElmt != null; wElmt = getFirstSiblingElmtByTag(wElmt, aTagName)) {
			if (aValue.equals(wElmt.getAttribute(aAttrName))) return wElmt;
		}
		return null;
	}

	public static Text getFirstChildText(Element aElmt) {
		// Only direct children are checked. The first Text found may be whitespace between child
		// elements, and a CDATA section also counts, since it is a Text.
		for (Node wNode = aElmt.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Text) return (Text) wNode;
		}
		return null;
	}

	/** ----
	 * @return the first element aTagName below aElmt (at any depth), or null
	 */
	public static Element getFirstDescElmtByTag(Element aElmt, String aTagName) {
		// getElementsByTagName walks the subtree in document order, so item(0) is the first match
		// in depth-first order; item(0) is null when nothing matches.
		return aElmt == null ? null : (Element) aElmt.getElementsByTagName(aTagName).item(0);
	}

	public static Element getFirstDescElmtByTagAndAttribut(Element aElmt, String aTagName, String aAttrName, String aValue) {
		// Unlike getFirstDescElmtByTag, aElmt must not be null here.
		NodeList wList = aElmt.getElementsByTagName(aTagName);
		for (int wI = 0; wI < wList.getLength(); wI++) {
			Element wElmt = (Element) wList.item(wI);
			if (aValue.equals(wElmt.getAttribute(aAttrName))) return wElmt;
		}
		return null;
	}

	public static Element getFirstSiblingElmt(Element aElmt) {
		return CDomFacilities.getFirstSiblingElmt(aElmt);
	}

	public static Element getFirstSiblingElmtByTag(Element aElmt, String aTagName) {
		return CDomFacilities.getFirstSiblingElmtByTag(aElmt, aTagName);
	}

	public static int getNbChildElmtByTag(Element aElmt, String aTagName) {
		int wNb = 0;
		// Counts direct children only: for <a><b/><c><b/></c><b/></a> and tag "b" the result is 2.
		for (Element wElmt = getFirstChildElmtByTag(aElmt, aTagName); wElmt != null; wElmt = getFirstSiblingElmtByTag(wElmt, aTagName)) wNb++;
		return wNb;
	}

	/** ----
	 * @return the text of the node (element, attribute or text), null if aNode is null
	 */
	public static String getTextNode(Node aNode) {
		// For an element, getTextContent joins the text of all its descendants, not just its first
		// text node.
		return aNode == null ? null : aNode.getTextContent();
	}

	/** ----
	 * @return true if the text of aElmt is "yes", "true" or "on" (any case); false if aElmt is null
	 */
	public static boolean getValueBool(Element aElmt) {
		// The text is trimmed first, so "  yes\n" reads as true.
		return aElmt != null && CXStringUtils.strToBoolean(aElmt.getTextContent().trim());
	}

	public static void setTextValue(Element aElmt, String aText) {
		// setTextContent removes all children of aElmt, elements included, and leaves at most one
		// text node.
		aElmt.setTextContent(aText);
	}

	/** ----
	 * @return aElmt and its descendants as XML, without declaration, on one line
	 */
	public static String toXml(Element aElmt) {
		return CDomFacilities.toXml(aElmt);
	}

	/**
	 * @return a copy of aElement that belongs to aDocument, with its descendants if aDeep.
	 */
	public static Element cloneElement(Document aDocument, Element aElement, boolean aDeep) {
		// When importing an element, DOM copies its attributes even if aDeep is false; only the
		// children are left out.
		return (Element) aDocument.importNode(aElement, aDeep);
	}

	private final Document pDom;

	public CXDomUtils() throws ParserConfigurationException {
		// The new document has no root: getRootElmt returns null until setRootElmt is called.
		pDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** ----
	 * The document read from the XML file aFile.
	 */
	public CXDomUtils(File aFile) throws Exception {
		// The default factory is not namespace-aware, so prefixed tags must be looked up by their
		// full qualified name.
		pDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aFile);
	}

	/** ----
	 * The document read from the XML text aXml.
	 */
	public CXDomUtils(String aXml) throws Exception {
		pDom = CDomFacilities.getDocument(aXml);
	}

	public Element createElement(String aTagName) {
		return pDom.createElement(aTagName);
	}

	public Document getDom() {
		return pDom;
	}

	public Element getRootElmt() {
		return pDom.getDocumentElement();
	}

	/** ----
	 * Creates the root element aTagName (replacing the one there is).
	 */
	public Element setRootElmt(String aTagName) {
		Element wRoot = pDom.createElement(aTagName);
		// A document may hold only one element child, so a second root is swapped in for the first
		// rather than appended.
		if (getRootElmt() != null) pDom.replaceChild(wRoot, getRootElmt());
		else pDom.appendChild(wRoot);
		return wRoot;
	}

	/** ----
	 * @return the document as XML, with its declaration
	 */
	public String toXml() throws Exception {
		return CDomFacilities.toXmlSecure(pDom);
	}

	/** ----
	 * @return the text of aElmt as an int, null if aElmt has no int text
	 */
	public static Integer getValueInt(Element aElmt) {
		try {
			// Trimming lets "  42\n" give 42; "4.2" or empty text gives null. aElmt must not be
			// null.
			return Integer.valueOf(aElmt.getTextContent().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** ----
	 * @return the text of aElmt, trimmed
	 */
	public static String getValueStr(Element aElmt) {
		return aElmt.getTextContent().trim();
	}

	/** ----
	 * Removes all the children of aElmt.
	 */
	public static void removeChildren(Node aElmt) {
		while (aElmt.getFirstChild() != null) aElmt.removeChild(aElmt.getFirstChild());
	}

	/** ----
	 * Parses the XML read from aStream, which is closed.
	 */
	public CXDomUtils(java.io.InputStream aStream) throws Exception {
		// try-with-resources closes the stream even when parsing throws.
		try (java.io.InputStream wStream = aStream) {
			pDom = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wStream);
		}
	}
}
