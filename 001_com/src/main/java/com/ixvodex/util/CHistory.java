/*
 * Loads an XML resource named history.xml, found beside the runtime class of the given object,
 * into a DOM document once in the constructor, and turns it into plain text on demand. A missing
 * resource or any parse failure leaves the document null, which hasHistoryXml reports. getText
 * must only be called when hasHistoryXml is true, since it reads the document without a null test.
 */
package com.ixvodex.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The history of the versions of an application, read from "history.xml" beside its class:<br/>
 * &lt;history&gt;&lt;version name="V2" date="2008-01-01"&gt;&lt;change&gt;what&lt;/change&gt;...&lt;/version&gt;...&lt;/history&gt;
 */
public class CHistory {

	private Document pHistoryXml = null;

	/** @param aApp the application, its class tells where the history is */
	public CHistory(Object aApp) {
		// Class.getResourceAsStream resolves the relative name against the package of the runtime
		// class of aApp, so a subclass looks in its own package.
		try (InputStream wStream = aApp.getClass().getResourceAsStream("history.xml")) {
			if (wStream != null) {
				pHistoryXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wStream);
			}
		} catch (Exception e) {
			pHistoryXml = null;
		}
	}

	/** @return the versions, each followed by its changes: "V2 (2008-01-01)\n - what\n" */
	public String getText() {
		StringBuilder wSB = new StringBuilder(1024);
		// getElementsByTagName searches the whole tree, so version elements at any depth are
		// listed, in document order.
		NodeList wVersions = pHistoryXml.getElementsByTagName("version");
		for (int wI = 0; wI < wVersions.getLength(); wI++) {
			Element wVersion = (Element) wVersions.item(wI);
			wSB.append(wVersion.getAttribute("name")).append(" (").append(wVersion.getAttribute("date")).append(")\n");
			NodeList wChanges = wVersion.getElementsByTagName("change");
			for (int wJ = 0; wJ < wChanges.getLength(); wJ++) {
				// Each change text is trimmed, so the indentation of the XML does not reach the
				// output.
				wSB.append(" - ").append(wChanges.item(wJ).getTextContent().trim()).append('\n');
			}
			wSB.append('\n');
		}
		return wSB.toString();
	}

	/** @return true if the history of the application was read */
	public boolean hasHistoryXml() {
		return pHistoryXml != null;
	}
}
