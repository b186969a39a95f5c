/*
 * Connection context for the entries of one pool, built from an XML description and tagged with an
 * identifier and the session weight taken from the pool entries configuration. It can hand out
 * copies whose connection fields match this one.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;

class CPoolEntriesContext extends CIxvodexContext {

	static final String LABEL_ID = "Id";
	String pId;
	CPoolEntries pPoolEntries;
	ITracer pTracer;

	/**
	 * Used only by clone, to create an empty context that is then filled.
	 */
	private CPoolEntriesContext() {
		super();
	}

	CPoolEntriesContext(CPoolEntries aPoolEntries, String aId, String aXmlFlux, CPoolEntriesConfig aEntriesConfig) throws CException {
		super(aXmlFlux);
		pPoolEntries = aPoolEntries;
		pTracer = pPoolEntries.getTracer();
		pId = aId;
		// Taken from the entries configuration after the base constructor has read the XML.
		setX3SessionWeight(aEntriesConfig.getSessionWeight());
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pId });
		super.addDescrInTB(aTB);
		return aTB;
	}

	@Override
	public Object clone() {
		// The copy receives only the connection fields listed below. pId, pPoolEntries and pTracer
		// stay null in it, so hasPoolEntries returns false on a copy.
		CPoolEntriesContext wContext = new CPoolEntriesContext();

		wContext.setOSPassword(getOSPassword());
		wContext.setOSUserId(getOSUserId());
		wContext.setPassword(getPassword());
		wContext.setUserId(getUserId());
		wContext.setLanguage(getLanguage());
		wContext.setServerHostname(getServerHostname());
		wContext.setServerPort(getServerPort());
		wContext.setX3Date(getX3Date());
		wContext.setX3Folder(getX3Folder());
		wContext.setX3Profil(getX3Profil());
		wContext.setX3RuntimeTraceOptions(getX3RuntimeTraceOptions());
		wContext.setX3SessionWeight(getX3SessionWeight());

		return wContext;
	}

	CPoolEntriesContext getOneCopy() {
		return (CPoolEntriesContext) clone();
	}

	CPoolEntries getPoolEntries() {

		return pPoolEntries;
	}

	boolean hasPoolEntries() {
		return pPoolEntries != null;
	}
}
