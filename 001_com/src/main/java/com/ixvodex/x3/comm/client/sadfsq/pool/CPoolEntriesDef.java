/*
 * Wraps the XML element that defines one group of pool entries. Host, port and number of entries
 * are each read from the text of the first child element with the matching tag. Each is read on
 * first use and then cached. Any failure to find or parse a value is traced and rethrown as a
 * CCommException with code 54.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.util.CCommException;

public class CPoolEntriesDef extends CPoolObjectBase {
	public final static String TAG_HOST = "host";
	public final static String TAG_NBENTRIES = "nbentries";
	public final static String TAG_PORT = "port";
	CLDomElement pElementDef;
	String pHost = null;
	/**
	 * -1 means "not read yet" for both int fields, so a stored value of -1 would be read again on
	 * every call.
	 */
	int pNbEntries = -1;
	int pPort = -1;

	CPoolEntriesDef(CSadfsqPool aPool, String aId, CLDomElement aElementDef) {
		super(aPool, aId);
		pElementDef = aElementDef;
		// TRACE-FIN-CONSTRUCTEUR
		this.traceEndConstructor();
		// FIN-TRACE-FIN-CONSTRUCTEUR
	}

	private String dumpElementDef() {
		if (pElementDef == null)
			return "pElementDef is null";
		// The element is serialized and then pretty-printed with the XML formatter for the
		// description.
		String wStr = pElementDef.serialize();
		CXmlFormater wXmlFormater = new CXmlFormater();
		return wXmlFormater.format(wStr);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		aSB.append('\n').append(this.dumpElementDef());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.append('\n').append(this.dumpElementDef());
		return aTB;
	}

	void dispose() {

	}

	CLDomDocument getDom() {
		CLDomDocument wDom = new CLDomDocument(pTracer);
		// Deep import, so the child tags come along into the new document that is returned.
		wDom.appendChild(wDom.importNode((CLDomNode) pElementDef, true));
		return wDom;
	}

	String getHost() throws CCommException {
		// A null result is not cached and is looked up again on the next call.
		if (pHost == null)
			pHost = this.getStrValue(TAG_HOST);
		return pHost;
	}

	int getNbEntries() throws CCommException {
		if (pNbEntries == -1) {
			pNbEntries = this.getIntValue(TAG_NBENTRIES);
		}
		return pNbEntries;
	}

	private int getIntValue(String aTagName) throws CCommException {
		try {
			// Non-numeric text fails here. A CCommException from getStrValue is also caught,
			// traced again and wrapped a second time.
			return Integer.parseInt(this.getStrValue(aTagName));
		} catch (Exception e) {
			pTracer.trace(this, "getIntValue" + CStringFacilities.toStringDescr("TagName", aTagName), e);
			throw new CCommException(54, e);
		}
	}

	int getPort() throws CCommException {
		if (pPort == -1) {
			pPort = this.getIntValue(TAG_PORT);
		}
		return pPort;
	}

	private String getStrValue(String aTagName) throws CCommException {
		try {
			// Any exception raised while locating the tag or reading its text becomes code 54.
			return pElementDef.getFirstChildElmtByTagName(aTagName).getTextValue();
		} catch (Exception e) {
			pTracer.trace(this, "getStrValue" + CStringFacilities.toStringDescr("TagName", aTagName), e);
			throw new CCommException(54, e);
		}
	}
}
