/*
 * Attribute values by name, held as Properties, with int readers that fall back instead of
 * throwing and a boolean reader.
 */
package com.ixvodex.util.xml;

import java.util.Properties;

/**
 * The attributes of an element given to a CXmlSaxHandler: name to value.
 */
public class CXmlAttributs extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the attribute as an int, or 0 if it is missing or not a number.
	 */
	public int getIntPropertySecure(String aName) {
		try {
			// getProperty gives null for a missing name and parseInt(null) throws
			// NumberFormatException, so missing and malformed values both give 0.
			return Integer.parseInt(getProperty(aName));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return true if the attribute is "true", "on", "yes" or "1" (any case)
	 */
	public boolean getBooleanProperty(String aName) {
		return com.ixvodex.util.CConfigBase.isTrueValue(getProperty(aName));
	}

	/**
	 * @return the attribute as an int, or aDefault if it is missing or not a number.
	 */
	public int getIntProperty(String aName, int aDefault) {
		try {
			// Same fallback path: "7" gives 7, while "" or a missing name gives aDefault.
			return Integer.parseInt(getProperty(aName));
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}
}
