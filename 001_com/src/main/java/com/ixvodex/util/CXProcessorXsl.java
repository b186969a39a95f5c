/*
 * Applies one XSL stylesheet to XML files with the JAXP TransformerFactory and collects the
 * transformer's diagnostics. The same instance listens to both the factory and the transformer.
 * Messages from compiling the stylesheet and from running it therefore go to one log, which grows
 * across calls.
 */
package com.ixvodex.util;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs an XSL stylesheet on XML files; the messages of the transformer (warnings, errors) are
 * kept in its log.
 */
public class CXProcessorXsl implements ErrorListener {

	/**
	 * Never cleared; each transformToStr adds to it.
	 */
	private final StringBuilder pLog = new StringBuilder();
	private final CXFileText pXslFile;

	public CXProcessorXsl(CXFileText aXslFile) {
		pXslFile = aXslFile;
	}

	private void addInLog(String aLevel, TransformerException e) {
		pLog.append(aLevel).append(": ").append(e.getMessageAndLocation()).append('\n');
	}

	@Override
	public void error(TransformerException e) throws TransformerException {
		// Recoverable errors are only logged, so the transformation goes on.
		addInLog("ERROR", e);
	}

	@Override
	public void fatalError(TransformerException e) throws TransformerException {
		addInLog("FATAL", e);
		// Rethrowing stops the transformation; after being logged, the exception reaches the
		// caller of transformToStr.
		throw e;
	}

	/** @return the messages of the transformer */
	public String getLog() {
		return pLog.toString();
	}

	public boolean hasLog() {
		return pLog.length() > 0;
	}

	/** ----
	 * @return the text made by the stylesheet from the XML file aXmlFile, with the stylesheet
	 *         parameters aParams
	 */
	public String transformToStr(CXFileText aXmlFile, Properties aParams) throws TransformerException {
		TransformerFactory wFactory = TransformerFactory.newInstance();
		wFactory.setErrorListener(this);
		Transformer wTransformer = wFactory.newTransformer(new StreamSource(pXslFile));
		wTransformer.setErrorListener(this);
		for (Map.Entry<Object, Object> wParam : aParams.entrySet()) {
			// Keys must be Strings, and a non-String key throws ClassCastException; values are
			// passed as objects.
			wTransformer.setParameter((String) wParam.getKey(), wParam.getValue());
		}
		StringWriter wWriter = new StringWriter();
		wTransformer.transform(new StreamSource(aXmlFile), new StreamResult(wWriter));
		return wWriter.toString();
	}

	@Override
	public void warning(TransformerException e) throws TransformerException {
		addInLog("WARNING", e);
	}
}
