/*
 * Parses XML with a namespace-aware JAXP builder, strips layout-only blank texts, then copies the
 * root into a new CLDomDocument so its elements are CLDomElement. Any failure becomes a
 * CDomException with CANT_PARSE_XML.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML text into a light DOM document.
 */
public class CLDomParser {

	private final ITracer pTracer;

	public CLDomParser() {
		this(null);
	}

	public CLDomParser(ITracer aTracer) {
		pTracer = aTracer;
	}

	/**
	 * The texts made only of blanks, that lay the text out, are not kept.
	 * 
	 * @throws CDomException CANT_PARSE_XML if the text isn't well formed XML.
	 */
	public CLDomDocument parse(ITracer aTracer, Reader aReader) throws CDomException {
		try {
			DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
			wFactory.setNamespaceAware(true);
			DocumentBuilder wBuilder = wFactory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
			// malformed text ends in the catch.
			wBuilder.setErrorHandler(new DefaultHandler());
			Document wParsed = wBuilder.parse(new InputSource(aReader));
			CXmlFormater.removeBlankTexts(wParsed);
			CLDomDocument wDocument = new CLDomDocument(aTracer);
			// Importing rather than appending the parsed root is needed, since a node can't move
			// between documents; only the root element is copied, so anything outside it, such as
			// a comment before it, is dropped.
			wDocument.appendChild(wDocument.importNode(wParsed.getDocumentElement(), true));
			return wDocument;
		} catch (Exception e) {
			throw new CDomException(CDomException.CANT_PARSE_XML, e);
		}
	}

	public CLDomDocument parse(String aXml) throws CDomException {
		return parse(pTracer, new StringReader(aXml));
	}
}
