/*
 * Wraps one zip entry of a patch archive that holds an XML delivery description. The XML is parsed
 * into a DOM when the object is built. Name-based accessors parse the entry name, and getId and
 * getContent read the root element.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXDomUtils;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CSubPatchDelivery {

	private ZipEntry pEntry;
	private CXDomUtils pDeliveryDom;

	public CSubPatchDelivery(ZipEntry aZipEntry, ZipFile aZipFile) throws Exception {
		pEntry = aZipEntry;
		InputStream wResult = aZipFile.getInputStream(aZipEntry);
		// Parsing happens right away, so malformed XML makes the constructor throw.
		pDeliveryDom = new CXDomUtils(wResult);
	}

	public String getName() {
		return pEntry.getName();
	}

	public String getRefNum() {
		// Returns the text after the last underscore and before the next dot: "a_b_42.xml" gives
		// "42".
		String[] wSplit = pEntry.getName().split("_");
		if (wSplit.length<1) return "";
		String[] wIds = wSplit[wSplit.length-1].split("\\.");
		if (wIds.length<1) return "";
		return wIds[0];
	}

	public String getVersion() {
		String[] wSplit = pEntry.getName().split("_");
		if (wSplit.length<1) return "";
		String[] wIds = wSplit[wSplit.length-1].split("\\.");
		if (wIds.length<1) return "";
		return wIds[0];
	}

	public String getId() {
			Element wRoot = pDeliveryDom.getRootElmt();
			return wRoot.getAttribute("id");
		}


	public String getContent() {
		Element wRoot = pDeliveryDom.getRootElmt();
		NodeList wBugs = wRoot.getElementsByTagName("bug");
		if (wBugs == null) return "Null";
		// Text is returned only when there is exactly one bug element; its newlines become <br/>.
		// Zero or several bug elements give "".
		if (wBugs.getLength() == 1) return wBugs.item(0).getTextContent().replaceAll("\\n", "<br/>");
		return "";
	}
	
	public boolean isCurrentVersion(String aVersion) {
		// Dots are removed before the substring test: "12.05" looks for "1205" in the entry name.
		String wVersion = aVersion.replace(".", "");
		return pEntry.getName().contains(wVersion);
	}

}
