/*
 * Builds a description tree by walking XML schema documents. init finds the first xs:element under
 * the given element, and initSons turns each declaration with a name and a type into a repeated
 * node, a nested structure or a leaf. A nested structure re-enters init on the document it
 * resolves to. Two maps drive the walk: schema documents by key, and a type map that
 * initComplexType fills from those documents, so setListDom must come first. Each child receives
 * the same map objects and the same structure list.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNode;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CX3ElementNodeDescr extends CX3ElementNode {
	/**
	 * Schema documents; initSons looks a type up here as its unprefixed name followed by _STC, and
	 * initComplexType uses each key as the prefix of its type-map keys.
	 */
	private Map<String, Document> pListDom;
	/**
	 * Maps "document key:element name" to that element's type attribute, which starts with serp.
	 */
	private Map<String, String> pListcomplexType;

	/**
	 * Owner document of the element last passed to init; getSchemaDocument copies its root.
	 */
	private Document pCurrentDom;

	private final boolean hasDescr = false;
	

	public CX3ElementNodeDescr() {
		pListDom = new HashMap<String, Document>();
		pListcomplexType = new HashMap<String, String>();

	}

	public CX3ElementNodeDescr(IX3Element aFather, CListOfStructure aListOf) {
		super(aFather, aListOf);
		pListDom = new HashMap<String, Document>();
		pListcomplexType = new HashMap<String, String>();
	}

	/**
	 * Keeps the first value stored for a key, so a duplicate declaration met later does not
	 * replace it.
	 */
	protected void addComplexType(String aNameType, String aNameSerp) {
		if (pListcomplexType == null)
			pListcomplexType = new HashMap<String, String>();
		if (pListcomplexType.get(aNameType) == null)
			pListcomplexType.put(aNameType, aNameSerp);

	}

	public void init(Element aXmlFlow) throws Exception {
		pCurrentDom = aXmlFlow.getOwnerDocument();

		// initCurrent returns null when no xs:element is found, and initSons then adds nothing.
		Element wDescr = initCurrent(aXmlFlow);

		initSons(wDescr);
	}

	protected void initCurrentNode(Element aElt) {
		String name = aElt.getAttribute("name");
		setElementName(name);
	}

	/**
	 * Depth-first search for the first xs:element, which also becomes this node's name. DOM
	 * getAttribute returns an empty string rather than null for a missing attribute, so the name
	 * test passes for any xs:element.
	 */
	protected Element initCurrent(Element aXmlFlow) {

		Element wElt = aXmlFlow;
		if (wElt.getNodeName().equalsIgnoreCase("xs:element")
		        && wElt.getAttribute("name") != null) {
			initCurrentNode(wElt);
			return wElt;
		}
		Element wFound = null;
		for (int i = 0; aXmlFlow.getChildNodes() != null
		        && i < aXmlFlow.getChildNodes().getLength() && wFound == null; i++) {
			Node wNode = aXmlFlow.getChildNodes().item(i);
			if (wNode instanceof Element)
				wFound = this.initCurrent((Element) wNode);
		}
		return wFound;

	}

	/**
	 * The child shares this node's document map, type map and structure list, then walks its
	 * element itself through init.
	 */
	protected IX3Element newNode(Element aElement) throws Exception {
		CDescrStructure wStruct = new CDescrStructure(this, aElement,
		        getListDom(), getListcomplexType(), getAllStructure());
		wStruct.init(aElement);
		return wStruct;

	}

	 /**
	  * CDescrStructureTab.init only sets a name, so a repeated element gets no children here.
	  */
	 protected IX3Element newTab(Element aElement) throws Exception{
		 CDescrStructureTab wTAb = new CDescrStructureTab(this, aElement,
		 getListDom(), getListcomplexType(), getAllStructure());
		 wTAb.getElementName();
		 wTAb.init(aElement); 
		 return wTAb;
		
	 }

	/**
	 * Only direct xs:restriction children are examined. A string base gives a length restriction,
	 * a boolean base none, and any other base an integer restriction. The leaf is named after the
	 * element's type attribute, not its name.
	 */
	protected IX3Element newSheet(Element aElement) {
		CDescrRestriction wRestriction = null;
		for (int i = 0; i < aElement.getChildNodes().getLength(); i++) {
			Node wItem = aElement.getChildNodes().item(i);

			if (wItem instanceof Element) {
				if (wItem.getNodeName().equalsIgnoreCase("xs:restriction")) {
					String type = ((Element) wItem).getAttribute("base");
					if (type.contains("string"))
						wRestriction = new CDescrRestrictionString();
					else if (!type.contains("boolean")) {
						wRestriction = new CDescrRestrictionInteger();
					}
					if (wRestriction != null)
						wRestriction.setRestriction((Element) wItem);
				}

			}

		}
		CX3DescrElem wElem = new CX3DescrElem(this, getAllStructure(),
		        aElement.getAttribute("type"), wRestriction);
		return wElem;

	}


	/**
	 * The declaring element's name becomes the node's id, while the node's own name came from the
	 * structure document it was built from.
	 */
	protected void initNewNode(Element aElt, IX3Element aNode) throws Exception {

		String aElementname = aElt.getAttribute("name");
		aNode.setElementNameId(aElementname);

	}

	/**
	 * An xs:element with a non-empty name and type becomes exactly one child; any other element is
	 * searched recursively for such declarations.
	 */
	protected void initSons(Element aElt) throws Exception {

		if (aElt != null) {
			String wName = aElt.getAttribute("name");
			String wType = aElt.getAttribute("type");
			if (aElt.getNodeName().equalsIgnoreCase("xs:element")
			        && wName != null && wName.length() != 0
			        && (wType != null && wType.length() != 0)) {
				String maxOccurs = aElt.getAttribute("maxOccurs");
				int maxIOccurs = CXStringUtils.strToInt(maxOccurs, 0);

				// For example, maxOccurs="5" makes the element a repeated node, while values of 1
				// or below fall through to the structure or leaf case.
				if (maxIOccurs > 1) {
					addX3Element(newTab(aElt));

				} else {
					String aType = aElt.getAttribute("type");
					// Strips the namespace prefix: "ns:ABC" gives ABC. With no colon, indexOf
					// returns -1, so the substring starts at 0 and keeps the whole type.
					int index = aType.indexOf(":") + 1;
					aType = aType.substring(index);
					Document wDomDescr = getListDom().get(aType + "_STC");
					// Falls back to the type map entry for this node's name plus the type. The
					// stored value loses its first six characters, so serp1:ABC yields ABC and the
					// document ABC_STC is tried.
					if (wDomDescr == null) {
						if (getListcomplexType().get(
						        getElementName() + ":" + aType) != null) {
							String aSerpName = getListcomplexType().get(
							        getElementName() + ":" + aType).substring(6);
							wDomDescr = getListDom().get(aSerpName + "_STC");
						}
					}
					// A resolved document becomes a nested structure; otherwise the declaration
					// becomes a leaf carrying its own restriction.
					if (wDomDescr != null) {
						IX3Element wNode = newNode(wDomDescr
						        .getDocumentElement());
						initNewNode(aElt, wNode);

						addX3Element(wNode);

					} else {
						addX3Element(newSheet(aElt));
					}
				}
			} else {
				Element wFound = null;
				// Every element child is visited because wFound is never assigned, so all
				// declarations below a non-matching node are collected.
				for (int i = 0; aElt.getChildNodes() != null
				        && i < aElt.getChildNodes().getLength()
				        && wFound == null; i++) {
					Node wNode = aElt.getChildNodes().item(i);
					
					if (wNode instanceof Element)
						this.initSons((Element) wNode);
				}
			}

		}

	}

	/**
	 * Depth-first search returning the first xs:complexType at or below aElt, or null; an
	 * exception is printed and also yields null.
	 */
	private Element getComplexType(Element aElt) {
		try
		{
		    if (aElt.getNodeName().equalsIgnoreCase("xs:complexType")) {
			    return aElt;
		    }
		    Element wFind = null;
		    NodeList wList = aElt.getChildNodes();
		    for (int i = 0; wList != null && i < wList.getLength() && wFind == null; i++) {
			    Node wItem = wList.item(i);
			    if (wItem != null && wItem instanceof Element) {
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
	 * Discards any earlier map. For each document it indexes the element declarations inside
	 * xs:sequence under the first complexType, or under the root when there is none. An element
	 * name="LINE" type="serp0:LIN" in the document keyed ORD adds ORD:LINE mapped to serp0:LIN.
	 * Types not starting with serp are skipped.
	 */
	protected void initComplexType() {
		pListcomplexType = new HashMap<String, String>();

		if (pListDom != null) {
			for (Map.Entry<String, Document> wElemDom : pListDom.entrySet()) {

				Document Dom = wElemDom.getValue();
				Element wElt = Dom.getDocumentElement();

				Element wElt2 = getComplexType(wElt);

				if (wElt2 != null) {
					wElt = wElt2;
				}

				// getElementsByTagName also returns nested sequences, so an element can be seen
				// twice; addComplexType ignores the repeat.
				NodeList wList = wElt.getElementsByTagName("xs:sequence");

				List<NodeList> wListElem = new ArrayList<NodeList>();
				for (int i = 0; i < wList.getLength(); i++) {
					Node witem = wList.item(i);
					if (witem instanceof Element) {
						wListElem.add(((Element) witem)
						        .getElementsByTagName("xs:element"));

					}
				}

				if (wListElem != null) {
					for (int i = 0; i < wListElem.size(); i++) {
						for (int j = 0; j < wListElem.get(i).getLength(); j++) {
							Node item = wListElem.get(i).item(j);
							if (item instanceof Element) {
								if (((Element) item).getAttribute("type")
								        .startsWith("serp")) {
									this.addComplexType(wElemDom.getKey() + ":"
									        + ((Element) item)
									                .getAttribute("name"),
									        ((Element) item)
									                .getAttribute("type"));
								}
							}

						}

					}

				}

			}

		}

	}

	public Map<String, Document> getListDom() {
		return pListDom;
	}

	public void setListDom(Map<String, Document> pListDom) {
		this.pListDom = pListDom;
	}

	public Map<String, String> getListcomplexType() {
		return pListcomplexType;
	}

	public void setListcomplexType(Map<String, String> aListcomplexType) {
		this.pListcomplexType = aListcomplexType;
	}

	public Document getCurrentDom() {
		return pCurrentDom;
	}

	public void setCurrentDom(Document pCurrentDom) {
		this.pCurrentDom = pCurrentDom;
	}

	/**
	 * True only for an xs:complexType carrying a non-empty type attribute; getSchemaDocument
	 * leaves such elements out.
	 */
	private boolean isInvalideElement(Node aDestNode) {
		if (!(aDestNode instanceof Element))
			return false;
		if (aDestNode.getNodeName().equals("xs:complexType")) {
			Element wElt = (Element) aDestNode;
			String wAttrType = wElt.getAttribute("type");
			if (wAttrType != null && wAttrType.length() != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Records each top-level definition by kind and name: link_ plus the name when it has a type,
	 * def_ plus the name otherwise. It returns true when that key was already recorded, so a
	 * repeat from another document is left out. Non-elements return false and are not recorded.
	 */
	private boolean hasSameSonNode(List<String> aListOfString, Node aDestNode) {

		if (!(aDestNode instanceof Element))
			return false;

		else {
			boolean result = true;
			String wName = ((Element) aDestNode).getAttribute("name");
			
			String wType = ((Element) aDestNode).getAttribute("type");
			if (wType != null && wType.length() != 0) {
				result = result && (aListOfString.contains("link_" + wName));
				if (result) {
					return true;
				}
				aListOfString.add("link_" + wName);
			} else {
				result = result && (aListOfString.contains("def_" + wName));
				if (result) {
					return true;
				}
				aListOfString.add("def_" + wName);
			}
		}

		return false;
	}

	/**
	 * Needs init to have run, since it reads pCurrentDom; any exception, including a null
	 * document, yields null. It copies the root without children, drops xmlns and serp namespace
	 * declarations whose value lacks "technical", then appends each document's top-level
	 * definitions other than imports and nested schemas, skipping repeats.
	 */
	public Element getSchemaDocument() {
		try {

			CXDomUtils wDom = new CXDomUtils();
			Document wResultDom = wDom.getDom();
			Element wFirst = pCurrentDom.getDocumentElement();

			List<String> pComplexTypeDef = new ArrayList<String>();

			Element wEltRoot = CXDomUtils
			        .cloneElement(wResultDom, wFirst, false);
			wEltRoot.removeAttribute("xmlns");

			NamedNodeMap wNodeList = wEltRoot.getAttributes();
			List<String> wNodeListDel = new ArrayList<String>();
			for (int i = 0; i < wNodeList.getLength(); i++) {
				Node wNode = wNodeList.item(i);
				if (wNode.getNodeName().contains("xmlns:serp")
				        && !wNode.getTextContent().contains("technical"))
					wNodeListDel.add(wNode.getNodeName());

			}
			for (String item : wNodeListDel)
				wEltRoot.removeAttribute(item);

			for (Document item : pListDom.values()) {

				// A root with no children makes this null, so the do-while throws and the catch
				// returns null.
				Node wElt = item.getDocumentElement().getFirstChild();


				do {
	                if ((wElt instanceof Element
	                        && !wElt.getNodeName().equals("xs:import") && !wElt
	                        .getNodeName().equals("xs:schema"))) {
				        
				        

		                Element wEltCloned = CXDomUtils.cloneElement(wResultDom,
		                        (Element) wElt, true);

		                if (!hasSameSonNode(pComplexTypeDef, wEltCloned))
		                	if (!isInvalideElement(wEltCloned))	                
			                    wEltRoot.appendChild(wEltCloned);

	                }
	                wElt = wElt.getNextSibling();

                } while (wElt != null);

			}

			StringWriter wBuffer = new StringWriter();
			flushElement(wEltRoot,wBuffer,true);
			String wDomStr = wBuffer.toString();
			// Removes the serp0: to serp9: prefixes from type attributes in the text form.
			for (int i = 0; i < 10; i++) {
				wDomStr = wDomStr.replaceAll("type=\"serp" + i + ":", "type=\"");
			}
			return null;

		} catch (Exception e) {

			return null;
		}

	}

}
