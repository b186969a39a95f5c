/*
 * Moves Properties between a text file and a DOM. Files are read whole through CXFileText.readAll
 * and parsed by Properties.load, and properties are written as child elements under a given root.
 */
package com.ixvodex.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Properties read from a file or written in a DOM.
 */
public class CXListUtils {

	/** ----
	 * Appends to aRoot one child a property, sorted by key: &lt;key&gt;value&lt;/key&gt;.
	 *
	 * @return aRoot
	 */
	public static Element addPropertiesToDom(Properties aProperties, Element aRoot) {
		// Copying into a TreeMap sorts the keys, so the children are appended in key order rather
		// than in the hash order of Properties.
		for (Map.Entry<Object, Object> wEntry : new TreeMap<>(aProperties).entrySet()) {
			CXDomUtils.appendTextChildElmt(aRoot, String.valueOf(wEntry.getKey()), String.valueOf(wEntry.getValue()));
		}
		return aRoot;
	}

	/** ----
	 * @return the properties ("key=value" lines) of the text file aFile
	 */
	public static Properties getPropertiesFromFile(CXFileText aFile) throws IOException {
		Properties wProperties = new Properties();
		wProperties.load(new StringReader(aFile.readAll()));
		return wProperties;
	}

	/** ----
	 * @return the properties of aFile with their keys in lower case
	 */
	public static Properties getPropertiesFromFileLowCase(CXFileText aFile) throws IOException {
		Properties wProperties = new Properties();
		for (Map.Entry<Object, Object> wEntry : getPropertiesFromFile(aFile).entrySet()) {
			// Keys that differ only in case collapse to one, and the last one met in the hash
			// order wins.
			wProperties.put(((String) wEntry.getKey()).toLowerCase(), wEntry.getValue());
		}
		return wProperties;
	}
}
