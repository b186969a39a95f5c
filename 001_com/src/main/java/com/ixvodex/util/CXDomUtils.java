package com.ixvodex.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds elements in a new empty W3C document.
 */
public class CXDomUtils {

	/**
	 * @return a copy of aElement that belongs to aDocument, with its descendants if aDeep.
	 */
	public static Element cloneElement(Document aDocument, Element aElement, boolean aDeep) {
		return (Element) aDocument.importNode(aElement, aDeep);
	}

	private final Document pDom;

	public CXDomUtils() throws ParserConfigurationException {
		pDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public Element createElement(String aTagName) {
		return pDom.createElement(aTagName);
	}

	public Document getDom() {
		return pDom;
	}
}
