/*
 * Leaf of a schema description. It holds an element name and an optional restriction, and isMatch
 * delegates value checks to that restriction. CX3ElementNodeDescr.newSheet builds it, naming it
 * after the element's type attribute and passing the restriction read from the element's
 * xs:restriction child.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3Element;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import org.w3c.dom.Element;

public class CX3DescrElem extends CX3Element implements IDescrStructure {

	private String pElementName;

	private CDescrRestriction pRestriction;

	private String pElementNameId;

	public CX3DescrElem(IX3Element aFather, CListOfStructure aListOf,
	        String aElementName, CDescrRestriction aRestriction) {
		super(aFather, aListOf);
		this.pElementName = aElementName;
		this.pRestriction = aRestriction;

	}
    @Override
	public String getElementName() {
		return pElementName;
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
	public void setElementName(String aValue) {
		this.pElementName = aValue;
	}

	@Override
    public byte[] toBinary() {
	    return null;
    }

	/**
	 * With no restriction every value is accepted, including null.
	 */
	public boolean isMatch(String aValue) {

		if (pRestriction != null)
			return pRestriction.isMatch(aValue);

		return true;

	}
	@Override
	public Element getSchemaDocument() {
	    return null;
	}
    @Override
    public Element toXml(CXDomUtils aDom) {
	    return null;
    }

    @Override
    public void setElementNameId(String value) {
    }

    @Override
    public String getElementNameId() {
        return pElementName;
    }
    
    @Override
    public int getIndex() {
        return 0;
    }
    @Override
    public void setIndex(int aIndex) {
    }

    public CDescrRestriction getRestriction() {
    
        return pRestriction;
    }

    
    public void setRestriction(CDescrRestriction pRestriction) {
    
        this.pRestriction = pRestriction;
    }


}
