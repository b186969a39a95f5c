package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Liste des structures existantes d'un flux X3 
 */
public class CListOfStructure {
	
	public  List<IX3Element> getListStructure() {
		return pListStructure;
	}

	/**
	 * Constructeur par duplication
	 * @param aListOf CListOfStructure à dupliquer
	 */
	public CListOfStructure(CListOfStructure aListOf) {
		// The copy holds the same element references in a new list. The lookup map starts empty,
		// so createMapFromList must run again before it can be used.
		pListStructure = new ArrayList<IX3Element>();
		for(IX3Element item: aListOf.getListStructure()){
			pListStructure.add(item);
		}	
		pMapstructure  = new TreeMap<String, List<IX3Element>>();
	}

	public void setListStructure(final List<IX3Element> pListStructure) {
		this.pListStructure = pListStructure;
	}

	private List<IX3Element>
						 pListStructure;
	
	
	/**
	 * Map permettant de rechercher une structure le nom father-elementSon 
	 * ou si plusieurs node tab <fils répété> nomfather-eltSon-X3ID
	 * Ex :  RINVOICE-BPC
	 *       RINVOICE-ROW-X3ID
	 */
	private Map<String, List<IX3Element>>
						 pMapstructure;
	
	
	/**
	 * Créé une liste de structure par default
	 */
	public CListOfStructure() {
		pListStructure = new ArrayList<IX3Element>();
		pMapstructure  = new TreeMap<String, List<IX3Element>>();
	}
	
	/**
	 * Ajoute une structure dans la liste 
	 * @param aStruct
	 * @return la structure ajoutée
	 */
	public IX3Element addStructure(final IX3Element aStruct){
		// A structure already in the list (by equals) is not added twice. The argument is returned
		// either way.
		if(!pListStructure.contains(aStruct)){
			pListStructure.add(aStruct);
		}
		return aStruct;
	}
	
	/**
	 * Teste l'origine du noeud
	 * @param aDescr IDescrStructure 
	 * @param aElem  IX3Element
	 * @return true si le noeud descripteur a même pères
	 */
	public boolean hasSameFather(final IDescrStructure aDescr, final IX3Element aElem){
		// Both fathers must be non-null, and the element father's name must be non-null. Names are
		// compared ignoring case.
		return aElem.getFather().getElementName().equalsIgnoreCase(aDescr.getFather().getElementName());
	}
	
	
	/**
	 * Contrôle et retourne vrai si la structure x3 correspond au noeud descripteur
	 * Le contrôle porte sur le nom, l'ID et le père
	 * @param aDescr IDescrStructure 
	 * @param aElem  IX3Element
	 * @return un boolean
	 */
	protected  boolean isDescribe(final IDescrStructure aDescr, final IX3Element aElem) {
		// A null descriptor or element never matches. The descriptor's father is not null-checked
		// on the first branch, only when fathers are compared below.
		if(aDescr == null || aElem == null )
			return false;
		
		String wName1   = aDescr.getElementName();
		String wNAme2   = aElem.getElementName();
		String wNameId1 =aDescr.getElementNameId();
		String wNAmeId2 =aElem.getElementNameId();
		
		boolean last=false;
		// Name and id must both match when all four are set. Otherwise the name alone is enough,
		// but only if the descriptor has no father or the element is a CX3StructElem without an
		// id.
		if(wName1 != null && wNAme2 != null 
				&& wNameId1 != null 
				&& wNAmeId2 != null )
			last = (wName1.equals(wNAme2) &&  wNameId1.equals(wNAmeId2)); 
		else if(aDescr.getFather() == null && wName1 != null && wNAme2 != null)
			last = wName1.equals(wNAme2); 
		else if(aElem instanceof CX3StructElem && wNAmeId2 == null)
			last = wName1.equals(wNAme2);	
		
		// Even when names match, both must have fathers with the same name, ignoring case, or both
		// must have no father.
		if (aElem.getFather() != null && aDescr.getFather() !=null && aElem.getFather().getElementName()!=null
				&& hasSameFather(aDescr, aElem))
			return last;
		else if (aElem.getFather() == null && aDescr.getFather() == null)
			return last;
		else 
			return false;	
	}

	
	/*
	 * Indicateur de construction de la table de recherche.
	 * Il est positionné par createMapFromList.
	 */
	private boolean mapInitialized=false;
	
