package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructureTab;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Permet d'intéprété une structure de la gef.
 */
public abstract class CX3ElementNodeStructure extends CX3ElementNode implements IX3Element {
	
	/**
	 * L'Id de la structure
	 */
	private String				pId;
	
	/**
	 * L'id de la structure tel que proposé par X3
	 */
	private int 				pX3Id=-1;
	
	/**
	 * L'indice du noeud sur le même niveau de la liste (tri créant la liste)
	 */
	private int					pIndex=-1;
	
	/**
	 * Enregistre l'identifiant de la structure dans un élément XML
	 * @param aDomUtils
	 * @return DOM Element créé
	 */
	public abstract Element toXmlId(final CXDomUtils aDomUtils);

	/**
	 * Recherche dans la liste des éléments, l'élement correspondant au noeud descripteur
	 * @param aElem IX3Element le noeud descripteur 
	 * @return L'élément X3 correspondant au noeud descripteur
	 */
	public IX3Element getElementFromName(final IX3Element aElem) {
		// Both child names must be non-null, since equals is called on them. The first matching
		// child wins.
		String aElemName   	= 	aElem.getElementName();
		String aElemNameId 	= 	aElem.getElementNameId();
		IX3Element 
			  wElem   = null;
		

		for (int i=0; i< getListElement().size() && wElem==null; i++){
			IX3Element wItem = getListElement().get(i);
			if (wItem.getElementNameId()!= null && wItem.getElementNameId().equals(aElemNameId) 
											&& wItem.getElementName().equals(aElemName))
				wElem = wItem;
			else if(wItem.getFather() == null && wItem.getElementName().equals(aElemName))
				wElem = wItem;
		}

		return wElem;
	}
	
	public void setIndex(int aIndex){
		// Write-once: only the first call while the index is -1 takes effect.
		if(pIndex == -1)
			pIndex=aIndex;
	}
	
	public int getIndex(){
		return pIndex;
	}
	
	/**
	 * La structure décrite n'existe pas encore dans la liste des fils :
	 * elle est créée selon le type du descripteur.
	 * 
	 * @param descr IX3Element descripteur
	 * @param aNewListSon liste des structures fille 
	 * @throws Exception 
	 */
	
	protected void doAddMissedStructure(final IX3Element descr, ArrayList<IX3Element> aNewListSon) throws Exception{
		if(descr instanceof CDescrStructure){
			// The id is the parent id plus "_" plus the descriptor name, e.g. "12" and "ROW" give
			// "12_ROW".
			CX3StructureImpl	
				wStruct	= new CX3StructureImpl(this,getId()+"_"+descr.getElementName(),getAllStructure());	
			wStruct.setElementName(descr.getElementName());	
			wStruct.setElementNameId(descr.getElementNameId());			
			// Appended at the end, so the new list keeps the descriptor's order.
			aNewListSon.add(aNewListSon.size(),wStruct);
		}
		else if(descr instanceof CDescrStructureTab) {
			CX3StructureTab	
				wStruct	= new CX3StructureTab(this,getId()+"_"+descr.getElementName(),getAllStructure());	
			wStruct.setElementNameId(descr.getElementNameId());		
			wStruct.setElementName(descr.getElementName());
			aNewListSon.add(aNewListSon.size(),wStruct);
		}
		else
		{
			CX3StructElem wResu = new CX3StructElem(this, getAllStructure());
			wResu.setElementNameId(descr.getElementNameId());		
			wResu.setElementName(descr.getElementName());
			aNewListSon.add(aNewListSon.size(),wResu);
		}
	}
	
	/**
	 * 
	 * @param item IX3Element
	 * @param descr descripteur
	 * @param aNewListSon liste des structures fille
	 * @throws Exception 
	 */
	protected void doAddExistsStructure(final IX3Element item, final IX3Element descr,ArrayList<IX3Element> aNewListSon) throws Exception{
		// The existing child is reused, but its name and id are overwritten with the descriptor's.
		aNewListSon.add(aNewListSon.size(),item);
		item.setElementNameId(descr.getElementNameId());	
		item.setElementName(descr.getElementName());	
	}
	
