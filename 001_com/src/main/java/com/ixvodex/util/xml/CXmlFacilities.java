/*
 * Builds small XML texts by joining strings and reads element values back by plain text search,
 * without a parser. genXmlOneTagFlow escapes its value with stringToXmlValue, genXmlOneTag inserts
 * it raw, and the document methods put an XML declaration before them. Every extract method goes
 * through extractXmlTagData, which finds the first exact start tag; xmlValueToString then undoes
 * the escaping, and the typed readers parse that text. genXmlExceptionFlow and
 * xmlExceptionFlowToString work on the same child tag names.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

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

	/**
	 * @return e.g. "&lt;STAMP&gt;12&lt;/STAMP&gt;": aValue put as it is (text or XML already built)
	 */
	public static String genXmlOneTag(String aTag, String aValue) {
		return '<' + aTag + '>' + aValue + "</" + aTag + '>';
	}

	/**
	 * Reverses stringToXmlValue: the five XML entities and the character references ("&amp;#233;",
	 * "&amp;#xE9;") give their characters.
	 */
	public static String xmlValueToString(String aValue) {
		// With no '&' there is nothing to decode, so the same string, or null, is given back.
		if (aValue == null || aValue.indexOf('&') < 0)
			return aValue;
		StringBuilder wSB = new StringBuilder(aValue.length());
		int wI = 0;
		while (wI < aValue.length()) {
			char wChar = aValue.charAt(wI);
			// An '&' with no later ';' has no entity to read and is copied as a plain character.
			int wEnd = wChar == '&' ? aValue.indexOf(';', wI) : -1;
			if (wEnd < 0) {
				wSB.append(wChar);
				wI++;
				continue;
			}
			// The name runs to the first ';' after the '&', which may be far away: in "a & b; c"
			// it is " b", which is not known, so "& b;" is put back unchanged.
			String wEntity = aValue.substring(wI + 1, wEnd);
			switch (wEntity) {
			case "amp": wSB.append('&'); break;
			case "lt": wSB.append('<'); break;
			case "gt": wSB.append('>'); break;
			case "quot": wSB.append('"'); break;
			case "apos": wSB.append('\''); break;
			default:
				// Numeric references go through Integer.parseInt, so one with bad digits throws
				// NumberFormatException; a code above 0xFFFF gives a surrogate pair through
				// appendCodePoint.
				if (wEntity.startsWith("#x") || wEntity.startsWith("#X"))
					wSB.appendCodePoint(Integer.parseInt(wEntity.substring(2), 16));
				else if (wEntity.startsWith("#"))
					wSB.appendCodePoint(Integer.parseInt(wEntity.substring(1)));
				else
					wSB.append('&').append(wEntity).append(';');
			}
			wI = wEnd + 1;
		}
		return wSB.toString();
	}

	/**
	 * @return the value of the first element aTag of aXml as it is (XML included), null if none
	 */
	public static String extractXmlTagData(String aXml, String aTag) {
		if (aXml == null)
			return null;
		// Only the exact start tag counts, so an element written with attributes, such as "<A
		// x="1">", is not found.
		int wStart = aXml.indexOf('<' + aTag + '>');
		if (wStart < 0)
			return null;
		// Skips '<', the tag and '>': for "<A><B>1</B></A>" and B, the start tag is at 3 and the
		// value starts at 6 and ends before "</B>" at 7, giving "1".
		wStart += aTag.length() + 2;
		// The closing tag is searched from the start of the value, so a nested element of the same
		// name ends the value at its own closing tag.
		int wEnd = aXml.indexOf("</" + aTag + '>', wStart);
		return wEnd < 0 ? null : aXml.substring(wStart, wEnd);
	}

	/**
	 * @return the first character of the value of aTag, '?' if none
	 */
	public static char extractXmlTagCharValue(String aXml, String aTag) {
		String wValue = extractXmlTagValue(aXml, aTag);
		return wValue != null && wValue.length() > 0 ? wValue.charAt(0) : '?';
	}

	/**
	 * @return the value of aTag as an int, 0 if none or not a number
	 */
	public static int extractXmlTagIntValue(String aXml, String aTag) {
		// The long is narrowed to int, so a value outside the int range keeps only its low 32
		// bits.
		return (int) extractXmlTagLongValue(aXml, aTag);
	}

	/**
	 * @return the value of aTag as a long, 0 if none or not a number
	 */
	public static long extractXmlTagLongValue(String aXml, String aTag) {
		try {
			// A missing element makes trim throw NullPointerException, and text that is not a
			// number throws NumberFormatException; both give 0. Blanks around the number, as in "
			// 12 ", are allowed.
			return Long.parseLong(extractXmlTagValue(aXml, aTag).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @return the text of the first element aTag of aXml, unescaped; null if none
	 */
	public static String extractXmlTagValue(String aXml, String aTag) {
		return xmlValueToString(extractXmlTagData(aXml, aTag));
	}

	/**
	 * @return the XML declaration then aContent in the element aTag
	 */
	public static String genXmlDocument(String aTag, String aContent) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + genXmlOneTag(aTag, aContent);
	}

	/**
	 * @return the flow of an exception: "&lt;exc:exception&gt;" with its class, why (a CException's,
	 *         else -1), message and stack; read back by xmlExceptionFlowToString
	 */
	public static String genXmlExceptionFlow(Exception e) {
		StringBuilder wSB = new StringBuilder(512);
		wSB.append(genXmlOneTagFlow("exc:class", e.getClass().getName()));
		wSB.append(genXmlOneTagFlow("exc:why", String.valueOf(e instanceof CException ? ((CException) e).getWhy() : CException.WHY_NONE)));
		wSB.append(genXmlOneTagFlow("exc:message", e.getMessage()));
		wSB.append(genXmlOneTagFlow("exc:stack", CException.eStackInString(e)));
		// The root carries the exc namespace declaration as an attribute, so extractXmlTagData
		// can't find "<exc:exception>" itself, while its four children, which have no attributes,
		// are found.
		return genXmlOneTag("exc:exception", "xmlns:exc=\"http://com.ixvodex.util.CException\"", wSB.toString());
	}

	/**
	 * @return ' aName="aValue"' (the value escaped), to put in a start tag
	 */
	public static String genXmlOneAttrib(String aName, String aValue) {
		return ' ' + aName + "=\"" + stringToXmlValue(aValue) + '"';
	}

	/**
	 * @return "&lt;tag attributes&gt;content&lt;/tag&gt;", "&lt;tag attributes/&gt;" for a null
	 *         content; the attributes (null for none) start with a space or are given one
	 */
	public static String genXmlOneTag(String aTag, String aAttributes, String aContent) {
		StringBuilder wSB = new StringBuilder(64).append('<').append(aTag);
		if (aAttributes != null && aAttributes.length() > 0) {
			// Attributes built by genXmlOneAttrib already start with a space; other attributes get
			// one, so the tag name and the first attribute stay apart.
			if (aAttributes.charAt(0) != ' ')
				wSB.append(' ');
			wSB.append(aAttributes);
		}
		if (aContent == null)
			return wSB.append("/>").toString();
		return wSB.append('>').append(aContent).append("</").append(aTag).append('>').toString();
	}

	/**
	 * @return the XML declaration then aContent in the element aTag with its attributes
	 */
	public static String genXmlStandAloneDocument(String aTag, String aAttributes, String aContent) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + genXmlOneTag(aTag, aAttributes, aContent);
	}

	/**
	 * @return "ClassName : message" of the exception flow aXml (see genXmlExceptionFlow)
	 */
	public static String xmlExceptionFlowToString(String aXml) {
		// A missing child gives the text "null" on its side of the separator, because string
		// concatenation turns null into "null".
		return extractXmlTagValue(aXml, "exc:class") + " : " + extractXmlTagValue(aXml, "exc:message");
	}
}
