/*
 * Describes one WebDAV lock session as an id and an owner, and builds its id as an opaque lock
 * token. The value object is stored and looked up by CDavSessions. Its string and trace
 * descriptions both list the same two fields.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

class CDavSession implements IDescriber, ITraceDescriber {
	final static String LIB_ID = "Id";
	final static String LIB_OWNER = "owner";
	final static String OPAQUE_LOCK_TOKEN = "opaquelocktoken:";
	String pId;
	String pOwner;
	ITracer pTracer;

	/**
	 * Joins the parts with dots after the "opaquelocktoken:" prefix and replaces every comma in
	 * the AdxId with an underscore. For example, session "S", connection "2" and AdxId "A,B" give
	 * "opaquelocktoken:S.2.A_B". aAdxId must not be null.
	 */
	static String newSessionId(String aSessionId, String aConnectionNumber,
			String aAdxId) {
		StringBuilder wSB = new StringBuilder(128);

		wSB.append(OPAQUE_LOCK_TOKEN);
		wSB.append(aSessionId);
		wSB.append('.');
		wSB.append(aConnectionNumber);
		wSB.append('.');
		wSB.append(aAdxId.replace(',', '_'));

		return wSB.toString();
	}

	/**
	 * The tracer is stored but not used by any method of this class.
	 */
	CDavSession(ITracer aTracer, String aId, String aOwner) {
		pTracer = aTracer;
		pId = aId;
		pOwner = aOwner;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
		CStringFacilities.addInStringDescr(aSB, LIB_OWNER, pOwner);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_ID, new String[]{pId});
		aTB.appendDescr(LIB_OWNER, new String[]{pOwner});
		return aTB;
	}

	String getId() {
		return pId;
	}

	@Override
	public int getLengthOfDescr() {
		return 128;
	}

	String getOwner() {
		return pOwner;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