	protected void doUpdateSonExec(final IX3Element elem, int i,ArrayList<IX3Element> aNewListSon ) throws Exception{
		IX3Element item = getElementFromName(elem);
		if (item == null) 	
			doAddMissedStructure(elem,aNewListSon);
		else
			doAddExistsStructure(item, elem,aNewListSon);
	}
	

	/**
	 * Reconstruit les fils de la structure selon le descripteur
	 * @param aStructDescr
	 * @throws Exception 
	 */
	protected void updateStructureSon(final CX3ElementNodeDescr aStructDescr) throws Exception{
		// The new list holds only children named by the descriptor. Any child not in the
		// descriptor is dropped when the list is replaced.
		ArrayList<IX3Element> wNewListSon=new ArrayList<IX3Element>();
		List<IX3Element> wDescrSons = aStructDescr.getListElement();
		int i=0;
		for(IX3Element elem : wDescrSons){
			doUpdateSonExec(elem, i,wNewListSon );
			i++;
		}
		/*
		 * la liste des fils n'est remplacée que si elle n'est pas vide
		 */
		if(wNewListSon != null && wNewListSon.size() != 0){
			setListElement(wNewListSon);
		}
	}
	

	
	
	
	/**
	 * retourne la structure Dom relative à la structure instanciée
	 * @return schéma de validation dom
	 */
	protected Element getSchemaDocument() {
		IDescrStructure 
					wDescr = (IDescrStructure) this.getDescrElement() ;
		// The descriptor must implement IDescrStructure, otherwise the cast throws.
		Element 
			wElt=null;
		wElt=wDescr.getSchemaDocument();
		return wElt;
	}

	public boolean validate(final Element aStructElt){
		Element 
			wSchemaDom=null;
		
		if(wSchemaDom==null)
			return true;
		
		wSchemaDom=getSchemaDocument();
		if(wSchemaDom==null)
			return true;

        SchemaFactory 
        		wFactSchema=null;
        Schema 
        		wSchema=null;	
        Validator
        		wValidator=null;
        DOMSource 
        		wSource  =null;
        
        DOMSource 
        		wSourceElt =null;
		try {

			wFactSchema 			= 	SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            wSource  = new DOMSource(wSchemaDom);
            wSchema = wFactSchema.newSchema(wSource);
            
			wValidator=wSchema.newValidator();
            wSourceElt = new DOMSource(aStructElt);
            wValidator.validate(wSourceElt);   
            return true;
            
        } catch (Exception e) {
        	return true;
        }	
	}
	
    public String DumpXml() throws Exception {
    	try{
	       // Index -1 with no father serializes this structure as the top of the tree.
	       Element wElt=TreeToXml(-1,null,new CXDomUtils());
	       
	     	// Declared because references between structures are written as xlink:href attributes.
	     	wElt.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
	     	
	       if (!validate(wElt))
	    		   throw new CCommException(50, "flux XML non valide");
	       StringWriter  
	         		wOut = new StringWriter();
	       flushElement(wElt, wOut,true);
	       return wOut.toString();
    	}
    	catch (Exception e){
    		// Every failure is reported as CCommException code 50. The original cause is only
    		// printed.
    		e.printStackTrace();
    		throw new CCommException(50, "flux XML non valide");
    	}
    }
	              

	
	/**
	 * Indicateur de noeud principal (true) . False par défaut
	 */
	private boolean
					pRoot=false;
	
	
	/**
	 * Contient un dictionnaire d'ID d'une structure : son nom
	 * contient les informations des structures pour les liaisons futures.
	 */
	private Map<Integer, String>
					pStructTolink 	= new TreeMap<Integer, String>();
	
