/*
 * Parses the definition with the JDK DOM parser and builds the client from the root element's
 * attributes. It then creates one channel per chanel element in document order, so the first one
 * listed becomes the default. Numbers go through Integer.parseInt, so a non-numeric port or level
 * ends the build with an exception.
 */
package com.ixvodex.tracecli;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds a trace client from its definition, e.g.<br/>
 * &lt;trace name="POOL" on="true" host="localhost" port="1515" level="9"&gt;<br/>
 * &lt;chanel name="POOLGR" on="true" level="5"/&gt;&lt;chanel name="POOLCN" level="9"/&gt;<br/>
 * &lt;/trace&gt;<br/>
 * The first channel is the default one. Missing attributes take the defaults: on, localhost, 1515,
 * level 9.
 */
public class CTraceCliFactory {

	private static String getAttr(Element aElmt, String aName, String aDefault) {
		String wValue = aElmt.getAttribute(aName);
		// DOM returns an empty string for an absent attribute, so an absent and an empty attribute
		// both take the default.
		return wValue.length() > 0 ? wValue : aDefault;
	}

	private static boolean isOn(Element aElmt) {
		String wOn = getAttr(aElmt, "on", "true");
		// Any other value, such as "false" or "1", means off.
		return wOn.equalsIgnoreCase("true") || wOn.equalsIgnoreCase("on") || wOn.equalsIgnoreCase("yes");
	}

	/** @return the client of the definition, null for an empty one */
	public static CTraceCli buildTraceCli(String aTraceDef) throws Exception {
		if (aTraceDef == null || aTraceDef.trim().length() == 0) {
			return null;
		}
		Element wTrace = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aTraceDef))).getDocumentElement();
		CTraceCli wTraceCli = new CTraceCli(wTrace.getAttribute("name"), isOn(wTrace), getAttr(wTrace, "host", CTraceCli.DEFAULT_HOST),
				Integer.parseInt(getAttr(wTrace, "port", String.valueOf(CTraceCli.DEFAULT_PORT))), Integer.parseInt(getAttr(wTrace, "level", "9")));
		NodeList wChanels = wTrace.getElementsByTagName("chanel");
		// A repeated channel name returns the channel already made, so later definitions of that
		// name are ignored.
		for (int wI = 0; wI < wChanels.getLength(); wI++) {
			Element wChanel = (Element) wChanels.item(wI);
			wTraceCli.newChanel(isOn(wChanel), wChanel.getAttribute("name"), Integer.parseInt(getAttr(wChanel, "level", "9")));
		}
		return wTraceCli;
	}
}
