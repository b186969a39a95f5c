package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

/**
 * Base of the X3 elements. Every constructor registers the instance in its structure list, when
 * there is one.
 */
public abstract class CX3Element extends CXMLDumpObject implements IX3Element {
	
	
	private IX3Element 		pFather; 
	private ITracer			pTracer;
	
	private IX3Element		pDescrElement;
	
	
	/*
	 * fonction a surcharger
	 * retourne une instance de CListOfStructure
	 */
	public CListOfStructure newLisfOfStructure (){
		return new CListOfStructure();
	}
	
	/**
	 * Constructeur par defaut
	 */
	public CX3Element() {
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		pAllStructure 				=  newLisfOfStructure();
		if (pAllStructure != null)
			pAllStructure .addStructure(this);
		
	}
	
	/**
	 * Constructeur avec liste de structure d'un flux X3 et Noeud pére X3
	 * @param aListOfStructure
	 */
	public CX3Element(final IX3Element aFather,final CListOfStructure aListOfStructure) {
		// A null list is accepted here, and the element is then not registered anywhere.
		pAllStructure 				= aListOfStructure;
		if (pAllStructure != null)
			pAllStructure .addStructure(this);
		pFather = aFather;
	}
	
	/**
	 * Constructeur avec liste de structure d'un flux X3
	 * @param aListOfStructure
	 */
	public CX3Element(final CListOfStructure aListOfStructure) {
		pAllStructure 				=  aListOfStructure;
		// This constructor needs a non-null list.
		pAllStructure .addStructure(this);
	}
	
	/**
	 * 
	 * @return liste de toutes les structures.
	 */
	public CListOfStructure getAllStructure() {
		return pAllStructure;
	}

	
	/**
	 * 
	 * @param aPAllStructure
	 */
	public void setAllStructure(final CListOfStructure aPAllStructure) {
		pAllStructure = aPAllStructure;
	}
	
	/**
	 * Liste de toutes les structures utilisées
	 */
	private CListOfStructure pAllStructure;
	
	
	public IX3Element getFather() {
		return pFather;
	}

	@Override
	public void setFather(final IX3Element aFather) {
		pFather = aFather;	
	}

	public IX3Element getDescrElement() {
		return pDescrElement;
	}

	@Override
	public void setDescrElement(final IX3Element descrElement) throws Exception {
		pDescrElement=descrElement;
		// The descriptor must not be null. Its name and name id replace this element's own.
		setElementName(pDescrElement.getElementName());
		setElementNameId(pDescrElement.getElementNameId());
	}
	
	public ITracer getTracer(){
		// Never returns null. Without a tracer, CTracerNull's instance is used.
		if(pTracer == null)
			return CTracerNull.getInstance();
		return pTracer;
	}
	
	public void setTracer(ITracer pTracer) {
		this.pTracer = pTracer;
	}



	
}