	/**
	 * alimentation d'un dictionnaire tq :
	 * RINVOICE-BPC
	 * RINVOICE-ROW-X3ID
	 * @param item IX3Element
	 */
	protected void addMapDescription(IX3Element item) {
		// With father "RINVOICE", name "ROW" and id "X3ID" the key is "RINVOICE-ROW-X3ID". Without
		// a father the key starts with a dash, e.g. "-BPC".
		String aKey1 = "";
		if (item.getFather() != null && item.getFather().getElementName() != null)
			aKey1 = item.getFather().getElementName();
		aKey1 = aKey1 + "-" + item.getElementName();
		if (item.getElementNameId() == null) ;
		else 
			aKey1 = aKey1 + "-" + item.getElementNameId();
		this.addMapStructure(aKey1, item );
	}
	

	/**
	 *  alimente la map des éléments de la structure
	 */
	public synchronized void createMapFromList(){
		// Entries are appended to the existing map, so a second call adds every structure twice
		// under its key.
		for (IX3Element item: pListStructure){
			addMapDescription(item);
		}
		mapInitialized=true;
	}

	
	
	/**
	 * Extrait la liste des structures répondant au noeud descripteur (nom et ID)
	 * @param aDescr le noeud descripteur d'une structure
	 * @return une liste de IX3Element qui correspondent au descripteur 
	 */
	public List<IX3Element> getStructureByNode(final IDescrStructure aDescr){ 
		List<IX3Element> 
					wListresult = new ArrayList<IX3Element>();
				
		if (pListStructure != null) {
			for (IX3Element item : pListStructure) {
				if (isDescribe(aDescr, item))
					wListresult.add(item);
			}
		}
		return wListresult;
	}

	
	
	/**
	 * Recherche dans la liste d'élément une structure par rapport à un ID
	 * @param aId
	 * @return la structure correspondant à l'id
	 */
	public IX3Element getX3IdStructure(final String aId){
		IX3Element elem = null;
		boolean stop = false;
		// The first match wins. aId must not be null.
		for(int i=0; i<pListStructure.size()&& !stop; i++){
			IX3Element item = pListStructure.get(i);		
			// The id is compared as decimal text, so "7" matches but "07" does not. For
			// CX3ElementNodeStructure items, getX3Id assigns a serial number to any item still at
			// -1, so this scan can consume numbers.
			if( item != null && aId.equals(Integer.toString(item.getX3Id()))){
				elem = item;
				stop = true;
			}
		}	
		return elem;
	}
	
	/**
	 * Recherche dans la liste d'élément une structure par rapport à un Id
	 * @param aId 
	 * @return la structure correspondant à l'id
	 */
	public IX3Element getStructure(final String aId){
		IX3Element elem = null;
		boolean stop = false;
		for(int i=0; i<pListStructure.size()&& !stop; i++){
			IX3Element item = pListStructure.get(i);		
			// Compares with the string id, not the X3 id. aId must not be null.
			if( item != null && aId.equals(item.getId())){
				elem = item;
				stop = true;
			}
		}	
		return elem;
	}
	
	
	//Numérotation courante des élément de la structure
	private int pNbCurrentStructSerialised=1;

	public int getNbCurrentStructSerialised() {
		// Returns the current value, then advances it. Starting at 1, the first call gives 1 and
		// the next gives 2.
		return pNbCurrentStructSerialised++;
	}

	public void setNbCurrentStructSerialised(int pNbCurrentStructSerialised) {
		this.pNbCurrentStructSerialised = pNbCurrentStructSerialised;
	}

	
	/**
	 * ajout une structure à la lsite de map (sans vérification d'existence)
	 * @param aKey la clé
	 * @param aStruct IX3Element
	 */
	public void addMapStructure(String aKey, IX3Element aStruct){
		// The list for a key is created on first use. Later structures under the same key are
		// appended, duplicates included.
		if (pMapstructure.get(aKey) == null ) {
			pMapstructure.put(aKey, new ArrayList<IX3Element>());
		}
		pMapstructure.get(aKey).add(aStruct);
	}
	
	/**
	 * Supression d'une structure de la map
	 * @param aKey le nom de la clé
	 */
	public void removeMapStructure(final String aKey){
		// Removes every structure stored under the key.
		pMapstructure.remove(aKey);
	}
	
	/**
	 * 
	 * @return la liste de structure (map)
	 */
	public Map<String, List<IX3Element>> getMapstructure() {
		return pMapstructure;
	}

	public void setMapstructure(final Map<String, List<IX3Element>> pMapstructure) {
		this.pMapstructure = pMapstructure;
	}
	
	
	/**
	 * 
	 * @return l'état de la table de recherche des structures : 
	 * True si la map est construite
	 * False si la map n'est pas construite
	 */
	public boolean isMapInitialized(){
		return mapInitialized;
	}

	/**
	 * Setter d'état de la table de recherche des structures
	 */
	public void setMapInitialized(boolean mapInitialized) {
		this.mapInitialized = mapInitialized;
	}

}
