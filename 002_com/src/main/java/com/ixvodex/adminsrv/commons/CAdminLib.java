/*
 * Moves the "lib" label attributes of an XML file through a text file of "key=label" lines and
 * back. extractLibs collects every labeled element under a key built by getLibKey and writes the
 * sorted lines. importLibs reads those lines and sets the labels of the elements whose keys match,
 * then rewrites the XML. Both report their steps through the caller's log, and getFile turns a
 * path into a text file, failing on a missing one when asked.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers of the admin tools.
 */
public class CAdminLib {

	public CAdminLib() {
		super();
	}

	/** ----
	 * Writes the labels (attributes "lib") of the XML file aXmlFilePath in the properties file
	 * "&lt;name&gt;_libs.properties" of the folder aDataPath: one "key=label" line an element (see
	 * getLibKey).
	 *
	 * @return the file written
	 */
	public static CXFileUtf8 extractLibs(CAdminObject aCaller, String aXmlFilePath, String aDataPath) throws Exception {
		aCaller.logBeginStep("extractLibs");
		CXFileText wXmlFile = getFile(aXmlFilePath, true);
		// getElementsByTagName("*") lists every descendant in document order but not the root
		// itself, so a label on the root element is never extracted or imported.
		NodeList wElmts = new CXDomUtils(wXmlFile).getRootElmt().getElementsByTagName("*");
		// The sorted map gives a key-sorted file; two elements with the same key keep only the
		// label found later.
		TreeMap<String, String> wLibs = new TreeMap<>();
		for (int wI = 0; wI < wElmts.getLength(); wI++) {
			Element wElmt = (Element) wElmts.item(wI);
			if (wElmt.hasAttribute("lib")) wLibs.put(getLibKey(wElmt), wElmt.getAttribute("lib"));
		}
		StringBuilder wSB = new StringBuilder();
		// Lines end with a bare "\n"; importLibs splits on "\r?\n", so files that later have
		// Windows line ends still read.
		for (String wKey : wLibs.keySet()) wSB.append(wKey).append('=').append(wLibs.get(wKey)).append('\n');
		// For example, "menus.xml" gives "menus_libs.properties" in aDataPath.
		CXFileUtf8 wLibsFile = new CXFileUtf8(new File(aDataPath), wXmlFile.getNameWithoutExtension() + "_libs.properties");
		wLibsFile.writeAll(wSB.toString());
		aCaller.logWriteDescr("NbLibs", wLibs.size());
		aCaller.logWriteDescr("LibsFile", wLibsFile.getAbsolutePath());
		aCaller.logEndStep();
		return wLibsFile;
	}

	/** ----
	 * Sets the labels of the XML file aXmlFilePath from its properties file of the folder aDataPath
	 * written by extractLibs.
	 *
	 * @return the file written
	 */
	public static CXFileUtf8 importLibs(CAdminObject aCaller, String aXmlFilePath, String aDataPath) throws Exception {
		aCaller.logBeginStep("importLibs");
		CXFileUtf8 wXmlFile = new CXFileUtf8(getFile(aXmlFilePath, true));
		CXFileUtf8 wLibsFile = new CXFileUtf8(new File(aDataPath), wXmlFile.getNameWithoutExtension() + "_libs.properties");
		TreeMap<String, String> wLibs = new TreeMap<>();
		// Each line is split at its first "=", so labels may contain "="; a line with no "=" or
		// starting with "=" is skipped, and a key repeated later in the file wins.
		for (String wLine : wLibsFile.readAll().split("\r?\n")) {
			int wPos = wLine.indexOf('=');
			if (wPos > 0) wLibs.put(wLine.substring(0, wPos), wLine.substring(wPos + 1));
		}
		CXDomUtils wDom = new CXDomUtils(wXmlFile);
		NodeList wElmts = wDom.getRootElmt().getElementsByTagName("*");
		int wNb = 0;
		for (int wI = 0; wI < wElmts.getLength(); wI++) {
			Element wElmt = (Element) wElmts.item(wI);
			String wLib = wLibs.get(getLibKey(wElmt));
			// Only elements that already carry a "lib" attribute are changed. Keys in the file
			// that match no element are ignored, and wNb counts the labels actually set.
			if (wElmt.hasAttribute("lib") && wLib != null) {
				wElmt.setAttribute("lib", wLib);
				wNb++;
			}
		}
		// The whole document is rewritten even when no label changed.
		wXmlFile.writeAll(wDom.toXml());
		aCaller.logWriteDescr("NbLibs", wNb);
		aCaller.logWriteDescr("LibsFile", wLibsFile.getAbsolutePath());
		aCaller.logEndStep();
		return wXmlFile;
	}

	/** ----
	 * @return the key of the label of aElmt: "tag.id"; for an element without id (a value of a
	 *         data type) "tag.&lt;id of its parent&gt;.&lt;its text&gt;"
	 */
	private static String getLibKey(Element aElmt) {
		// For example, <field id="name" lib="Name"> gives "field.name".
		if (aElmt.hasAttribute("id")) return aElmt.getTagName() + '.' + aElmt.getAttribute("id");
		// For example, <value>3</value> under <type id="level"> gives "value.level.3"; a parent
		// without id gives an empty segment, as in "value..3", because getAttribute returns an
		// empty string for a missing attribute.
		return aElmt.getTagName() + '.' + ((Element) aElmt.getParentNode()).getAttribute("id") + '.' + aElmt.getTextContent();
	}

	/** ----
	 * @return the text file aPath; null if aPath is null and not aFail; with aFail an error
	 *         "misc.file.notfound" if it does not exist
	 */
	public static CXFileText getFile(String aPath, boolean aFail) throws Exception {
		// For a null path, errPost throws when aFail is set; otherwise null is returned.
		if (aPath == null) {
			if (aFail) CAdminError.errPost("misc.file.notfound", "null");
			return null;
		}
		CXFileText wFile = new CXFileText(aPath);
		// Without aFail the file is returned even when it does not exist.
		if (aFail && !wFile.exists()) CAdminError.errPost("misc.file.notfound", wFile.getAbsolutePath());
		return wFile;
	}
}
