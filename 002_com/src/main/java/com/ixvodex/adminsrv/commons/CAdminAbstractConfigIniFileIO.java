/*
 * The base of the readers and writers of configuration parameters. Subclasses create the config
 * object and call loadParamsFromFile or loadParamsFromTextNodes to fill it. Writing is shared here
 * and produces one key=value line per entry.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Reads and writes the parameters of a configuration in an ini file ("key=value" lines, sorted by
 * key) or reads them from the text children of an element.
 */
public abstract class CAdminAbstractConfigIniFileIO extends CAdminObject {

	public CAdminAbstractConfigIniFileIO(CAdminContext aContext) throws Exception {
		super(aContext);
	}

	/** ----
	 * @return aConfig filled with the parameters of the ini file aFile
	 */
	protected CAdminConfig loadParamsFromFile(CAdminConfig aConfig, CXFileText aFile) throws Exception {
		logWriteDescr("Read parameters", aFile.getAbsolutePath());
		// Properties read from the file are merged over what aConfig already holds. A key that was
		// already present keeps its value only if the file lacks that key.
		aConfig.putAll(CXListUtils.getPropertiesFromFile(aFile));
		logWriteDescr("NbParams", aConfig.size());
		return aConfig;
	}

	/** ----
	 * @return aConfig filled with the children of aRoot: tag name as key, text as value
	 */
	protected CAdminConfig loadParamsFromTextNodes(CAdminConfig aConfig, Element aRoot) throws Exception {
		// Walks only the direct element children of aRoot, in document order; deeper elements are
		// ignored.
		for (Element wElmt = CXDomUtils.getFirstChildElmt(aRoot); wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmt(wElmt)) {
			aConfig.setParam(wElmt.getTagName(), CXDomUtils.getTextNode(wElmt));
		}
		return aConfig;
	}

	public abstract CAdminConfig readParamsFromFile(CXFileText aFile) throws Exception;

	public abstract CAdminConfig readParamsFromTextNodes(Element aRoot) throws Exception;

	/** ----
	 * Writes the parameters of aConfig in the ini file aFile, sorted by key.
	 */
	public void writeParamsToFile(CAdminConfig aConfig, CXFileText aFile) throws Exception {
		logWriteDescr("Write parameters", aFile.getAbsolutePath());
		StringBuilder wSB = new StringBuilder();
		for (Map.Entry<Object, Object> wEntry : aConfig.entrySet()) {
			// The cast assumes every value is a String. For example, C:\dir is written as C:\\dir,
			// so a properties-style reader gets C:\dir back.
			wSB.append(wEntry.getKey()).append('=').append(escape((String) wEntry.getValue())).append('\n');
		}
		// The whole file is replaced in one write.
		aFile.writeAll(wSB.toString());
	}

	/** @return aValue with its backslashes doubled, as the ini files read them */
	private static String escape(String aValue) {
		return aValue.replace("\\", "\\\\");
	}
}
