/*
 * Extends CConfigBase with two XML readers that add or replace parameters: addlParamsFromXmlFile
 * takes the entry elements of a properties-style file, addParamsFromXmlFlow the child elements of
 * a fragment. toStringFormated lists every parameter through a caller's format, and setNewParam
 * writes only a non-null value.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The parameters of a service or a generator: a CConfigBase that can also read them from an XML
 * file in the form of the java properties, e.g.
 * &lt;properties&gt;&lt;entry key="x3server.level"&gt;150&lt;/entry&gt;&lt;/properties&gt;.
 */
public class CConfig extends CConfigBase {

	private static final long serialVersionUID = 1L;

	public CConfig(ITracer aTracer) {
		super(aTracer);
	}

	public CConfig(ITracer aTracer, Properties aParams) {
		super(aTracer, aParams);
	}

	/** ----
	 * Adds (or replaces) the entries of the XML file aXmlFile, read in the encoding aEncoding.
	 */
	public void addlParamsFromXmlFile(File aXmlFile, String aEncoding) throws Exception {
		// The reader decodes the file in aEncoding and try-with-resources closes it even when
		// parsing fails; a parse error throws before any entry is set, so the config is left
		// unchanged.
		try (Reader wReader = new InputStreamReader(new FileInputStream(aXmlFile), aEncoding)) {
			// getElementsByTagName finds entry elements at any depth in document order, so a later
			// duplicate key replaces an earlier one.
			NodeList wEntries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(wReader))
					.getElementsByTagName("entry");
			for (int wI = 0; wI < wEntries.getLength(); wI++) {
				Element wEntry = (Element) wEntries.item(wI);
				setProperty(wEntry.getAttribute("key"), wEntry.getTextContent());
			}
		}
	}


	/** ----
	 * @return every parameter written with aFormat (see CStringFacilities.sprintf; its arguments
	 *         the key then the value), sorted by key
	 */
	public String toStringFormated(String aFormat) {
		StringBuilder wSB = new StringBuilder(256);
		for (String wKey : new java.util.TreeSet<>(stringPropertyNames())) wSB.append(CStringFacilities.sprintf(aFormat, wKey, getProperty(wKey)));
		return wSB.toString();
	}

	/** ----
	 * Adds (or replaces) the parameters of an XML flow: each element &lt;key&gt;value&lt;/key&gt; (the
	 * form CRequestReplyBuilder.addConnectingParams writes).
	 *
	 * @throws IllegalArgumentException if the flow is not XML
	 */
	public void addParamsFromXmlFlow(String aXmlFlow) {
		NodeList wNodes;
		try {
			// Wrapping in a <CF> root lets several sibling elements parse as one document, e.g.
			// "<a>1</a><b>2</b>" sets a=1 and b=2.
			wNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader("<CF>" + aXmlFlow + "</CF>")))
					.getDocumentElement().getChildNodes();
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad XML flow of parameters.", e);
		}
		for (int wI = 0; wI < wNodes.getLength(); wI++) {
			// Only elements are kept, so whitespace and text between them are skipped; a value is
			// all the element's text, nested text included.
			if (wNodes.item(wI) instanceof Element) setProperty(wNodes.item(wI).getNodeName(), wNodes.item(wI).getTextContent());
		}
	}

	/** ----
	 * Sets aKey to aValue; a null value leaves the parameter as it is.
	 *
	 * @return the former value
	 */
	public String setNewParam(String aKey, String aValue) {
		// A null value reads the current one instead of going to setParam, which would remove the
		// key.
		return aValue != null ? setParam(aKey, aValue) : getProperty(aKey);
	}
}
