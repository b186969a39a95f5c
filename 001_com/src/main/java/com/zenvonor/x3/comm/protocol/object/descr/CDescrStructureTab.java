/*
 * Schema-backed node for a repeated element, which CX3ElementNodeDescr.newTab creates when
 * maxOccurs is above 1. Its init replaces the inherited walk: it only records an element name and
 * builds no children. As in CDescrStructure, constructors given no type map rebuild it from the
 * documents, and the others keep the caller's map.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDescrStructureTab extends CX3ElementNodeDescr implements
		IDescrStructure {

	private String pSonsName;

	public CDescrStructureTab(IX3Element aFather, Element aXMlFlow,
	        Map<String, Document> aListDom, CListOfStructure aListOf) {
		super(aFather, aListOf);
		setListDom(aListDom);
		initComplexType();
		setFather(aFather);
		
			
	}

	public CDescrStructureTab(Element aXMlFlow, Map<String, Document> aListDom) {
		setListDom(aListDom);
		initComplexType();

	}

	@Override
    public void init(Element aElt) {

		String wString = aElt.getAttribute("name");
		setElementName(wString);

		// The name attribute set above is replaced by the type with its prefix removed. For
		// type="ns:ABC" the name becomes ABC, and a type with no colon is used whole. DOM
		// getAttribute returns an empty string for a missing attribute, so a missing type leaves
		// the name empty.
		String nameId = aElt.getAttribute("type");
		if (nameId != null)
		{
		    int index = nameId.indexOf(':');
		    if(index != -1)
		        setElementName(nameId.substring(nameId.indexOf(':') + 1));
		    else
		        setElementName(nameId);
		}

	}

	public CDescrStructureTab(IX3Element aFather, Element aXMlFlow,
	        Map<String, Document> aListDom, Map<String, String> aListOfType,
	        CListOfStructure aListOf) {
		super(aFather, aListOf);
		setListDom(aListDom);
		setFather(aFather);
		setListcomplexType(aListOfType);

	}

	public CDescrStructureTab(Element aXMlFlow, Map<String, Document> aListDom,
	        Map<String, String> aListOfType) {
		setListDom(aListDom);
		setListcomplexType(aListOfType);

	}


	public String getSonsName() {
		return pSonsName;
	}

	public void setSonsName(String pSonsName) {
		this.pSonsName = pSonsName;
	}

	@Override
    protected IX3Element newNodeElem(IX3Element struct) {
	    return null;
    }

	@Override
    protected IX3Element newNodeTab(IX3Element struct) {
	    return null;
    }

	@Override
    protected IX3Element newSheet(IX3Element struct) {
	    return null;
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
    public Element toXml(CXDomUtils dom) {
	    return null;
    }

	@Override
    public int getIndex() {
	    return 0;
    }

	@Override
    public void setIndex(int aIndex) {
	    
    }
	@Override
	public Element getSchemaDocument() {
	    return null;
	}


}
