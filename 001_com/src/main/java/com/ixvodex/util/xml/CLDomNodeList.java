/*
 * Wraps a W3C node list so items come back as CLDomNode and the list can drive a for-each loop;
 * getLength and item delegate directly.
 */
package com.ixvodex.util.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * A node list of the light DOM, over a W3C node list, that can also be iterated.
 */
public class CLDomNodeList implements NodeList, Iterable<CLDomNode> {

	private final NodeList pNodeList;

	CLDomNodeList(NodeList aNodeList) {
		pNodeList = aNodeList;
	}

	@Override
	public int getLength() {
		return pNodeList.getLength();
	}

	@Override
	public CLDomNode item(int aIdx) {
		return (CLDomNode) pNodeList.item(aIdx);
	}

	/**
	 * Iterates over a copy of the list taken now.
	 */
	@Override
	public Iterator<CLDomNode> iterator() {
		// The snapshot keeps a loop correct when it detaches nodes, since the wrapped list is live
		// and would shift under it.
		List<CLDomNode> wNodes = new ArrayList<CLDomNode>();
		for (int wI = 0; wI < getLength(); wI++)
			wNodes.add(item(wI));
		return wNodes.iterator();
	}
}
