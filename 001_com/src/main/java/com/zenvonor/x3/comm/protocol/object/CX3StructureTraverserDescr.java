/*
 * Links each element of a structure list to its matching node in a schema-based description tree.
 * The root XSD is fetched through the retriever, and its xs:import targets are followed
 * recursively, each schema being cached by file name. newDescrStructure builds a CDescrStructure
 * from the root document and that cache. traverse() then looks each element up in the
 * description's map by a father-name, element-name and id key, and attaches the first match.
 * pDescrRoot must be set, through initDescrStructure or setDescrRoot, before traverse(), otherwise
 * traverse() does nothing.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CX3StructureTraverserDescr extends CX3StructureTraverser {
	private String pFolder;
	private String pSolution;
	/**
	 * Passed unchanged to the retriever on every schema load.
	 */
	private final boolean forced;
	/**
	 * Collects the elements that the two-argument traverse gave a description to, in the order
	 * they were set.
	 */
	List<IX3Element> pSettedElement;
	private String pDomRootName;
	private ITracer pTracer;
	protected IDescriptionRetreiver pDomRetriever;
	/**
	 * Schema cache keyed by schemaLocation, or by the root name; a key already present is never
	 * fetched again.
	 */
	private Map<String, Document> pDocumentXSD = new HashMap<String, Document>();
	/**
	 * Holds the first document handed to analyseDomImport; later calls never replace it once it is
	 * non-null.
	 */
	private Document pRootDom;

	private CDescrStructure pDescrRoot;

	/**
	 * No retriever is set here, so retreiveDom returns null until setRetreiver is called.
	 */
	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, boolean force) {
		super(alistOfstructure);
		forced = force;
		pSettedElement = new ArrayList<IX3Element>();
	}

	/**
	 * The imports of aFirstDom are scanned immediately; with no retriever yet, retreiveDom returns
	 * null, so only pRootDom gets set.
	 */
	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, Document aFirstDom, boolean forced) {
		super(alistOfstructure);
		this.forced = forced;
		pSettedElement = new ArrayList<IX3Element>();
		analyseDomImport(aFirstDom);
	}

	/**
	 * Nothing is loaded here; the schemas are read later by initRootDom, through
	 * newDescrStructure.
	 */
	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, String aDom, String aSolution, String aFolder, IDescriptionRetreiver aRetriever, boolean force) {
		super(alistOfstructure);
		pFolder = aFolder;
		pSolution = aSolution;
		pDomRetriever = aRetriever;
		forced = force;
		pSettedElement = new ArrayList<IX3Element>();
		pDomRootName = aDom;

	}

	/**
	 * The first document stored under a name wins, and later ones with the same name are ignored.
	 */
	protected void addNewDom(Document aDom, String aFileName) {
		if (!pDocumentXSD.containsKey(aFileName)) {
			pDocumentXSD.put(aFileName, aDom);
		}
	}

	/**
	 * Depth-first: each imported schema is cached and then scanned for its own imports before the
	 * next sibling import is handled.
	 */
	protected void analyseDomImport(Document aDom) {
		if (pRootDom == null) {
			pRootDom = aDom;

		}
		if (aDom != null) {

			Element wRootElt = aDom.getDocumentElement();
			String aFileName = null;
			Document sonDom = null;
			// Only elements whose tag is literally "xs:import" are found, so imports written with
			// another namespace prefix are not followed.
			NodeList wNodeList = wRootElt.getElementsByTagName("xs:import");

			for (int i = 0; i < wNodeList.getLength(); i++) {
				Node item = wNodeList.item(i);
				if (item instanceof Element && "xs:import".equalsIgnoreCase(item.getNodeName())) {
					aFileName = ((Element) item).getAttribute("schemaLocation");
					// A document is cached before its imports are scanned, so this check stops a
					// cycle such as A importing B importing A from recursing without end.
					if (aFileName != null && aFileName.length() != 0 && !pDocumentXSD.containsKey(aFileName)) {
						sonDom = retreiveDom(aFileName);
						if (sonDom != null) {
							addNewDom(sonDom, aFileName);
							analyseDomImport(sonDom);
						}
					}
				}
			}

		}
	}

	/**
	 * Returns true once a description has been set. The key uses the father's name, or the
	 * grandfather's when the father is a table, so that rows share their structure's name. For
	 * example, element QTY with id QTY2 under LINE gives "LINE-QTY-QTY2", and a root element gives
	 * "-QTY-QTY2".
	 */
	protected boolean findDescription(CListOfStructure wListOf, IX3Element item) throws Exception {
		String aElementName = item.getElementName();

		String aElementNameId = item.getElementNameId();
		String fatherElemName = "";
		if (item.getFather() != null && item.getFather().getElementName() != null) {
			if (item.getFather() instanceof CX3StructureTab) {
				fatherElemName = item.getFather().getFather().getElementName();
			} else {
				fatherElemName = item.getFather().getElementName();
			}
		}

		IX3Element wItem;
		if (aElementName != null && aElementNameId != null && wListOf.getMapstructure().get(fatherElemName + "-" + aElementName + "-" + aElementNameId) != null) {
			// Only the first description in the list is tried, and it must also pass the
			// hasSameFather check.
			wItem = (IX3Element) ((List) wListOf.getMapstructure().get(fatherElemName + "-" + aElementName + "-" + aElementNameId)).get(0);
			if (wListOf.hasSameFather((IDescrStructure) wItem, item)) {

				setDescription(item, wItem);

				return true;
			}

		}
		// Fallback key without the id, e.g. "LINE-QTY", used when there is no id or the id equals
		// the name.
		if ((aElementName != null && aElementNameId == null) || (aElementName != null && aElementNameId != null && aElementName.equals(aElementNameId))) {
			if (wListOf.getMapstructure().get(fatherElemName + "-" + aElementName) != null) {
				wItem = (IX3Element) ((List) wListOf.getMapstructure().get(fatherElemName + "-" + aElementName)).get(0);
				if (wListOf.hasSameFather((IDescrStructure) wItem, item)) {
					setDescription(item, wItem);
					return true;
				}
			}
		}
		return false;
	}

	public CDescrStructure getDescrRoot() {
		return pDescrRoot;
	}

	public Map<String, Document> getDocument() {
		return pDocumentXSD;
	}

	public String getDomRootName() {
		return pDomRootName;
	}

	public Document getRootDom() {
		return pRootDom;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	/**
	 * Must run before traverse(), since it fills pDescrRoot.
	 */
	protected void initDescrStructure(final String sol, final String folder) throws Exception {
		pDescrRoot = newDescrStructure(sol, folder);
	}

	protected void initRootDom() {
		Document wDom = retreiveDom(pDomRootName);
		addNewDom(wDom, pDomRootName);
		if (wDom != null) {
			analyseDomImport(wDom);
		}

	}

	/**
	 * If pRootDom was already set, for instance by the Document constructor, that earlier root is
	 * kept and used here rather than the freshly loaded one.
	 */
	public CDescrStructure newDescrStructure(final String sol, final String folder) throws Exception {
		initRootDom();
		CDescrStructure wD = new CDescrStructure(getRootDom().getDocumentElement(), getDocument());
		wD.init(getRootDom().getDocumentElement());
		return wD;
	}

	/**
	 * Always asks for the ".xsd" extension, using the stored solution, folder and forced flag.
	 */
	protected Document retreiveDom(String aFileName) {
		if (pDomRetriever == null) {
			return null;
		}
		return pDomRetriever.getDom(aFileName, ".xsd", pSolution, pFolder, forced);

	}

	/**
	 * Overridable hook; the default only stores the description on the element.
	 */
	protected void setDescription(IX3Element item, IX3Element wDescr) throws Exception {
		item.setDescrElement(wDescr);

	}

	public void setDescrRoot(final CDescrStructure pDescrRoot) {
		this.pDescrRoot = pDescrRoot;
	}

	/**
	 * Replacing the map replaces the cache, so names already in it will not be fetched again.
	 */
	public void setDocument(Map<String, Document> aDocument) {
		this.pDocumentXSD = aDocument;
	}

	public void setDomRootName(String pDomRootName) {
		this.pDomRootName = pDomRootName;
	}

	protected void setRetreiver(IDescriptionRetreiver aRetriever) {

		pDomRetriever = aRetriever;
	}

	public void setRootDom(final Document pRootDom) {
		this.pRootDom = pRootDom;
	}

	public void setTracer(final ITracer pTracer) {
		this.pTracer = pTracer;
	}

	@Override
	public void traverse() throws Exception {
		if (pDescrRoot != null) {
			CListOfStructure wListOf = pDescrRoot.getAllStructure();
			if (!wListOf.isMapInitialized()) {
				wListOf.createMapFromList();
			}
			for (int i = 0; i < getlistOfstructure().getListStructure().size(); i++) {
				IX3Element item = getlistOfstructure().getListStructure().get(i);
				findDescription(wListOf, item);

			}
		}
	}

	/**
	 * Attaches courant to every element that the structure list maps to that node. A null node
	 * fails with error code 51.
	 */
	protected void traverse(final IDescrStructure aFather, final IDescrStructure courant) throws Exception {
		if (courant != null) {
			List<IX3Element> wFoundStruct = getlistOfstructure().getStructureByNode(courant);
			if (wFoundStruct != null) {
				for (IX3Element item : wFoundStruct) {
					item.setDescrElement(courant);
					pSettedElement.add(item);
				}
			}
		}

		else {
			throw new CCommException(51, "can't find Stucture for this description");
		}
	}
}
