/*
 * Wraps one DOM builder factory per instance, configured once so parsing does not load external
 * entities or external DTDs, and offers empty documents, parsing of strings into documents with
 * the parse time recorded, and serialising through CDomFacilities.toXmlSecure. The static
 * getEmptyDocument uses an unconfigured default factory and on failure logs the error and returns
 * null instead of throwing.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.xml.CDomFacilities;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CXmlTools {
	static final String EMPTY = "";

	static Document getEmptyDocument() {
		try {
			final DocumentBuilderFactory wFactory = DocumentBuilderFactory
					.newInstance();
			return wFactory.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			final StringBuilder wSB = new StringBuilder(512);
			wSB.append(CXmlTools.class.getName()).append('\n');
			wSB.append("getEmptyDocument(): can't build new emty document.")
					.append('\n');
			wSB.append(CException.eInString(e));

			CX3WebLogSvc.getFormatedLog().logErr(
					DocumentBuilderFactory.class, "ERROR getEmptyDocument",
					wSB.toString());
			return null;
		}
	}

	private DocumentBuilderFactory pBuilderFactory;
	private CTraceTimer pTimerDom;
	/**
	 * Duration of the most recent getTextAsTree call as measured by pTimerDom; a failed parse
	 * leaves the previous value in place.
	 */
	private double pDurationDom;

	CXmlTools(ITracer aTracer) {
		pBuilderFactory = DocumentBuilderFactory.newInstance();
		pTimerDom = new CTraceTimer();
		// parsed content comes from clients: never resolve external entities
		try {
			// If one setFeature call throws, the calls after it in this block are not made.
			pBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			pBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			pBuilderFactory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		pBuilderFactory.setXIncludeAware(false);
	}

	double getDurationDom() {
		return pDurationDom;
	}

	Document getNewDocument() throws Exception {
		return pBuilderFactory.newDocumentBuilder().newDocument();
	}

	Document getTextAsTree(String aContent) throws Exception {
		pTimerDom.reset();
		pTimerDom.start();
		// A new DocumentBuilder per call, because JAXP does not require a DocumentBuilder to be
		// usable from several threads at once, while the configured factory is reused.
		final DocumentBuilder wDocBuilder = pBuilderFactory.newDocumentBuilder();
		wDocBuilder.setEntityResolver(null);
		final InputSource wSource = new InputSource(
				new StringReader(aContent));
		final Document wDocument = wDocBuilder.parse(wSource);
		pTimerDom.stop();
		pDurationDom = pTimerDom.getDuration();
		return wDocument;
	}

	String getTreeAsText(Document aDomTree) throws Exception {
		return CDomFacilities.toXmlSecure(aDomTree);
	}
}
