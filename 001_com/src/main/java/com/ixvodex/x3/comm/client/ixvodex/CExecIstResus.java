/*
 * Holds the result structures of one parameter definition and traces each single-element add
 * before storing it. Its string and trace descriptions give only the current number of results.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.ArrayList;

class CExecIstResus extends ArrayList<CStructResu> implements IDescriber, ITraceDescriber {

	static final String LIB_METHOD_ADD = "add";

	static final String LIB_NB_RESU = "nbResus";

	private static final long serialVersionUID = 7208653389763138689L;

	private final ITracer pTracer;

	CExecIstResus(final ITracer aTracer) {
		pTracer = aTracer;
	}

	@Override
	public boolean add(final CStructResu aResu) {
		// Tracing first means the logged nbResus is the size before insertion. For example, the
		// first result logs nbResus 0.
		traceAddResu(aResu);
		return super.add(aResu);
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_NB_RESU, size());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LIB_NB_RESU, size());
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		return 512;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Writes the method name, this list's count and the result's own description into a buffer
	 * taken from the tracer, then returns the buffer.
	 */
	private void traceAddResu(final CStructResu aResu) {
		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_ADD);
		wTB.appendDescr(this);
		wTB.appendDescr(aResu);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
