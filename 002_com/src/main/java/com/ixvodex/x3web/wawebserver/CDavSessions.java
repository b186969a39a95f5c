/*
 * Keeps the WebDAV lock sessions in a Hashtable keyed by lock id, so each single get, put or
 * remove is synchronized by the table. Callers register a lock with putDavSession, read its owner
 * with getDavSessionOwner and drop it with removeDavSession. Each of these three writes a level 9
 * trace entry, and the descriptions report only the table size.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.Hashtable;

class CDavSessions extends Hashtable<String, CDavSession> implements
		IDescriber, ITraceDescriber {

	static final String LABEL_SIZE = "Size";
	static final String LIB_ALREADYEXISTS = "alreadyExists";
	static final String LIB_EXISTS = "exists";
	static final String LIB_ID = "Id";
	static final String LIB_METHOD_PUT = "putDavSession";
	private static final long serialVersionUID = -1295020659434256715L;

	ITracer pTracer;

	CDavSessions(ITracer aTracer) {
		pTracer = aTracer;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_SIZE, size());

		return aTB;
	}

	/**
	 * aId must be present in the table: for an unknown id get returns null and the call to
	 * getOwner throws a NullPointerException.
	 */
	String getDavSessionOwner(String aId) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getDavSessionOwner");
			wTB.appendDescr("DavSessionId", new String[]{aId});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return super.get(aId).getOwner();
	}

	@Override
	public int getLengthOfDescr() {
		return 16;
	}

	/**
	 * A new entry replaces any earlier session with the same id; the trace records whether one was
	 * replaced.
	 */
	void putDavSession(String aId, String aOwner) {
		CDavSession wDavSession = new CDavSession(pTracer, aId, aOwner);

		boolean wAlreadyExists = super.put(aId, wDavSession) != null;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_PUT);

			wTB.appendDescr(LABEL_SIZE, size());
			wTB.appendDescr(LIB_ALREADYEXISTS, wAlreadyExists);
			wTB.appendDescr(wDavSession);

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Removing an id that is absent changes nothing; the trace then records false.
	 */
	void removeDavSession(String aId) {
		boolean wExists = super.remove(aId) != null;

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_PUT);

			wTB.appendDescr(LABEL_SIZE, size());
			wTB.appendDescr(LIB_ALREADYEXISTS, wExists);
			wTB.appendDescr(LIB_ID, new String[]{aId});

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
