/*
 * Holds the install parameters as key/value properties, filled either from the element children of
 * a request element or from a properties file, and dumps them as text for the log.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * The install parameters: given by the request "setinstall" (the children of its element
 * "fields") and kept in the file config.install.
 */
public class CAdminConfigInstall extends CAdminConfig {

	/** yes if the softwares (http server, servlet container) are installed with the tools */
	public static final String FLD_EMBEDEDSOFTS = "all.control.embededsofts";

	private static final long serialVersionUID = 1L;

	/** ----
	 * The parameters of the children of aRoot: tag name as key, text as value.
	 */
	public CAdminConfigInstall(Element aRoot) throws Exception {
		super();
		// Walks the direct element children of aRoot; each tag name becomes a key and its text
		// becomes the value.
		for (Element wElmt = CXDomUtils.getFirstChildElmt(aRoot); wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmt(wElmt)) {
			setParam(wElmt.getTagName(), CXDomUtils.getTextNode(wElmt));
		}
	}

	/** ----
	 * The parameters of the file aFile; an error "misc.file.notfound" if it is missing.
	 */
	public CAdminConfigInstall(CXFileText aFile) throws Exception {
		super();
		// errPost always throws, so the load below runs only for an existing file; a null file is
		// reported with the text "null".
		if (aFile == null || !aFile.exists()) CAdminError.errPost("misc.file.notfound", aFile == null ? "null" : aFile.getAbsolutePath());
		// The file's properties are merged in with putAll.
		putAll(CXListUtils.getPropertiesFromFile(aFile));
	}

	/** @return the parameters, one "key=[value]" a line */
	public String dump() {
		StringBuilder wSB = new StringBuilder("Install parameters: ").append(size());
		// Entries come out in the map's iteration order. For example, two parameters give "Install
		// parameters: 2" followed by two "  key=[value]" lines.
		for (Map.Entry<Object, Object> wEntry : entrySet()) wSB.append("\n  ").append(wEntry.getKey()).append("=[").append(wEntry.getValue()).append(']');
		return wSB.toString();
	}
}
