/*
 * Schema-backed node for a nested structure, created by CX3ElementNodeDescr.newNode when an
 * element's type resolves to a document in the shared map. Constructors given no type map rebuild
 * it from the documents through initComplexType; the others keep the caller's map. findRestriction
 * looks up a named xs:simpleType in a document and turns its xs:restriction into a string or
 * integer restriction.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CDescrStructure extends CX3ElementNodeDescr implements
        IDescrStructure {

	private int pIndex;

	public CDescrStructure(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom, CListOfStructure aListOf) {

		super(aFather, aListOf);
		setListDom(aListDom);
		setFather(aFather);
		// setListDom must run before this, since initComplexType indexes whatever document map is
		// set at that moment.
		initComplexType();

	}

	public CDescrStructure(Element aXMlFlow, Map<String, Document> aListDom) {
		setListDom(aListDom);
		initComplexType();
	}
	public CDescrStructure(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom,
	        Map<String, String> aListOfComplexType, CListOfStructure aListOf) {
		super(aFather, aListOf);
		setListDom(aListDom);
		setFather(aFather);
		// Keeps the caller's type map instead of rebuilding it, so a parent and the children it
		// creates through newNode hold the same map object.
		setListcomplexType(aListOfComplexType);
		
	}
	public CDescrStructure(Element aXMlFlow, Map<String, Document> aListDom,
	        Map<String, String> aListOfComplexType) {
		setListDom(aListDom);
		setListcomplexType(aListOfComplexType);
	}

	@Override
    public int getIndex() {
	    return pIndex;
    }

	@Override
    public void setIndex(int aIndex) {
    }

	@Override
    public String getId() {
	    return null;
    }

	@Override
    public int getX3Id() {
	    
	    return 0;
    }

	@Override
    public byte[] toBinary() {
	    return null;
    }

	@Override
    public Element toXml(CXDomUtils aDom) {
	    return null;
    }

	@Override
    protected IX3Element newNodeElem(IX3Element aStruct) throws Exception {
	    return null;
    }

	/**
	 * Scans every xs:simpleType in the document and keeps the last one whose name attribute equals
	 * the name of aElement2.
	 */
	protected CDescrRestriction findRestriction(Document aElement,
	        Element aElement2) {

		String aNameElem = aElement2.getAttribute("name");
		CDescrRestriction wRestric = null;

		NodeList wListNode = aElement.getElementsByTagName("xs:simpleType");
		Element wRestricE = null;
		for (int i = 0; i < wListNode.getLength() && wRestric == null; i++) {
			Node wItem = wListNode.item(i);
			if (wItem instanceof Element) {
				if (((Element) wItem).getAttribute("name").equals(aNameElem)) {
					wRestricE = (Element) wItem;
				}
			}

		}
		// Stops at the first xs:restriction child with a non-boolean base. For example, base
		// xs:string gives a string restriction and xs:int an integer one, while a boolean base
		// leaves the result null and the scan goes on.
		if (wRestricE != null)
			for (int i = 0; i < wRestricE.getChildNodes().getLength()
			        && wRestric == null; i++) {

				Node wItem = wRestricE.getChildNodes().item(i);
				if (wItem instanceof Element) {
					if (wItem.getNodeName().equalsIgnoreCase("xs:restriction")) {
						String type = ((Element) wItem).getAttribute("base");
						if (type.contains("string"))
							wRestric = new CDescrRestrictionString();
						else if (!type.contains("boolean")) {
							wRestric = new CDescrRestrictionInteger();
						}
						// boolean types carry no restriction
						if (wRestric != null)
							wRestric.setRestriction((Element) wItem);
					}
				}
			}
		// Null when no simpleType has that name or when it has no restriction with a non-boolean
		// base.
		return wRestric;

	}

	@Override
    protected IX3Element newSheet(IX3Element aStruct) throws Exception {
	    return null;
    }

	@Override
	protected IX3Element newNodeTab(IX3Element aStruct) throws Exception {
		return null;
	}


}
