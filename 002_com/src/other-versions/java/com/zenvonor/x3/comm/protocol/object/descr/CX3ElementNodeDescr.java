package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNode;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class CX3ElementNodeDescr.
 */
public abstract class CX3ElementNodeDescr extends CX3ElementNode
{

	/**
	 * liste des descriptions générées à un niveau
	 */
	private Map<String, Document> pListDom;

	/**
	 * liste des types complexe trouve
	 */
	private Map<String, String> pListcomplexType;

	/**
	 * document de la description courante
	 */
	private Document pCurrentDom;

	/**
	 * liste des description de type node
	 */
	private Map<String, CX3ElementNodeDescr> nodeLoadedList; // par nom (ObjetID_element)
	private final boolean hasDescr = false;

	/**
	 * Instantiates a new c x3 element node descr.
	 * 
	 */
	public CX3ElementNodeDescr()
	{

		super();
		// The root creates the loaded-node map, and sons share it through their constructor.
		nodeLoadedList = new Hashtable<String, CX3ElementNodeDescr>();
		pListDom = new HashMap<String, Document>();
		pListcomplexType = new HashMap<String, String>();
	}

	/**
	 * Instantiates a new c x3 element node descr.
	 * 
	 * @param aFather
	 *            the a father
	 * @param aListOf
	 *            the a list of
	 */
	public CX3ElementNodeDescr(IX3Element aFather, CListOfStructure aListOf)
	{

		super(aFather, aListOf);
		if (aFather instanceof CX3ElementNodeDescr)
		{

			// Sons built under a descr father share its map, so a node loaded anywhere in the tree
			// is loaded only once.
			this.nodeLoadedList = ((CX3ElementNodeDescr) aFather).getNodeLoadedList();
		}
		pListDom = new HashMap<String, Document>();
		pListcomplexType = new HashMap<String, String>();

	}

	/**
	 * Adds the complex type.
	 * 
	 * @param aNameType
	 *            the a name type
	 * @param aNameSerp
	 *            the a name serp
	 */
	protected void addComplexType(String aNameType, String aNameSerp)
	{

		if (pListcomplexType == null)
		{

			pListcomplexType = new HashMap<String, String>();
		}

		// ajout du lien si pas trouve
		if (pListcomplexType.get(aNameType) == null)
		{
			pListcomplexType.put(aNameType, aNameSerp);
		}
	}

	// *******************
	// G/S
	// *******************

	/**
	 * Load current. Instruction d'initialisation pour l'element
	 * 
	 * @param wStruct
	 *            the w struct
	 * @param aElement
	 *            the a element
	 * @throws Exception
	 *             the exception
	 */
	protected void callInit(CDescrStructure wStruct, Element aElement) throws Exception
	{

		wStruct.init(aElement);
	}

	/* transformationde fichier xsd */

