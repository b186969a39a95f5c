/*
 * Checks and replaces one encrypted identifier held as the ID attribute of the first MAIN element
 * of a single fixed cache file. getControlPass compares CCrypton.X3Crypt of the candidate with the
 * stored value, and setNewPass stores the encrypted form of a new one and rewrites the whole file.
 * An empty argument makes either method return false without reading the cache.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3web.cache.CCacheCli;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CXmlAccessPassWord {
	static final String LIB_MAIN = "MAIN";
	private CCacheCli pCacheCli;
	private CXmlTools pXmlAccess;

	public CXmlAccessPassWord(CTraceCli aTraceCli, CCacheCli aCacheCli,
			CXmlTools aXmlAccess) {
		pCacheCli = aCacheCli;
		pXmlAccess = aXmlAccess;
	}

	public boolean getControlPass(String aId) throws Exception {
		if (aId.equals(""))
			return false;

		String wString = pCacheCli.getFile(22, 1000, "FILE");
		Document wXmlDom = pXmlAccess.getTextAsTree(wString);

		NodeList wNodeList = wXmlDom.getElementsByTagName(LIB_MAIN);
		Node wNode = wNodeList.item(0);
		if (wNode != null) {
			NamedNodeMap wListOfAttributes = wNode.getAttributes();
			Node wAttributeNode = wListOfAttributes.getNamedItem("ID");
			String wPass = wAttributeNode.getNodeValue();
			return wPass.equals(CCrypton.X3Crypt(aId));
		}
		return false;
	}

	public boolean setNewPass(String aId) throws Exception {
		if (aId.equals(""))
			return false;

		boolean wReturn = false;
		String wString = pCacheCli.getFile(22, 1000, "FILE");
		Document wXmlDom = pXmlAccess.getTextAsTree(wString);
		NodeList wNodeList = wXmlDom.getElementsByTagName(LIB_MAIN);
		Element wNode = (Element) wNodeList.item(0);
		// Returns true only when a MAIN element exists and the rewritten file has been put back;
		// with no MAIN element the cache is left untouched.
		if (wNode != null) {
			wNode.setAttribute("ID", CCrypton.X3Crypt(aId));
			String wXmlFile = pXmlAccess.getTreeAsText(wXmlDom);
			pCacheCli.putFile(22, 1000, "FILE", wXmlFile);
			wReturn = true;
		}
		return wReturn;
	}
}