	/**
	 * @param aEleme
	 * @throws Exception 
	 */
	public void setDescrElement(final IX3Element aEleme) throws Exception {
		super.setDescrElement(aEleme);
		// Children are rebuilt only for CDescrStructure descriptors, after super has copied the
		// name and id.
		if (aEleme instanceof CDescrStructure)
			updateStructureSon((CDescrStructure) aEleme);
	}
	
/***********************************************************************************************
*                                   Objet créé à partir d'une CX3StructureImpl                 * 
* *********************************************************************************************/
	/**
	 * 
	 * Initialiser les champs de base de l'object.
	 * Objet créé à partir d'une CX3StructureImpl 
	 * 
	 * @param aStruct Structure à l'origine de la CX3StructureImpl.
	 *                L'instance initialisée est la nouvelle structure.
	 * @throws Exception 
	 */
	protected void initCurrent(final CX3ElementNodeStructure aStruct) throws Exception {
		setElementName(aStruct.getElementName());	
		setElementNameId(aStruct.getElementNameId());
		setId(aStruct.getId());
		// setX3Id and setIndex only take effect while this object's values are still -1. Reading
		// aStruct's X3 id may assign it a serial number.
		setX3Id(aStruct.getX3Id());
		setRoot(aStruct.isRoot());
		setIndex(aStruct.getIndex());
	}
	
	
	
	protected void init(final CX3ElementNodeStructure aStruct) throws Exception {
		if(aStruct != null){
			
			initCurrent(aStruct);
			IX3Element 
				wNew=null;
			// Each child is copied through the factory matching its type: CX3Structure,
			// CX3StructureTab, or any other kind.
			for(IX3Element item :aStruct.getListElement()){
				if(item instanceof CX3Structure)
					wNew = newNodeElem(item) ;
				else if(item instanceof CX3StructureTab)
					wNew=newNodeTab(item);
				else
					wNew=newSheet(item);
				addX3Element(wNew);
			}	
		}
	}
	
	
	
/**
 * Rattache à la structure courante les structures référencées dans le flux
 */
	public void linkStructure(){
		// This must run after every referenced structure is in the shared list. Ids are visited in
		// ascending order, since the map is a TreeMap.
		if(pStructTolink != null){
			IX3Element 
				wCurrentStruct = null;
		for(Integer itemid : pStructTolink.keySet()){
			// Looks up by the string id. Unresolved ids are skipped silently.
			wCurrentStruct = getAllStructure().getStructure(itemid.toString());
			if(wCurrentStruct != null){
				wCurrentStruct.setFather(this);
				// The linked structure takes the referencing tag name as its name id.
				wCurrentStruct.setElementNameId(pStructTolink.get(itemid));
				addX3Element(wCurrentStruct);
			}
		}
	}
}

/***********************************************************************************************
 *                                   Objet créé à partir d'un autre objet                      * 
 * *********************************************************************************************/	
	
/**
 * 
 * Initialiser les champs de base de l'object.
 * 
 * @param aStruct Objet à l'origine de la structure.
 *                L'instance initialisée est la nouvelle structure.
 */	
	protected abstract void init(final Object aStruct) throws Exception;

/***********************************************************************************************
 *                               Objet créé à partir d'éléments XML           * 
 * *********************************************************************************************/	
	
	/**
	 * Initialiser les champs de base de l'object.
	 * Objet créé à partir d'éléments XML.
	 * 
	 * @param xmlFlow Element XML à l'origine de l'instance instanciée.
	 * @throws Exception 
	 */
	protected void init(final Element xmlFlow) throws Exception {
		String wName = xmlFlow.getNodeName();
		setElementName(xmlFlow.getNodeName());
		// Only an attribute value of exactly "1" marks the root. An absent attribute reads as an
		// empty string in DOM.
		if(xmlFlow.getAttribute("ROOT").compareTo("1") == 0)
			setRoot(true);
		setId(xmlFlow.getAttribute("ID")); 
		// The same ID attribute gives both ids. A non-numeric value leaves the X3 id at -1, to be
		// assigned later on read.
		setX3Id(CXStringUtils.strToInt(xmlFlow.getAttribute("ID"), -1)); 
		NodeList 
			wlistChild= xmlFlow.getChildNodes();
		for (int i=0; i<wlistChild.getLength(); i++){
			Node item = wlistChild.item(i);
			if (item instanceof Element){
				String aIdRef =((Element) item).getAttribute("xlink:href");
				String nodeNameSon = ((Element) item).getNodeName();
				if(aIdRef==null || aIdRef.length()==0){
					// A child named after this element plus "_" is read as a table, with id parent
					// id + "_TAB".
					if (item.getNodeName().startsWith(this.getElementName()+"_")){
						addX3Element(new CX3StructureTab(this, getId()+"_"+"TAB",(Element)item,getAllStructure()));
					}
					else
					{
						CX3StructElem wResu=new CX3StructElem(this, getAllStructure(),((Element) item).getTextContent());
						wResu.setElementName(item.getNodeName());
						String wInd = ((Element) item).getAttribute ("IND"); 
						if (wInd != null && wInd.length()!= 0 )
							wResu.setIndice(CXStringUtils
									.strToInt(wInd ,-1));
						addX3Element(wResu); 
					}
				}
				else { 
					// référence vers une autre structure : liaison différée (voir linkStructure)
					aIdRef = aIdRef.replaceAll("[^0-9]", "");
					int aId = CXStringUtils.strToInt(aIdRef, -1);
					// A reference with no digits is ignored. A repeated id keeps the last tag
					// name.
					if(aId != -1)
						getStructTolink().put(aId, nodeNameSon);
				}
		    }
		}
	}
/**********************************************************************************************/	
	/**
	 * Créé une structure vide
	 */
	public CX3ElementNodeStructure() {
	}
	
