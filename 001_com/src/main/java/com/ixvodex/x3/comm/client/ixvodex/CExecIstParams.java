/*
 * Holds a list of parameter definitions that traces every single-element add before storing it.
 * Its text and trace descriptions report only how many definitions it holds, never their contents.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

class CExecIstParams extends ArrayList<CExecIstParamDef> implements IDescriber, ITraceDescriber {

	static final String LIB_METHOD_ADD = "add";

	static final String LIB_NB_PARAMS = "nbParams";

	private static final long serialVersionUID = -3142928078697623444L;

	private final ITracer pTracer;

	CExecIstParams(final ITracer aTracer) {
		pTracer = aTracer;
	}

	@Override
	public boolean add(final CExecIstParamDef aExecIstParamDef) {
		traceAddParam(aExecIstParamDef);
		return super.add(aExecIstParamDef);
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_NB_PARAMS, size());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr(LIB_NB_PARAMS, size());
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
	 * Both this list and the new definition describe themselves into the buffer, which is borrowed
	 * from the tracer and returned after tracing at level 9.
	 */
	private void traceAddParam(final CExecIstParamDef aExecIstParamDef) {
		final CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_ADD);
		wTB.appendDescr(this);
		wTB.appendDescr(aExecIstParamDef);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
