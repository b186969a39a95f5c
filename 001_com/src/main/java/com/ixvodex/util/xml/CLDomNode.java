package com.ixvodex.util.xml;

import org.w3c.dom.Node;

/**
 * A node of the light DOM: every element a CLDomDocument creates is one.
 */
public interface CLDomNode extends Node {
}
