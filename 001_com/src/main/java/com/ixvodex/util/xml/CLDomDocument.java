/*
 * A Xerces document whose createElement and createElementNS both build CLDomElement, so elements
 * made or imported through it are of the light DOM type, and the casts in getDocumentElement,
 * importNode and the lookups rely on that. Tag lookups return CLDomNodeList wrappers, XPath
 * selection runs the JDK XPath engine on this document, and serialization goes through
 * CLDomOutputFormat.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Node;

/**
 * The document of the light DOM: a W3C document whose elements are CLDomElement.
 */
public class CLDomDocument extends DocumentImpl {

	private static final long serialVersionUID = 1L;

	public CLDomDocument() {
		super();
	}

	/**
	 * @param aTracer the caller's tracer: the light DOM itself traces nothing.
	 */
	public CLDomDocument(ITracer aTracer) {
		this();
	}

	@Override
	public CLDomElement createElement(String aTagName) {
		// A null namespace marks an element created without one.
		return new CLDomElement(this, null, aTagName);
	}

	@Override
	public CLDomElement createElementNS(String aNamespaceURI, String aQualifiedName) {
		return new CLDomElement(this, aNamespaceURI, aQualifiedName);
	}

	/**
	 * One line per node, indented by depth: the node type, its name and its value.
	 */
	public String dump() {
		// Starts at depth 0 with the document itself: for <a>x</a> it gives "9 #document", then "
		// 1 a", then "    3 #text [x]", the number being the DOM node type.
		return dump(new StringBuilder(), this, 0).toString();
	}

	private static StringBuilder dump(StringBuilder aSB, Node aNode, int aDepth) {
		for (int wI = 0; wI < aDepth; wI++)
			aSB.append("  ");
		aSB.append(aNode.getNodeType()).append(' ').append(aNode.getNodeName());
		// Documents and elements have a null value, so only texts, comments and similar nodes show
		// a bracketed value.
		if (aNode.getNodeValue() != null)
			aSB.append(" [").append(aNode.getNodeValue()).append(']');
		aSB.append('\n');
		for (Node wChild = aNode.getFirstChild(); wChild != null; wChild = wChild.getNextSibling())
			dump(aSB, wChild, aDepth + 1);
		return aSB;
	}

	/**
	 * Same as getElementsByTagName: the matching elements at any depth.
	 */
	public CLDomNodeList getAllSubNodesByTagName(String aTagName) {
		return getElementsByTagName(aTagName);
	}

	@Override
	public CLDomElement getDocumentElement() {
		return (CLDomElement) super.getDocumentElement();
	}

	@Override
	public CLDomNodeList getElementsByTagName(String aTagName) {
		// The wrapped W3C list is live, so it reflects later changes to the tree.
		return new CLDomNodeList(super.getElementsByTagName(aTagName));
	}

	/**
	 * @return the first element with this tag name whose "id" attribute is aId.
	 * @throws CException if there is none.
	 */
	public CLDomElement getFirstElementByTagNameAndId(String aTagName, String aId) throws CException {
		for (CLDomNode wNode : getElementsByTagName(aTagName)) {
			// The cast relies on every element of this document being a CLDomElement; the first
			// match in document order wins.
			if (aId.equals(((CLDomElement) wNode).getAttributeId()))
				return (CLDomElement) wNode;
		}
		throw new CException("No element [" + aTagName + "] with the id [" + aId + "]");
	}

	/**
	 * @return the Java identity of the document, e.g. "CLDomDocument@1b6d3586".
	 */
	public String getNodeJavaId() {
		return getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(this));
	}

	/**
	 * Deep import.
	 */
	public CLDomNode importNode(Node aNode) {
		return importNode(aNode, true);
	}

	@Override
	public CLDomNode importNode(Node aNode, boolean aDeep) {
		// The node is rebuilt through this document's element factories, so an imported element is
		// a CLDomElement.
		return (CLDomNode) super.importNode(aNode, aDeep);
	}

	/**
	 * @param aXPath an XPath expression, e.g. "//x3server/adxd/port"
	 * @return the first element it selects, or null.
	 */
	public CLDomElement selectSingleNode(String aXPath) throws XPathExpressionException {
		// When the expression selects several nodes the first in document order is taken; none
		// gives null.
		return (CLDomElement) XPathFactory.newInstance().newXPath().evaluate(aXPath, this, XPathConstants.NODE);
	}

	/**
	 * With the XML declaration, on one line.
	 */
	public String serialize() {
		return serialize(new CLDomOutputFormat(true, false));
	}

	public String serialize(CLDomOutputFormat aFormat) {
		return aFormat.serialize(this);
	}

	public String toStringDescr() {
		CLDomElement wRoot = getDocumentElement();
		// Gives e.g. "CLDomDocument@1b6d3586 root=config", or "root=null" before a root is
		// appended.
		return getNodeJavaId() + " root=" + (wRoot != null ? wRoot.getNodeName() : null);
	}

	/**
	 * @return the first element with this tag name, at any depth, null if none
	 */
	public CLDomElement getFirstSubElmtByTag(String aTagName) {
		CLDomNodeList wList = getElementsByTagName(aTagName);
		// Descendants are searched in document order, so a nested match can come before a later,
		// shallower one.
		return wList.getLength() > 0 ? (CLDomElement) wList.item(0) : null;
	}
}