	/**
	 * Gets the complex type.
	 * 
	 * @param aElt
	 *            the a elt
	 * @return the complex type
	 */
	private Element getComplexType(Element aElt)
	{

		try
		{
			// Depth-first search that returns the first complexType in document order. Any
			// exception is printed and treated as not found.
			if (aElt.getNodeName().equalsIgnoreCase("xs:complexType"))
			{
				return aElt;
			}

			Element wFind = null;
			NodeList wList = aElt.getChildNodes();
			for (int i = 0; ((wList != null) && (i < wList.getLength()))
					&& (wFind == null); i++)
			{
				Node wItem = wList.item(i);
				if (wItem != null && wItem instanceof Element)
				{
					wFind = getComplexType((Element) wItem);
				}
			}
			return wFind;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the current dom.
	 * 
	 * @return the current dom
	 */
	public Document getCurrentDom()
	{

		return pCurrentDom;
	}

	/**
	 * Gets the listcomplex type.
	 * 
	 * @return the listcomplex type
	 */
	public Map<String, String> getListcomplexType()
	{

		return pListcomplexType;
	}

	/**
	 * Gets the list dom.
	 * 
	 * @return the list dom
	 */
	public Map<String, Document> getListDom()
	{

		return pListDom;
	}

	/**
	 * Gets the list node.
	 * 
	 * @return the list node
	 */
	public Map<String, CX3ElementNodeDescr> getNodeLoadedList()
	{

		return nodeLoadedList;
	}

	/**
	 * construit le xsd de la description du node
	 * 
	 * @return toujours null
	 */
	public Element getSchemaDocument()
	{

		try
		{
			// initialisation du dom
			CXDomUtils wDom = new CXDomUtils();
			Document wResultDom = wDom.getDom();
			// Needs pCurrentDom, which init sets, so this must run after init.
			Element wFirst = pCurrentDom.getDocumentElement();

			List<String> complexTypeDef = new ArrayList<String>();

			// Shallow clone: the root keeps its attributes but no children. The children come only
			// from the pListDom documents appended below.
			Element wEltRoot = CXDomUtils.cloneElement(wResultDom, wFirst, false);
			wEltRoot.removeAttribute("xmlns");
			NamedNodeMap wNodeList = wEltRoot.getAttributes();
			List<String> wNodeListDel = new ArrayList<String>();
			for (int i = 0; i < wNodeList.getLength(); i++)
			{
				Node wNode = wNodeList.item(i);
				// serp namespace declarations are kept only when their value contains "technical".
				if (wNode.getNodeName().contains("xmlns:serp")
						&& !wNode.getTextContent().contains("technical"))
				{
					// Names are collected first and removed afterwards, because removing during
					// the loop would shift the indexes of the live NamedNodeMap.
					wNodeListDel.add(wNode.getNodeName());
				}
			}

			for (String item : wNodeListDel)
			{
				wEltRoot.removeAttribute(item);
			}

			for (Document item : pListDom.values())
			{
				Node wElt = item.getDocumentElement().getFirstChild();
				do
				{
					if (wElt instanceof Element && !wElt.getNodeName().equals("xs:import")
							&& !wElt.getNodeName().equals("xs:schema"))
					{

						Element wEltCloned = CXDomUtils.cloneElement(wResultDom, (Element) wElt, true);
						// Records each name as a side effect, so only the first copy across all
						// pListDom documents is kept. Documents are read in HashMap order, so
						// which copy comes first is not fixed.
						if (!hasSameSonNode(complexTypeDef, wEltCloned))
						{
							if (!isInvalideElement(wEltCloned))
							{
								wEltRoot.appendChild(wEltCloned);
							}
						}
					}
					wElt = wElt.getNextSibling();

				} while (wElt != null);
			}
			StringWriter wBuffer = new StringWriter();
			flushElement(wEltRoot, wBuffer, true);
			String wDomStr = wBuffer.toString();

			// Removes the serp0 to serp9 prefixes from type attributes, so type="serp3:ABC"
			// becomes type="ABC". A two-digit prefix such as "serp10:" does not match any pass and
			// is left unchanged.
			for (int i = 0; i < 10; i++)
			{
				wDomStr = wDomStr.replaceAll("type=\"serp" + i + ":", "type=\"");
			}

			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// Verifie de la presence des noeud de type element et
	// complextype definition dans le choix
	/**
	 * Checks for same son node.
	 * 
	 * @param aListOfString
	 *            the a list of string
	 * @param aDestNode
	 *            the a dest node
	 * @return true, if successful
	 */
	private boolean hasSameSonNode(List<String> aListOfString, Node aDestNode)
	{
		if (aDestNode instanceof Element)
		{
			boolean result = true;
			String wName = ((Element) aDestNode).getAttribute("name");
			String wType = ((Element) aDestNode).getAttribute("type");

			if (wType == null || wType.length() == 0)
			{
				// Definitions (no type) and references (with a type) go into separate "def_" and
				// "link_" sets. An element and a definition with the same name are therefore both
				// kept.
				result = result && aListOfString.contains("def_" + wName);
				if (result)
				{
					return true;
				}
				aListOfString.add("def_" + wName);
			}
			else
			{
				result = result && aListOfString.contains("link_" + wName);
				if (result)
				{
					return true;
				}
				aListOfString.add("link_" + wName);
			}
		}
		return false;
	}

	/*
	 * initialisation des noeud d'element
	 */

	/**
	 * Inits the.
	 * 
	 * @param aXmlFlow
	 *            the a xml flow
	 * @throws Exception
	 *             the exception
	 */
	public void init(Element aXmlFlow) throws Exception
	{

		// on memorise le document
		pCurrentDom = aXmlFlow.getOwnerDocument();
		// initalisation de la structure courante
		Element wDescr = initCurrent(aXmlFlow);

		// si le noeud n'a pas ete charge, on sauvegarde sa desription
		if (nodeLoadedList.get(getElementName() + "_" + getElementNameId()) == null)
		{
			// Registered before initSons so that a type which refers back to itself finds its key
			// already present and is not expanded a second time. The key is element name + "_" +
			// name id, the same key tested just above.
			nodeLoadedList.put(getElementName() + "_" + getElementNameId(), this);

			// on generer les sous node
			initSons(wDescr);
		}
	}

	/**
	 * Inits the complex type.
	 */
	protected void initComplexType()
	{

		// Starts a fresh map, so any earlier addComplexType entries are discarded. Keys are the
		// pListDom key + ":" + element name, and values are the serp type.
		pListcomplexType = new HashMap<String, String>();

		if (pListDom != null)
		{
			for (Map.Entry<String, Document> wElemDom : pListDom.entrySet())
			{
				Document Dom = wElemDom.getValue();

				Element wElt = Dom.getDocumentElement();
				// When the document has a complexType, only the first one found depth-first is
				// searched for sequences. Otherwise the whole document is searched.
				Element wElt2 = getComplexType(wElt);
				if (wElt2 != null)
				{
					wElt = wElt2;
				}

				NodeList wList = wElt.getElementsByTagName("xs:sequence");
				List<NodeList> wListElem = new ArrayList<NodeList>();

				for (int i = 0; i < wList.getLength(); i++)
				{
					Node witem = wList.item(i);
					if (witem instanceof Element)
					{
						wListElem.add(((Element) witem).getElementsByTagName("xs:element"));
					}
				}

				if (wListElem != null)
				{

					for (int i = 0; i < wListElem.size(); i++)
					{

						for (int j = 0; j < wListElem.get(i).getLength(); j++)
						{

							Node item = wListElem.get(i).item(j);
							// Only elements whose type starts with "serp" are recorded as
							// complex-type links.
							if (item instanceof Element
									&& ((Element) item).getAttribute("type").startsWith("serp"))
							{
								addComplexType(
										wElemDom.getKey() + ":" + ((Element) item).getAttribute("name"),
										((Element) item).getAttribute("type"));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Inits the current.
	 * 
	 * @param aXmlFlow
	 *            the a xml flow
	 * @return the element
	 */
	protected Element initCurrent(Element aXmlFlow)
	{

		// recherche ds egments de definition
		Element wElt = aXmlFlow;

		// recherche du segment courant
		if (wElt.getNodeName().equalsIgnoreCase("xs:element") // si c'est la
																													// description du
																													// noeud
				&& wElt.getAttribute("name") != null)
		{ // nom du noeuds

			initCurrentNode(wElt);
			return wElt;
		}
		// on continue la recherche
		Element wFound = null;
		for (int i = 0; ((aXmlFlow.getChildNodes() != null) && (i < aXmlFlow.getChildNodes()
				.getLength())) && (wFound == null); i++)
		{
			Node wNode = aXmlFlow.getChildNodes().item(i);
			if (wNode instanceof Element)
			{
				wFound = initCurrent((Element) wNode);
			}
		}
		return wFound;
	}

	/**
	 * initialisation
	 * 
	 * @param aElt
	 *            the a elt
	 */
	protected void initCurrentNode(Element aElt)
	{

		String name = aElt.getAttribute("name");
		setElementName(name);
	}

	// initialisation d'un noeud

	/**
	 * Inits the new node.
	 * 
	 * @param aElt
	 *            the a elt
	 * @param aNode
	 *            the a node
	 * @throws Exception
	 *             the exception
	 */
	protected void initNewNode(Element aElt, IX3Element aNode) throws Exception
	{
		String aElementname = aElt.getAttribute("name");

		// The son's name id is the name of the referencing element. Together with the element name
		// it forms the nodeLoadedList key.
		aNode.setElementNameId(aElementname);

	}

	// definition des element du schéma

	/**
	 * Inits the sons.
	 * 
	 * @param aElt
	 *            the a elt
	 * @throws Exception
	 *             the exception
	 */
	protected void initSons(Element aElt) throws Exception
	{

		// chargerment des elements lies si c'est le node du type

		if (aElt != null)
		{
			String wName = aElt.getAttribute("name");
			String wType = aElt.getAttribute("type");

			// si c'est la definition du type
			if (aElt.getNodeName().equalsIgnoreCase("xs:element") &&
			// si on a un nom
					(wName != null && wName.length() != 0) &&
					// si on a un type
					(wType != null && wType.length() != 0))

			{

				// on évalue la maxoccurs
				String maxOccurs = aElt.getAttribute("maxOccurs");
				// ressort la valeur non "unbounded" ou "0..1" par
				int maxIOccurs = CXStringUtils.strToInt(maxOccurs, 0);

				// Only an explicit maxOccurs above 1 gives a table. Values that do not convert
				// fall back to 0 and are treated as a single occurrence.
				if (maxIOccurs > 1)
				{
					addX3Element(newTab(aElt));
				}
				else
				{
					// chargement si c'est defini dans le xsd
					String aType = aElt.getAttribute("type");
					// Keeps what follows the first colon, so "serp2:ORDER" gives "ORDER" and the
					// description is looked up as "ORDER_STC". With no colon the index is 0 and
					// the whole type is kept.
					int index = aType.indexOf(":") + 1;
					aType = aType.substring(index);

					Document wDomDescr = getListDom().get(aType + "_STC");
					// chargement du tranfo si le node existe
					// si on a trouve la liste des node du type
					// si pas trouve, on reserche le serp associe
					if (wDomDescr == null
							&& getListcomplexType().get(getElementName() + ":" + aType) != null)
					{

						// Drops the first six characters of the mapped type, so "serp1:ADDR" gives
						// "ADDR". This only matches the lookup below when the prefix has a single
						// digit.
						String aSerpName = getListcomplexType().get(getElementName() + ":" + aType).substring(6);
						wDomDescr = getListDom().get(aSerpName + "_STC");
					}

					if (wDomDescr != null)
					{// si on a trouve la description du node
						IX3Element wNode = newNode(wDomDescr.getDocumentElement());
						initNewNode(aElt, wNode);
						addX3Element(wNode);

					}
					else
					// sinon c'est une feuille
					{
						addX3Element(newSheet(aElt));
					}
				}
			}
			else
			{
				// on continue la recherche
				Element wFound = null;
				for (int i = 0; ((aElt.getChildNodes() != null) && (i < aElt.getChildNodes()
						.getLength())) && (wFound == null); i++)
				{
					Node wNode = aElt.getChildNodes().item(i);
					if (wNode instanceof Element)
					{
						initSons((Element) wNode);
					}
				}
			}
		}
	}

	/**
	 * Checks if is invalide element.
	 * 
	 * @param aDestNode
	 *            the a dest node
	 * @return true, if is invalide element
	 */
	private boolean isInvalideElement(Node aDestNode)
	{

		// A complexType that carries a non-empty type attribute is left out of the merged schema.
		if (aDestNode instanceof Element && aDestNode.getNodeName().equals("xs:complexType"))
		{
			Element wElt = (Element) aDestNode;
			String wAttrType = wElt.getAttribute("type");
			return wAttrType != null && wAttrType.length() != 0;
		}
		return false;
	}

	/**
	 * New node.
	 * 
	 * @param aElement
	 *            the a element
	 * @return the i x3 element
	 * @throws Exception
	 *             the exception
	 */
	protected IX3Element newNode(Element aElement) throws Exception
	{

		// The son is given this node's own pListDom and pListcomplexType maps, not copies, so the
		// whole tree reads and writes the same maps.
		CDescrStructure wStruct = new CDescrStructure(this, aElement, getListDom(),
				getListcomplexType(), getAllStructure());
		callInit(wStruct, aElement);
		return wStruct;
	}

	/**
	 * New sheet.
	 * 
	 * @param aElement
	 *            the a element
	 * @return the i x3 element
	 */
	protected IX3Element newSheet(Element aElement)
	{

		// recherche si des restriction sont definies
		CDescrRestriction wRestriction = null;
		for (int i = 0; i < aElement.getChildNodes().getLength(); i++)
		{
			Node wItem = aElement.getChildNodes().item(i);
			if (wItem instanceof Element)
			{
				if (wItem.getNodeName().equalsIgnoreCase("xs:restriction"))
				{

					String type = ((Element) wItem).getAttribute("base");
					// The choice is made from the restriction's base attribute. Text containing
					// "string" gives a string restriction, "boolean" gives none, and any other
					// value gives an integer restriction.
					if (type.contains("string"))
					{
						wRestriction = new CDescrRestrictionString();
					}
					else if (!type.contains("boolean"))
					{
						wRestriction = new CDescrRestrictionInteger();
					}

					// pas de restriction pour un booleen
					if (wRestriction != null)
					{
						wRestriction.setRestriction((Element) wItem);
					}
				}
			}
		}
		CX3DescrElem wElem = new CX3DescrElem(this, getAllStructure(),
				aElement.getAttribute("type"), wRestriction);
		return wElem;
	}

	/**
	 * New tab.
	 * 
	 * @param aElement
	 *            the a element
	 * @return the i x3 element
	 * @throws Exception
	 *             the exception
	 */
	protected IX3Element newTab(Element aElement) throws Exception
	{

		CDescrStructureTab wTAb = new CDescrStructureTab(this, aElement, getListDom(),
				getListcomplexType(), getAllStructure());
		wTAb.getElementName();

		wTAb.init(aElement);

		return wTAb;
	}

	/**
	 * Sets the current dom.
	 * 
	 * @param pCurrentDom
	 *            the new current dom
	 */
	public void setCurrentDom(Document pCurrentDom)
	{

		this.pCurrentDom = pCurrentDom;
	}

	/**
	 * Sets the listcomplex type.
	 * 
	 * @param aListcomplexType
	 *            the a listcomplex type
	 */
	public void setListcomplexType(Map<String, String> aListcomplexType)
	{

		pListcomplexType = aListcomplexType;
	}

	/**
	 * Sets the list dom.
	 * 
	 * @param pListDom
	 *            the pList dom
	 */
	public void setListDom(Map<String, Document> pListDom)
	{

		this.pListDom = pListDom;
	}

	/**
	 * Sets the list node.
	 * 
	 * @param nodeLoadedList
	 *            the node loaded list
	 */
	public void setNodeLoadedList(Map<String, CX3ElementNodeDescr> nodeLoadedList)
	{

		this.nodeLoadedList = nodeLoadedList;
	}
}
