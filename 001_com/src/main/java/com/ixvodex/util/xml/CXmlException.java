/*
 * Wraps a SAXParseException met by CXmlParser as a CException and reads its column, line and
 * system id back from that cause. The getters cast getCause(), so the cause must stay the one
 * given to the constructor.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

import org.xml.sax.SAXParseException;

/**
 * A warning or an error that CXmlParser met in the XML text.
 */
public class CXmlException extends CException {

	private static final long serialVersionUID = 1L;

	public CXmlException(SAXParseException e) {
		super(-1, e);
	}

	public int getColumnNumber() {
		return ((SAXParseException) getCause()).getColumnNumber();
	}

	public int getLineNumber() {
		return ((SAXParseException) getCause()).getLineNumber();
	}

	/**
	 * @return the id of the XML text that has the error, null if it has none
	 */
	public String getSystemId() {
		return ((SAXParseException) getCause()).getSystemId();
	}
}