	/**
	 * Constructeur avec liste de structure d'un flux X3 et les pères
	 * @param aListOfstru Liste de structure d'un flux X3
	 * @param aFather Structure pére X3
	 */
	public CX3ElementNodeStructure(final CListOfStructure aListOfstru,final  CX3ElementNodeStructure aFather) {
		super(aFather,aListOfstru);
	}
	
	/**
	 * Constructeur avec liste de structure d'un flux X3 et les pères
	 * @param aFather Structure pére X3
	 * @param aId L'id affecté à la structure. Connu si identifiée dans la liste de structure
	 * @param aListOfstru Liste de structure d'un flux X3
	 */
	public CX3ElementNodeStructure(final CX3ElementNodeStructure aFather,final String aId, final CListOfStructure aListOfstru) {
		this(aListOfstru,aFather, aId);		
	}
	
	/**
	 * Constructeur avec liste de structure d'un flux X3 et les pères
	 * @param aListOfstru Liste de structure d'un flux X3
	 * @param aFather Structure pére X3
	 * @param aId L'id affecté à la structure. Connu si identifiée dans la liste de structure
	 */
	public CX3ElementNodeStructure(final CListOfStructure aListOfstru,final CX3ElementNodeStructure aFather,final String aId) {
		super(aFather,aListOfstru);
		setId(aId);		
	}
	
	/**
	 * Créé une structure vide
	 * @param aId L'id affecté à la structure. Connu si identifiée dans la liste de structure
	 */
	public CX3ElementNodeStructure(final String aId) {
		setId(aId);		
	}
	
	
	/**
	 * 
	 * @param aFather le noeud Structore père
	 * @param aId l'id affecté à la structure. Connu si identifiée dans la liste de structure
	 * @param aElement La strucure
	 * @param aListOfstru Liste de structure d'un flux X3
	 * @throws Exception 
	 */
	public CX3ElementNodeStructure(final CX3ElementNodeStructure aFather,final String aId, final Element aElement, final CListOfStructure aListOfstru) throws Exception{
		this(aListOfstru,aFather,aId,aElement);
	}
	
	/**
	 * 
	 * @param aListOfstru Liste de structure d'un flux X3
	 * @param aFather le noeud Structore père
	 * @param aId l'id affecté à la structure. Connu si identifiée dans la liste de structure
	 * @param aElement La strucure
	 * @throws Exception 
	 */
	public CX3ElementNodeStructure(final CListOfStructure aListOfstru,final CX3ElementNodeStructure aFather,final String aId, final Element aElement) throws Exception{
		// The father and shared list are set before parsing, so children created by init register
		// in that list.
		this(aListOfstru,aFather,aId);	
		init(aElement);
	}
	
	/**
	 * 
	 * @param aId l'id affecté à la structure. Connu si identifiée dans la liste de structure
	 * @param aElement La strucure
	 * @throws Exception 
	 */
	public CX3ElementNodeStructure(final String aId, final Element aElement) throws Exception{
		this(aId);	
		init(aElement);
	}
	
