/*
 * Loads report parameters from an XML PARAMS document, given as text or as a DOM. It keeps them in
 * two views: the inherited list keeps their order, and a Hashtable looks them up by id. The text
 * form is parsed to a DOM, then each PARAM element goes through loadOneParamNode to setParam.
 * setParam changes an existing entry in place, so both views hold the same object and a parameter
 * keeps the position where it first appeared. Loading is traced at level 9 through the tracer
 * given to the constructor.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomException;
import com.ixvodex.util.xml.CDomFacilities;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CReportParams extends java.util.ArrayList<CReportParam> {

	private static final long serialVersionUID = 7679521503337341217L;

	/**
	 * Id of the parameter that getParamExportFormat reads.
	 */
	public static final String PE_FORMATEXPORT = "_FormatExport";

	// //
	// private instance vars
	// //

	private Hashtable<String, CReportParam> pParams = new Hashtable<String, CReportParam>();
	/**
	 * Must be non-null before load runs, because both trace helpers call it.
	 */
	private ITracer pTracer;

	// //
	// private static met
	// //

	private static String getAlwaysCDataValue(Node aNode) throws CDomException {
		if (aNode == null) {
			CDomFacilities.getAlwaysTextValue(aNode);
		}
		// Only the first CDATA child counts and plain text children are ignored, so
		// <VALUE>abc</VALUE> yields "". No CDATA at all also gives "".
		String wText = null;
		NodeList wNodeList = aNode.getChildNodes();
		int wMax = wNodeList.getLength();
		for (int wI = 0; wI < wMax; wI++) {
			Node wNode = wNodeList.item(wI);
			if (wNode.getNodeType() == Node.CDATA_SECTION_NODE) {
				wText = wNode.getNodeValue();
				break;
			}
		}
		return wText != null ? wText : "";
	}

	// //
	// constructors
	// //

	public CReportParams(ITracer aTracer) {
		this.pTracer = aTracer;
	}

	public CReportParams(ITracer aTracer, Document aDomReportParams) throws Exception {
		this(aTracer);
		this.load(aDomReportParams);
	}

	public CReportParams(ITracer aTracer, String aXmlReportParams) throws Exception {
		this(aTracer);
		this.load(aXmlReportParams);
	}

	// //
	// public met
	// //

	public String dump() {
		// The capacity guesses about 32 characters per parameter; the buffer grows if it needs
		// more.
		StringBuffer wSB = new StringBuffer(this.size() * 32);
		int wMax = this.size();
		for (int wI = 0; wI < wMax; wI++) {
			CReportParam wReportParam = this.get(wI);
			wSB.append(wReportParam.dump());
		}
		return wSB.toString();
	}

	/**
	 * A missing id gives false, the same as a value other than "on".
	 */
	boolean getParamBooleanValue(String aId) {
		CReportParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			return wJobParam.getBooleanValue();
		}
		return false;
	}

	String getParamExportFormat() {
		return this.getParamValue(PE_FORMATEXPORT);
	}

	/**
	 * Both a missing id and a non-numeric value give -1.
	 */
	int getParamIntValue(String aId) {
		CReportParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			return wJobParam.getIntValue();
		}
		return -1;
	}

	/**
	 * An absent id gives null, while a present parameter with an empty CDATA gives "".
	 */
	String getParamValue(String aId) {
		CReportParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			return wJobParam.getValue();
		}
		return null;
	}

	void load(Document aDomReportParams) throws Exception {
		// //
		// inject XML reports params in ReportParams
		// if input aDomReportParams like :
		// <?xml version="1.0" encoding="UTF-8"?>
		// <PARAMS>
		// <PARAM><ID>Class</ID><VALUE><![CDATA[10]]></VALUE></PARAM>
		// <PARAM><ID>Max</ID><VALUE><![CDATA[15]]></VALUE></PARAM>
		// <PARAM><ID>MaxPages</ID><VALUE><![CDATA[10]]></VALUE></PARAM>
		// <PARAM><ID>Nb</ID><VALUE><![CDATA[1]]></VALUE></PARAM>
		// <PARAM><ID>Printer</ID><VALUE><![CDATA[]]></VALUE></PARAM>
		// <PARAM><ID>Title</ID><VALUE><![CDATA[]]></VALUE></PARAM>
		// </PARAMS>
		// //
		Element wElemParams = aDomReportParams.getDocumentElement();
		// getElementsByTagName finds PARAM elements at any depth under the root, in document
		// order.
		NodeList wParamsNodes = wElemParams.getElementsByTagName("PARAM");
		int wMax = wParamsNodes.getLength();
		this.traceLoad(wMax);
		for (int wI = 0; wI < wMax; wI++) {
			Node wParamsNode = wParamsNodes.item(wI);
			this.loadOneParamNode(wParamsNode);
		}
	}

	void load(String aXmlReportParams) throws Exception {
		DocumentBuilderFactory wBuilderFactory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved while parsing the params
		wBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		wBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		wBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		wBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder wDocBuilder = wBuilderFactory.newDocumentBuilder();
		// The string is turned into UTF-8 bytes, which matches the encoding declared in the sample
		// prolog above.
		this.load(wDocBuilder.parse(new ByteArrayInputStream(aXmlReportParams.getBytes("UTF-8"))));
	}

	private void loadOneParamNode(Node aParamsNode) throws Exception {

		// ID is read as plain text, but VALUE is read only from its CDATA section.
		Node wIdNode = CDomFacilities.getFirstChildElmtByTag(aParamsNode, "ID");
		Node wValueNode = CDomFacilities.getFirstChildElmtByTag(aParamsNode, "VALUE");
		String wId = CDomFacilities.getTextValue(wIdNode);
		String wValue = getAlwaysCDataValue(wValueNode);

		this.traceLoadOneParamNode(wId, wValue);

		// Going through setParam means a repeated ID overwrites the earlier value but keeps the
		// first position.
		this.setParam(wId, wValue);
	}

	private void putParam(String aId, String aValue) {
		// putParam is reached only when the id is absent, so the list never holds two entries with
		// the same id.
		CReportParam wJobParam = new CReportParam(aId, aValue);
		this.pParams.put(aId, wJobParam);
		this.add(wJobParam); // Store reference to be able to keep parameter order !!!
	}

	/**
	 * Example: setParam("Max","15") then setParam("Max","20") leaves one entry with value "20", in
	 * its original position.
	 */
	public void setParam(String aId, String aValue) {
		CReportParam wJobParam = this.pParams.get(aId);
		if (wJobParam != null) {
			wJobParam.setValue(aValue);
		} else {
			this.putParam(aId, aValue);
		}
	}

	public void setParams(Hashtable<String, CReportParam> aParams) {
		for (Enumeration<String> wKeys = aParams.keys(); wKeys.hasMoreElements();) {
			String wKey = wKeys.nextElement();
			this.pParams.put(wKey, aParams.get(wKey));
		}
	}

	/**
	 * The strings follow list order, e.g. ["Class=10","Max=15"] for the sample in load.
	 */
	public ArrayList<String> toStringedList() {
		int wMax = this.size();
		ArrayList<String> wStrings = new ArrayList<String>(wMax);
		for (int wI = 0; wI < wMax; wI++) {
			CReportParam wParam = this.get(wI);
			wStrings.add(wParam.toStringedElement());
		}
		return wStrings;
	}

	// //
	// private trace met
	// //

	private void traceLoad(int aNbParam) {
		// The buffer is built only when level 9 is enabled. It is borrowed with popTraceBuffer and
		// handed back with pushTraceBuffer after the trace.
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("load");
			wTB.appendDescr("NbParam", aNbParam);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceLoadOneParamNode(String aId, String aValue) {
		if (this.pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("loadOneParamNode");
			wTB.appendDescr(aId, new String[] { aValue });
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

}
