/*
 * A Xerces namespace-aware element, built only by CLDomDocument through the package-private
 * constructor, adding typed attribute setters, a detach helper, child lookup and serialization as
 * a sub tree. Its lookups return CLDomNodeList, and getOwnerDocument is cast back to
 * CLDomDocument.
 */
package com.ixvodex.util.xml;

import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;

/**
 * An element of the light DOM: a W3C element with the shortcuts its users need.
 */
public class CLDomElement extends ElementNSImpl implements CLDomNode {

	private static final long serialVersionUID = 1L;

	CLDomElement(CLDomDocument aDocument, String aNamespaceURI, String aQualifiedName) {
		super(aDocument, aNamespaceURI, aQualifiedName);
	}

	/**
	 * Removes this element from its parent.
	 */
	public void detachMe() {
		// Requires a parent: on an element never attached getParentNode is null and the call
		// throws.
		getParentNode().removeChild(this);
	}

	public String getAttributeId() {
		return getAttribute("id");
	}

	@Override
	public CLDomNodeList getElementsByTagName(String aTagName) {
		return new CLDomNodeList(super.getElementsByTagName(aTagName));
	}

	/**
	 * @return the first child element with this tag name, or null if there is none.
	 */
	public CLDomElement getFirstChildElmtByTagName(String aTagName) {
		for (Node wNode = getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			// Only direct children made by the light DOM match, compared by node name including
			// any prefix.
			if (wNode instanceof CLDomElement && aTagName.equals(wNode.getNodeName()))
				return (CLDomElement) wNode;
		}
		return null;
	}

	@Override
	public CLDomDocument getOwnerDocument() {
		return (CLDomDocument) super.getOwnerDocument();
	}

	/**
	 * @return the text of the element, all its descendant texts joined.
	 */
	public String getTextValue() {
		return getTextContent();
	}

	/**
	 * Without XML declaration and on one line, as a sub tree.
	 */
	public String serialize() {
		return serialize(CLDomOutputFormat.getOutputFormatForSubTree());
	}

	public String serialize(CLDomOutputFormat aFormat) {
		return aFormat.serialize(this);
	}

	public void setAttribute(String aName, boolean aValue) {
		// String.valueOf gives "true" or "false", and plain decimal digits for numbers, e.g. 42
		// becomes "42".
		setAttribute(aName, String.valueOf(aValue));
	}

	public void setAttribute(String aName, int aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	public void setAttribute(String aName, long aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	/**
	 * Replaces all the children of the element by one text.
	 */
	public void setText(String aText) {
		// Child elements are removed too, not only texts.
		setTextContent(aText);
	}

	/**
	 * @return the attribute as a long
	 * @throws NumberFormatException if it is missing or not a number
	 */
	public long getAttributValueLong(String aName) {
		// A missing attribute reads as "", which parseLong rejects.
		return Long.parseLong(getAttribute(aName));
	}
}
