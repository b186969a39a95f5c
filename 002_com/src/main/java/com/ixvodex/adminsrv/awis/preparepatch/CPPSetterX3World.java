/*
 * Holds a solutions element taken from a data node and copies it into another document when setter
 * data is built. loadSolutionsFromDataNode must run before the other methods give useful results.
 * It checks, ignoring case, that the node is named data and that its first child element is named
 * solutions, posting an error otherwise, then keeps that child. Counting and hasData read the kept
 * element, and addSetterData appends a deep clone of it to the element it is given.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public class CPPSetterX3World extends CPPSetter {

	// /////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////
	private Element pSolutionsEmt = null;

	// /////////////////////////////////////////////////////////////////////
	// Constructor
	// /////////////////////////////////////////////////////////////////////
	CPPSetterX3World(CAdminContext aContext) throws Exception {
		super(aContext);
	}
	
	// /////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////
	void addSetterData(CXDomUtils aDomUtils, Element dataElmt) throws Exception{
		
		// Add a clone of the data element in aDomUtils.
		// This is Simpler because the elmt pSolutionsEmt is not within aDocument
		dataElmt.appendChild(CXDomUtils.cloneElement(aDomUtils, getSolutionsElmt(),true));		
	}
	
	String getrequestId() {
		return "setx3world";
	}

	// /////////////////////////////////////////////////////////////////////
	// Gets and sets
	Element getSolutionsElmt() {
		return pSolutionsEmt;
	}
	boolean hasSolutionsElmt(){
		return (pSolutionsEmt != null);  
	}
	/**
	 * Returns -1 before any solutions element is kept, so hasData is false both then and when the
	 * count is 0. The count covers solution elements at any depth, not just direct children.
	 */
	int getNbSolutions(){
		if (! hasSolutionsElmt()) return -1;
		return getSolutionsElmt().getElementsByTagName("solution").getLength();
	}
	boolean hasData() {
		return getNbSolutions() > 0;
	}
	public void loadSolutionsFromDataNode(Element aDataNode) throws Exception {
		logBeginStep("loadSolutionsFromDataNode");

		if (!aDataNode.getNodeName().equalsIgnoreCase("data")) {
			CAdminError.errPost("xml.child.error",aDataNode.getLocalName(), "data");
		}
		// Get the solutions element
		pSolutionsEmt = CXDomUtils.getFirstChildElmt(aDataNode);
		if (! pSolutionsEmt.getNodeName().equalsIgnoreCase("solutions")) {
			CAdminError.errPost("xml.child.error", pSolutionsEmt.getLocalName(),"solutions");
		}
		
		logEndStep();
	}
	
}
