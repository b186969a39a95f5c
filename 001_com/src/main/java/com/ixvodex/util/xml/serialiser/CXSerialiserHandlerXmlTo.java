/*
 * Gives handlers the DOM document of the serialiser that uses them. The serialiser must be set
 * before serialize is called, or getDomBuilder gives null.
 */
package com.ixvodex.util.xml.serialiser;

import org.w3c.dom.Document;

/**
 * Base of the XML handlers: they write in the document of the serialiser they work for.
 * 
 * @param <T> what one read value is given in
 */
public abstract class CXSerialiserHandlerXmlTo<T> implements IXSerialiserHandlerXml<T> {

	private CXSerialiserXmlTo<?> pSerialiser = null;

	/**
	 * @return the document of the serialisation in progress, null without serialiser.
	 */
	protected Document getDomBuilder() {
		return pSerialiser != null ? pSerialiser.getDomBuilder() : null;
	}

	public CXSerialiserXmlTo<?> getSerialiser() {
		return pSerialiser;
	}

	public void setSerialiser(CXSerialiserXmlTo<?> aSerialiser) {
		pSerialiser = aSerialiser;
	}

	/**
	 * Logs under the name of the concrete handler class.
	 */
	protected void trace(String aLine) {
		CXSerialiserXmlTo.trace(getClass(), aLine);
	}
}
