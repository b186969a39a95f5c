/*
 * Callbacks of CXmlParser in document order: startDocument, then startElement with its leading
 * text, comments and CDATA contents, then endElement. An exception thrown by one of them stops the
 * parse.
 */
package com.ixvodex.util.xml;

/**
 * What CXmlParser calls while it reads an XML text.
 */
public interface CXmlSaxHandler {

	void elementComment(String aContent) throws Exception;

	/**
	 * The content of a CDATA section.
	 */
	void elementData(String aContent) throws Exception;

	void endElement(String aName) throws Exception;

	void error(CXmlException ex);

	/**
	 * Called before the parse stops; throwing a CXmlException replaces the reported one.
	 */
	void fatalError(CXmlException ex) throws CXmlException;

	/**
	 * A trace line of the parser.
	 */
	void localAddLineObj(Object aObject, int aLevel, String aLine);

	void startDocument() throws Exception;

	/**
	 * @param aContent the text between the start tag and the next tag, comment or CDATA section.
	 */
	void startElement(String aName, CXmlAttributs attrs, String aContent) throws Exception;

	void warning(CXmlException ex);
}