	/**
	 * Constructeur de la structure à partir du flux X3
	 * @param aFather le noeud Structore père
	 * @param aId l'id affecté à la structure
	 * @param aXmlFlow le flux XML à analyser
	 * @param aListOfstru la liste des structures du flux de retour X3
	 * @throws Exception 
	 */
	public CX3ElementNodeStructure(final CX3ElementNodeStructure aFather,final String aId, final String aXmlFlow, final CListOfStructure aListOfstru) throws Exception{
		// Parsing runs before the father and list are set, so children register in the node's own
		// default list, not in aListOfstru.
		this(aId,aXmlFlow);
		setFather(aFather);
		setAllStructure(aListOfstru);
	}
	
	/** 
	 * @param aId l'id affecté à la structure
	 * @param aXmlFlow le flux XML à analyser
	 * @throws Exception 
	 */
	public CX3ElementNodeStructure(final String aId, final String aXmlFlow) throws Exception{
		this(aId);
		// A String argument resolves to the abstract init(Object), not init(Element).
		init(aXmlFlow);
		
	}
	
	/**
	 * Constructeur de la structure à partir d'un flux XML
	 * @param aListOfstru la liste des structures du flux de retour X3
	 * @param aFather le noeud Structore père
	 * @param aId l'id affecté à la structure
	 * @param aXmlFlow le flux XML à analyser
	 * @throws Exception 
	 */
	public CX3ElementNodeStructure(final CListOfStructure aListOfstru,final  CX3ElementNodeStructure aFather,final String aId, final String aXmlFlow) throws Exception{
		this(aListOfstru,aFather,aId);		
		init(aXmlFlow);
	}

	/**
	 * Il faut surcharger cette méthode pour créer un element de la bonne classe
	 * @param aIndex index de l'objet
	 * @param aFather l'objet père
	 * @param aDomUtils id du document Dom associé au document à créer
	 * @return le DOM Element Xml de l'objet
	 * @throws CCommException  CCommException
	 */
	public  abstract Element TreeToXml(int aIndex,Element aFather ,CXDomUtils  aDomUtils) throws CCommException;
	
	@Override
	public byte[] toBinary(){
		return null;
	}
	
	
	/**
	 * Enregistre les propriétés dans un flux XML
	 * @param aDomUtils
	 * @return DOM Element créé
	 * @throws Exception 
	 */
	public abstract Element toXml( CXDomUtils  aDomUtils) throws Exception;
	
	
	/**
	 * 
	 * @param pId l'identifiant struture
	 */
	public void setId(final String pId) {
		this.pId = pId;
	}
	
	/**
	 * 
	 * @return l'identifiant de la structure
	 */
	public String getId() {
		return pId;
	}

	public Map<Integer, String> getStructTolink() {
		return pStructTolink;
	}

	public void setStructTolink(final Map<Integer, String> pStructTolink) {
		this.pStructTolink = pStructTolink;
	}
	
	/**
	 * 
	 * @return Etat de racine de la structure courante. 
	 *          true oui, un peu comme l'objet <root> d'un flux xml
	 */
	public boolean isRoot() {
		return pRoot;
	}
	
	/**
	 * possitionnement ou non comme racine d'un flux xml.
	 * 
	 * @param pRoot etat radicale de l'objet
	 */
	public void setRoot(final boolean pRoot) {
		this.pRoot = pRoot;
	}
	
	
	public void setX3Id(int aId){
		// Write-once: ignored once an id other than -1 is set.
		if(pX3Id == -1)
		  pX3Id = aId;
	}

	
	/**
	 * Numéro d'ID X3 de l'objet récupéré dans le flux de retour X3.<br/>
	 * si -1, la valeur à force été initialisé
	 * càd l'ID X3 n'est pas connu par le flux de retour
	 * @return l'Id de la structure tel que lu dans le flux XML.
	 */
	public int getX3Id(){
		// A missing id is assigned on first read from the shared counter and stays fixed after
		// that. This needs a non-null structure list.
		if(pX3Id == -1)
			pX3Id=getAllStructure().getNbCurrentStructSerialised();
		return pX3Id;
	}
	
}
