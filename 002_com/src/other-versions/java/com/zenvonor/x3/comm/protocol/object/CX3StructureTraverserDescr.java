/*
 * Links each element of a list of structures to its entry in a description tree built from XSD
 * documents. Documents are fetched by name through the retriever, and their xs:import entries are
 * followed recursively into a map keyed by schema location. newDescrStructure (or
 * initDescrStructure) builds the tree from the root document and that map. traverse() then looks
 * each element up by father, name and id and sets the first entry found. Unless setDescrRoot or
 * initDescrStructure has set the root first, traverse() does nothing.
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

	private final boolean forced;

	/**
	 * Elements that the two-argument traverse has given a description.
	 */
	List<IX3Element> pSettedElement;

	private String pDomRootName;

	private ITracer pTracer;

	protected IDescriptionRetreiver pDomRetriever;

	/**
	 * Loaded schemas by file name; it also marks which imports have already been followed.
	 */
	private Map<String, Document> pDocumentXSD = new HashMap<String, Document>();

	private Document pRootDom;

	private CDescrStructure pDescrRoot;

	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, boolean force) {
		super(alistOfstructure);
		this.forced = force;
		pSettedElement = new ArrayList<IX3Element>();

	}

	/**
	 * The given document becomes the root, and its imports are loaded at once through
	 * retreiveDom, which finds none while no retriever is set.
	 */
	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, Document aFirstDom, boolean forced)
			throws Exception {
		super(alistOfstructure);
		this.forced = forced;
		analyseDomImport(aFirstDom);
	}

	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, String aDom, String aSolution,
			String aFolder, IDescriptionRetreiver aRetriever, boolean force) {
		super(alistOfstructure);
		pFolder = aFolder;
		pSolution = aSolution;
		pDomRetriever = aRetriever;
		this.forced = force;
		pSettedElement = new ArrayList<IX3Element>();
		pDomRootName = aDom;
	}

	/**
	 * The first document stored for a name wins; the true result is what lets analyseDomImport
	 * recurse only into new files, so schemas that import each other do not loop.
	 */
	protected boolean addNewDom(Document aDom, String aFileName) {
		boolean bool = false;
		if (!pDocumentXSD.containsKey(aFileName)) {
			pDocumentXSD.put(aFileName, aDom);
			bool = true;
		}
		return bool;
	}

	protected void analyseDomImport(Document aDom) throws Exception {
		// Only the first document analysed becomes the root; nested calls for imported files leave
		// it unchanged.
		if (pRootDom == null) {
			pRootDom = aDom;
		}

		if (aDom != null) {
			Element wRootElt = aDom.getDocumentElement();
			Node item = null;
			Document sonDom;
			String aFileName = null;
			sonDom = null;

			// Matches the literal tag "xs:import" at any depth below the root, so imports written
			// with another prefix are not found.
			NodeList wNodeList = wRootElt.getElementsByTagName("xs:import");
			for (int i = 0; i < wNodeList.getLength(); i++) {

				item = wNodeList.item(i);
				if ((item instanceof Element) && ("xs:import".equalsIgnoreCase(item.getNodeName()))) {
					aFileName = ((Element) item).getAttribute("schemaLocation");

					// A missing or blank location is skipped, as is a file the retriever does not
					// return.
					if ((aFileName != null) && (aFileName.length() != 0)) {
						sonDom = retreiveDom(aFileName);
						if (sonDom != null) {
							if (addNewDom(sonDom, aFileName)) {
								analyseDomImport(sonDom);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks for the element under the key "father-name-id", e.g. F-A-B, then under "father-name",
	 * F-A, when the id is null or equals the name. Only the first listed entry under a key is
	 * tried, and it counts only if hasSameFather confirms it.
	 */
	protected boolean findDescription(CListOfStructure wListOf, IX3Element item) throws Exception {
		IX3Element wItem;
		String aElementName = item.getElementName();
		String aElementNameId = item.getElementNameId();
		String fatherElemName = "";
		if (item.getFather() != null) {
			if (item.getFather().getElementName() != null) {
				// The father of a line field is a table, so the table's own father gives the key.
				if (item.getFather() instanceof CX3StructureTab) {
					// for line fields
					fatherElemName = item.getFather().getFather().getElementName();
				} else {
					fatherElemName = item.getFather().getElementName();
				}
			}
		}

		if ((aElementName != null) && (aElementNameId != null)
				&& (wListOf.getMapstructure().get(fatherElemName + "-" + aElementName + "-" + aElementNameId) != null)) {
			wItem = (IX3Element) ((List) wListOf.getMapstructure()
					.get(fatherElemName + "-" + aElementName + "-" + aElementNameId)).get(0);
			if (wListOf.hasSameFather((IDescrStructure) wItem, item)) {
				setDescription(item, wItem);
				return true;
			}

		}
		if (((aElementName != null) && (aElementNameId == null)) || ((aElementName != null)
				&& (aElementNameId != null) && (aElementName.equals(aElementNameId)))) {
			if (wListOf.getMapstructure().get(fatherElemName + "-" + aElementName) != null) {
				wItem = (IX3Element) ((List) wListOf.getMapstructure().get(fatherElemName + "-" + aElementName))
						.get(0);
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

	protected void initDescrStructure(String sol, String folder) throws Exception {
		pDescrRoot = newDescrStructure(sol, folder);
	}

	/**
	 * The root is stored under its name even when the retriever returns null; imports are followed
	 * only for a document that was found.
	 */
	protected void initRootDom() throws Exception {
		Document wDom = retreiveDom(pDomRootName);
		addNewDom(wDom, pDomRootName);
		if (wDom != null) {
			analyseDomImport(wDom);
		}
	}

	public CDescrStructure newDescrStructure(String sol, String folder) throws Exception {
		initRootDom();
		// newDescrStructure needs a retriever that finds the root file.
		CDescrStructure wD = new CDescrStructure(getRootDom().getDocumentElement(), getDocument());
		wD.init(getRootDom().getDocumentElement());
		return wD;
	}

	protected Document retreiveDom(String aFileName) throws Exception {
		if (pDomRetriever == null) {
			return null;
		}
		// Names are passed without extension, with ".xsd" given separately along with solution,
		// folder and the forced flag.
		return pDomRetriever.getDom(aFileName, ".xsd", pSolution, pFolder, forced);
	}

	protected void setDescription(IX3Element item, IX3Element wDescr) throws Exception {

		item.setDescrElement(wDescr);
	}

	public void setDescrRoot(CDescrStructure pDescrRoot) {
		this.pDescrRoot = pDescrRoot;
	}

	public void setDocument(Map<String, Document> aDocument) {
		this.pDocumentXSD = aDocument;
	}

	public void setDomRootName(String pDomRootName) {
		this.pDomRootName = pDomRootName;
	}

	protected void setRetreiver(IDescriptionRetreiver aRetriever) {
		pDomRetriever = aRetriever;
	}

	public void setRootDom(Document pRootDom) {
		this.pRootDom = pRootDom;
	}

	public void setTracer(ITracer pTracer) {
		this.pTracer = pTracer;
	}

	@Override
	public void traverse() throws Exception {
		if (pDescrRoot != null) {
			CListOfStructure wListOf = pDescrRoot.getAllStructure();
			if (!wListOf.isMapInitialized()) {
				// The lookup map is built on first use, so findDescription can search by key.
				wListOf.createMapFromList();
			}

			for (int i = 0; i < this.getlistOfstructure().getListStructure().size(); i++) {

				IX3Element item = (IX3Element) this.getlistOfstructure().getListStructure().get(i);
				findDescription(wListOf, item);
			}
		}
	}

	/**
	 * Gives the description node to every element registered for it; a null node is rejected with
	 * code 51.
	 */
	protected void traverse(IDescrStructure aFather, IDescrStructure courant) throws Exception {
		if (courant != null) {
			List<IX3Element> wFoundStruct = getlistOfstructure().getStructureByNode(courant);
			if (wFoundStruct != null) {
				for (IX3Element item : wFoundStruct) {

					item.setDescrElement(courant);
					pSettedElement.add(item);
				}
			}

		} else {
			throw new CCommException(51,
					"can't find Stucture for this description");

		}

	}

}
