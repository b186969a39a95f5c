/*
 * Maintains each user's preference menu as an XML document in the menu-preference cache under the
 * user id plus "-PREF", e.g. ADMIN-PREF. getXmlString returns it, first building and storing a
 * default PROF root with one MEN child when none exists. majPreferences appends the content of an
 * update document to that MEN element, while majAllPreferences replaces the stored document
 * outright; both parse with CXmlTools and write back through CCacheCli. The profile argument only
 * labels the default root and the trace output.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.cache.CCacheCli;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CXmlAccessPreferences {
	private CTraceCli pTraceCli;
	private CCacheCli pCacheCli;
	private CXmlTools pXmlAccess;
	// Constants Preferences
	private static final String MAIN = "PROF";
	private static final String MENU = "MEN";
	private static final String APPLICATION = "APP";
	private static final String NAME = "NAM";
	private static final String CAPTION = "CAP";
	private static final String LEVEL = "NIV";
	private static final String TYPE = "TY";
	private static final String MENU_NAME = "PREF";
	private static final String MENU_LEVEL = "1";

	public CXmlAccessPreferences(CTraceCli aTraceCli, CCacheCli aCacheCli,
			CXmlTools aXmlAccess) {
		pTraceCli = aTraceCli;
		pCacheCli = aCacheCli;
		pXmlAccess = aXmlAccess;
	}

	/**
	 * Reads, updates in memory and writes back the whole user menu file; the update string is
	 * parsed before the cache is read, so malformed input fails before any cache access.
	 */
	public void majPreferences(String aProfile, String aUser,
			String aUpdtString) throws Exception {
		if (pTraceCli.traceLevelFilter(9)) {
			StringBuilder wSB = new StringBuilder(".majPreferences\t");
			CStringFacilities.addInStringDescr(wSB, "Profile", aProfile);
			CStringFacilities.addInStringDescr(wSB, "User", aUser);
			pTraceCli.trace(this, 9, wSB);
		}
		Document wUpdDom = pXmlAccess.getTextAsTree(aUpdtString);
		String wIdMenuPref = aUser.concat("-" + MENU_NAME);
		String wXmlUserPrefString = pCacheCli.getFile(CCacheCli.TYPE_PREF_MENUS,
				CCacheCli.EXT_XML, wIdMenuPref);
		Document wXmlUserPrefDom = pXmlAccess
				.getTextAsTree(wXmlUserPrefString);
		Document wXmlNewPrefDom = updateDom(wXmlUserPrefDom, wUpdDom, aProfile);
		String wXmlNewPrefString = pXmlAccess.getTreeAsText(wXmlNewPrefDom);
		pCacheCli.putFile(CCacheCli.TYPE_PREF_MENUS, CCacheCli.EXT_XML, wIdMenuPref,
				wXmlNewPrefString);
	}

	/**
	 * Deep-copies every child node of aDomtoAdd's root, whitespace text nodes included, to the end
	 * of the first MEN element directly under aDomPref's root, and returns aDomPref itself,
	 * modified in place. For an update "<X><A/><B/></X>" the MEN element gains copies of A and B
	 * after its existing children.
	 */
	private Document updateDom(Document aDomPref, Document aDomtoAdd,
			String aProfile) {
		Node wRootDomToAdd = null;
		Node wNodeToAdd = null;
		Node wRootDomPref = null;
		Node wMain = null;
		Node wNodeToInsert = null;

		try {
			wRootDomToAdd = aDomtoAdd.getDocumentElement();
			wRootDomPref = aDomPref.getDocumentElement();
			wMain = wRootDomPref.getFirstChild();
			// Relies on a MEN child existing; if none does, the walk reaches null and the
			// resulting exception is caught below, so nothing is appended.
			while (!wMain.getNodeName().equalsIgnoreCase(MENU))
				wMain = wMain.getNextSibling();
			wNodeToAdd = wRootDomToAdd.getFirstChild();
			while (wNodeToAdd != null) {
				wNodeToInsert = aDomPref.importNode(wNodeToAdd, true);
				wMain.appendChild(wNodeToInsert);
				wNodeToAdd = wNodeToAdd.getNextSibling();
			}

		} catch (Exception e) {
			// Errors are traced, not thrown: the caller gets aDomPref as modified up to that
			// point, and majPreferences still saves it.
			final StringBuilder wSB = new StringBuilder(128).append(
					"updateDom\t");
			CStringFacilities.addInStringDescr(wSB, "Profile", aProfile);
			pTraceCli.trace(this, wSB, e);
		}

		return aDomPref;
	}

	/**
	 * Replaces the user's menu file with the update document, dropping a D wrapper root the same
	 * way CXmlAccessInterface.setXml does; no existing content is kept.
	 */
	public void majAllPreferences(String aProfile, String aUser,
			String aUpdtString) throws Exception {
		String wIdMenuPref = aUser.concat("-" + MENU_NAME);
		Document wUpdDom = pXmlAccess.getTextAsTree(aUpdtString);
		Node wNode = wUpdDom.getFirstChild();
		if (wNode.getNodeName().equalsIgnoreCase("D"))
			wNode = wNode.getFirstChild();
		Document wNewPref = pXmlAccess.getNewDocument();
		Node wNodeToInsert = wNewPref.importNode(wNode, true);
		wNewPref.appendChild(wNodeToInsert);
		String wXmlNewPrefString = pXmlAccess.getTreeAsText(wNewPref);
		pCacheCli.putFile(CCacheCli.TYPE_PREF_MENUS, CCacheCli.EXT_XML, wIdMenuPref,
				wXmlNewPrefString);
	}

	public String getXmlString(String aUser, String aProfile) throws Exception {
		if (pTraceCli.traceLevelFilter(5)) {
			final StringBuilder wSB = new StringBuilder(128)
					.append(".getXmlString\t");
			CStringFacilities.addInStringDescr(wSB, "User", aUser);
			CStringFacilities.addInStringDescr(wSB, "ProfileId", aProfile);
			pTraceCli.trace(this, 5, wSB);
		}

		String wId = aUser.concat("-").concat(MENU_NAME);
		String wXml;

		// Only this branch writes, so an existing file, including one replaced by
		// majAllPreferences, is returned as stored.
		if (!pCacheCli.isFileExist(CCacheCli.TYPE_PREF_MENUS, CCacheCli.EXT_XML, wId)) {
			Document wNewDocument = pXmlAccess.getNewDocument();
			Element wElement = wNewDocument.createElement(MAIN);
			Node wMainNode = wNewDocument.appendChild(wElement);
			Element wMainElement = (Element) wMainNode;
			wMainElement.setAttribute(APPLICATION, pCacheCli.getContext()
					.getApplicationId());
			wMainElement.setAttribute(NAME, aProfile);
			wMainElement.setAttribute(TYPE, MENU_NAME);
			wMainElement.setAttribute(CAPTION, "e_X3");

			wElement = wNewDocument.createElement(MENU);
			Node wNodeMenu = wMainElement.appendChild(wElement);
			wElement = (Element) wNodeMenu;
			wElement.setAttribute(CAPTION, "main preference menu");
			wElement.setAttribute(LEVEL, MENU_LEVEL);
			wElement.setAttribute(NAME, MENU_NAME);

			wXml = pXmlAccess.getTreeAsText(wNewDocument);
			pCacheCli.putFile(CCacheCli.TYPE_PREF_MENUS, CCacheCli.EXT_XML, wId, wXml);
		} else {
			wXml = pCacheCli.getFile(CCacheCli.TYPE_PREF_MENUS, CCacheCli.EXT_XML, wId);
		}
		return wXml;
	}

}
