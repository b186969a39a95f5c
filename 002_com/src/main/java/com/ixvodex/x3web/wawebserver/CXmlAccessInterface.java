/*
 * Keeps each user's interface settings as an XML document in the connection-preference cache,
 * keyed by the user id plus "-INTERFACE". getXmlString returns the stored document, first building
 * and storing a default one with fourteen ITEM entries when none exists, and setXml replaces it
 * with client-supplied XML. Both paths end in setEbisParameters, which copies the HELPLOC item's
 * value onto the client, so reading or writing the file also refreshes that client setting.
 * CXmlTools does all parsing and serialising, and CCacheCli all storage.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CException;
import com.ixvodex.x3web.cache.CCacheCli;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CXmlAccessInterface {
	private CCacheCli pCacheCli;
	private CXmlTools pXmlAccess;

	// Constants
	private static final String MAIN = "INTERFACE";
	private static final String ITEM = "ITEM";
	private static final String NAME = "NAME";
	private static final String VALUE = "VALUE";
	private static final String ITEM_VISIBLE = "VISIBLE";
	private static final String ITEM_HIDONNAV = "HIDONNAV";
	private static final String ITEM_OUVRESUR = "OUVRESUR";
	private static final String ITEM_OUVRESIZE = "OUVRESIZE";
	private static final String ITEM_HELPLOC = "HELPLOC";
	private static final String ITEM_SERVHELPLOC = "SERVHELPLOC";
	private static final String ITEM_TIT1 = "TIT1";
	private static final String ITEM_LOC1 = "LOC1";
	private static final String ITEM_TIT2 = "TIT2";
	private static final String ITEM_LOC2 = "LOC2";
	private static final String ITEM_TIT3 = "TIT3";
	private static final String ITEM_LOC3 = "LOC3";
	private static final String ITEM_TIT4 = "TIT4";
	private static final String ITEM_LOC4 = "LOC4";
	private static final String VALUE_VISIBLE = "0";
	private static final String VALUE_HIDONNAV = "1";
	private static final String VALUE_OUVRESUR = "0";
	private static final String VALUE_OUVRESIZE = "0";
	private static final String VALUE_HELPLOC = "";
	/**
	 * Appended to the ADX user id to name the cache entry, e.g. user ADMIN is stored as
	 * ADMIN-INTERFACE.
	 */
	private static final String SUFFIXE = "-" + MAIN;

	public CXmlAccessInterface(CTraceCli aTraceCli, CCacheCli aCacheCli,
			CXmlTools aXmlAccess) {
		pCacheCli = aCacheCli;
		pXmlAccess = aXmlAccess;
	}

	/**
	 * Only the branch for a missing file writes to the cache, so a stored file is never
	 * overwritten here and content saved through setXml is what later calls return.
	 */
	public String getXmlString(CEbisClient aEbisClient) throws Exception {
		String wUser = aEbisClient.getEbisContext().getAdxUserId();
		String wId = wUser.concat(SUFFIXE);
		String wXml = new String();
		if (!pCacheCli.isFileExist(CCacheCli.TYPE_PREF_CONNECT, CCacheCli.EXT_XML, wId)) {
			Document wNewDocument = pXmlAccess.getNewDocument();
			Element wElement = wNewDocument.createElement(MAIN);
			Node wMainNode = wNewDocument.appendChild(wElement);
			Element wMainElement = (Element) wMainNode;

			// Every ITEM carries both NAME and VALUE; setEbisParameters reads a missing one as empty.
			wElement = wNewDocument.createElement(ITEM);
			Node wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_VISIBLE);
			wElement.setAttribute(VALUE, VALUE_VISIBLE);

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_HIDONNAV);
			wElement.setAttribute(VALUE, VALUE_HIDONNAV);

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_OUVRESUR);
			wElement.setAttribute(VALUE, VALUE_OUVRESUR);

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_OUVRESIZE);
			wElement.setAttribute(VALUE, VALUE_OUVRESIZE);

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_HELPLOC);
			wElement.setAttribute(VALUE, VALUE_HELPLOC);

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_SERVHELPLOC);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_TIT1);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_LOC1);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_TIT2);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_LOC2);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_TIT3);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_LOC3);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_TIT4);
			wElement.setAttribute(VALUE, "");

			wElement = wNewDocument.createElement(ITEM);
			wNode = wMainElement.appendChild(wElement);
			wElement = (Element) wNode;
			wElement.setAttribute(NAME, ITEM_LOC4);
			wElement.setAttribute(VALUE, "");

			// Applied to the in-memory tree before serialising, so the default HELPLOC value
			// reaches the client without parsing the text again.
			setEbisParameters(aEbisClient, wNewDocument);

			wXml = pXmlAccess.getTreeAsText(wNewDocument);

			// Stores exactly the returned text, so the next call takes the else branch and returns
			// the same string.
			pCacheCli.putFile(CCacheCli.TYPE_PREF_CONNECT, CCacheCli.EXT_XML, wId, wXml);
		} else {
			wXml = pCacheCli.getFile(CCacheCli.TYPE_PREF_CONNECT, CCacheCli.EXT_XML, wId);
			// The cached text is parsed only to refresh the client's help location; the string
			// returned is the cached one, unchanged.
			setEbisParameters(aEbisClient, wXml);
		}

		return wXml;
	}

	/**
	 * Returns the text actually stored, which differs from aNewXml when a wrapper root is dropped.
	 */
	public String setXml(CEbisClient aEbisClient, String aNewXml)
			throws Exception {
		String wUser = aEbisClient.getEbisContext().getAdxUserId();
		String wId = wUser.concat(SUFFIXE);
		Document wUpdDom = pXmlAccess.getTextAsTree(aNewXml);
		Node wNode = wUpdDom.getFirstChild();

		// A D root is a wrapper: for "<D><INTERFACE>...</INTERFACE></D>" the INTERFACE element is
		// kept and D dropped. Whatever node is D's first child becomes the new root, so it must be
		// that element.
		if (wNode.getNodeName().equalsIgnoreCase("D"))
			wNode = wNode.getFirstChild();
		Document wNewInterface = pXmlAccess.getNewDocument();

		// Deep import copies the whole subtree into the new document, which is required because a
		// node cannot be appended to a document other than its owner.
		Node wNodeToInsert = wNewInterface.importNode(wNode, true);
		wNewInterface.appendChild(wNodeToInsert);

		String wXmlNew = pXmlAccess.getTreeAsText(wNewInterface);

		// The cache is written before the client is updated, so a failure in setEbisParameters
		// still leaves the new file stored.
		pCacheCli.putFile(CCacheCli.TYPE_PREF_CONNECT, CCacheCli.EXT_XML, wId, wXmlNew);

		setEbisParameters(aEbisClient, wNewInterface);

		return wXmlNew;
	}

	private void setEbisParameters(CEbisClient aEbisClient, String aXml)
			throws Exception {
		setEbisParameters(aEbisClient, pXmlAccess.getTextAsTree(aXml));
	}

	/**
	 * Walks every ITEM element in the tree in document order and applies only the one named
	 * HELPLOC, ignoring case; other items stay in the file but are not applied here. If several
	 * HELPLOC items exist, the last one's value wins.
	 */
	private void setEbisParameters(CEbisClient aEbisClient, Document aXmlDom)
			throws Exception {
		NodeList wNodeListItem = aXmlDom.getElementsByTagName(ITEM);
		Element wItem = null;
		for (int i = 0; i < wNodeListItem.getLength(); i++) {
			wItem = (Element) wNodeListItem.item(i);
			String wNodeName = wItem.getAttribute(NAME);
			String wNodeValue = wItem.getAttribute(VALUE);
			if (wNodeName.equalsIgnoreCase(ITEM_HELPLOC)) {
				aEbisClient.setHelpUserLocation(wNodeValue);
			}
		}
	}

	/**
	 * Calls getXmlString only for its side effects, creating the default file if needed and
	 * setting the help location, and discards the XML. Any failure from cache or parser is
	 * rethrown as CX3WebException with the EXCEP_XML_PREF code and a short description of the
	 * cause.
	 */
	public void initParametersFromXmlInterface(CEbisClient aEbisClient)
			throws CX3WebException {
		try {
			getXmlString(aEbisClient);
		} catch (Exception e) {
			throw new CX3WebException(CX3WebException.EXCEP_XML_PREF,
					CException.eMiniInString(e));
		}
	}
}
