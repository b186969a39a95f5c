package com.ixvodex.util.xml;

/**
 * Builds XML text.
 */
public class CXmlFacilities {

	/**
	 * @return e.g. "&lt;DATA&gt;a &amp;amp; b&lt;/DATA&gt;" for DATA and "a &amp; b"; a null value
	 *         gives an empty element.
	 */
	public static String genXmlOneTagFlow(String aTag, String aValue) {
		return '<' + aTag + '>' + stringToXmlValue(aValue) + "</" + aTag + '>';
	}

	/**
	 * @return the XML declaration then aContent in the element aTag
	 */
	public static String genXmlStandAloneDocument(String aTag, String aContent) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<" + aTag + '>' + aContent + "</" + aTag + '>';
	}

	/**
	 * Escapes the five XML special characters; null gives "".
	 */
	public static String stringToXmlValue(String aValue) {
		if (aValue == null)
			return "";
		StringBuilder wSB = new StringBuilder(aValue.length() + 16);
		for (int wI = 0; wI < aValue.length(); wI++) {
			char wChar = aValue.charAt(wI);
			switch (wChar) {
			case '&': wSB.append("&amp;"); break;
			case '<': wSB.append("&lt;"); break;
			case '>': wSB.append("&gt;"); break;
			case '"': wSB.append("&quot;"); break;
			case '\'': wSB.append("&apos;"); break;
			default: wSB.append(wChar);
			}
		}
		return wSB.toString();
	}
}
