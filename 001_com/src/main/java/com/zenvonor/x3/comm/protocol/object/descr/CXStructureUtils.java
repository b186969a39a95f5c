/*
 * Static lookups over schema documents. findStructureDescr does a depth-first search for a named
 * element declaration whose first child is an xs:complexType. findTypeToStructureName finds an
 * xs:complexType by name and returns its type attribute.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CXStructureUtils {
	public static Element findStructureDescr(Document aDom,
	        String aStructureElemName, Node aNode) {
		if (aDom == null || aStructureElemName == null)
			return null;
		Node wNode = null;
		String a4GLName = aStructureElemName;
		// A null start node makes the search begin at the document root; recursive calls pass each
		// child in turn.
		if (aNode == null)
			wNode = aDom.getDocumentElement();
		else
			wNode = aNode;

		boolean found = false;
		if (wNode instanceof Element) {
			// Names are compared ignoring case. The complexType must be the very first child, so a
			// whitespace text node in front of it prevents a match.
			found = ("xs:element".equalsIgnoreCase(((Element) wNode)
			        .getNodeName()))
			        && ((Element) wNode).getAttribute("name").equalsIgnoreCase(
			                a4GLName)
			        && ((Element) wNode).getFirstChild() != null
			        && ((Element) wNode).getFirstChild().getNodeName().equals(
			                "xs:complexType");
			if (found) {
				return ((Element) wNode);
			}
			Element foundElem = null;

			// Stops at the first match in document order.
			for (int i = 0; wNode.getChildNodes() != null
			        && i < wNode.getChildNodes().getLength()
			        && foundElem == null; i++) {
				Node item = wNode.getChildNodes().item(i);
				foundElem = findStructureDescr(aDom, aStructureElemName, item);
			}
			if (foundElem != null)
				return foundElem;

		}
		return null;

	}

	public static String findTypeToStructureName(Document wDom,
	        String aStructType) {
		Element wFind = null;

		if (wDom != null) {
			NodeList wList = (wDom.getDocumentElement())
			        .getElementsByTagName("xs:complexType");

			for (int i = 0; i < wList.getLength() && wFind == null; i++) {
				Node item = wList.item(i);
				if (item instanceof Element) {
					if (aStructType.equalsIgnoreCase(((Element) item)
					        .getAttribute("name"))) {
						wFind = (Element) item;
					}
				}

			}
		}

		// Null when the document is null or no complexType has a matching name.
		if (wFind != null) {

			return wFind.getAttribute("type");
		}

		return null;

	}
}
