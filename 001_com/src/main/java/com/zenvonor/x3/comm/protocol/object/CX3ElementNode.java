package com.zenvonor.x3.comm.protocol.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe générique pour l'intépretion des structure de la gef. 
 * Classe spécialisé pour l'intéprétation structure ou onglet.
 */

public abstract class CX3ElementNode extends CX3Element {

	
	/*
	 *  contient tous les éléments de la structures (valeur ou structure)
	 */
	private List<IX3Element>	pListElement;
	
	/**
	 * Nom de l'objet et identifiant du nom.
	 */
	private String				pElementName;
	private String				pElementNameId;
	
	/**
	 * True only once a descriptor has been applied or setDescr(true) was called.
	 */
	public boolean hasDescr() {
		return hasDescr;
	}


	
	public void setDescrElement(final IX3Element aDescr)  throws Exception{
		super.setDescrElement(aDescr);
		// Set after super succeeds. If applying the descriptor throws, the flag keeps its previous
		// value.
		hasDescr = true;
	}

	/**
	 * Indicateur de présence d'un noeud descripteur
	 * @param aBool état de l'indicateur de présence du noeud descripteur. True, indique que la structure courante s'appuie sur une description 
	 */
	public void setDescr(boolean aBool) {
		hasDescr = aBool;
	}

	
	/*
	 * si true, les éléments décrit dans pListElement sont issu d'un descripteur
	 * si false, on ne peut affirmer que les éléments de pListElement 
	 *            correspondent à ceux du descripteur.
	 */
	private boolean				hasDescr	= false;
		
	/**
	 * Modifier le nom d'un objet.
	 */
	public void setElementName(final String pElementName) {
		this.pElementName = pElementName;
	}
	
	/**
	 * Modifier l'identifiant du nom d'un objet.
	 */
	public void setElementNameId(final String pElementName) {
		this.pElementNameId =  pElementName;
	}
			
	/**
	 * Lire le nom de l'objet. 
	 */
	public String getElementName() {
		return pElementName;
	}

	public String getElementNameId() {
		return pElementNameId;
	}
	
	/**
	 * Constructeur par défaut.
	 */
	public CX3ElementNode() {
		// The implicit base constructor gives this node a new structure list of its own and
		// registers it there.
		pListElement 	= new ArrayList<IX3Element>();
	}

	
	/**
	 * Remplace la collection d'éléments.
	 */
	protected void setListElement(ArrayList<IX3Element> arrayList) {
		pListElement=null;
		// The given list is kept by reference, not copied.
		pListElement=arrayList;
	}
	
	/**
	 * Accèder à la collection d'éléments.
	 */
	public List<IX3Element> getListElement() {
		return pListElement;
	}
	
	
	/**
	 * Constructeur avec liste de structure d'un flux X3 et Noeud pére X3
	 * @param aFather Noeud pére X3
	 * @param aListOfStructure Liste de structure d'un flux X3
	 */
	public CX3ElementNode(final IX3Element aFather,final CListOfStructure aListOfStructure) {
		super(aFather,aListOfStructure);
		pListElement 	= new ArrayList<IX3Element>();
	}
	
	/**
	 * Constructeur avec liste de structure d'un flux X3
	 * @param aListOfStructure Liste de structure d'un flux X3
	 */
	public CX3ElementNode(final CListOfStructure aListOfStructure) {
		super(aListOfStructure);
		pListElement 	= new ArrayList<IX3Element>();
	}
	
	

	/**
	 * Ajout un élément dans la liste des enfants
	 * @param aStruct L'élément fils de la structure Le stockage est réalisé.
	 */
	public void addX3Element(final IX3Element aStruct) {
		// A child already present (by equals) is neither added again nor re-fathered. A new child
		// gets this node as father.
		if(!pListElement.contains(aStruct)){
			pListElement.add(aStruct);
			aStruct.setFather(this);
		}
	}
	
	
	protected abstract IX3Element newNodeElem(final IX3Element aElem) throws Exception;
	protected abstract	IX3Element newNodeTab(final IX3Element aElem) throws Exception;
	protected abstract	IX3Element newSheet(final IX3Element aElem) throws Exception;

}
