/*
 * Wraps the technical-infos stub that comes back with a pool call and renders its timings,
 * execution flags and header flags as text, either into a StringBuilder or into a trace buffer.
 * Every getter reads through to the wrapped object and returns a fixed fallback when that object
 * is null: -1 for durations and counters, false for flags, an empty string for texts and 0 for
 * sizes. The StringBuilder form writes three groups in a fixed order and puts the separator
 * between fields and between groups. The trace-buffer form writes a shorter subset of the same
 * fields.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxTechnicalInfos;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;

/**
 * Class to print AdxTechnicalInfos
 * 
 */
class CTsvcTechnicalInfos extends CTsvcObject {

	// Label for technical infos
	private static final String LIB_CHANGE_LANG = "switchLang";
	/**
	 * Each label is the key written next to its value, in both the StringBuilder and the
	 * trace-buffer output.
	 */
	private static final String LIB_CHANGE_USER = "switchUser";
	private static final String LIB_DISTRIB_DURATION = "poolDistribDuration";
	private static final String LIB_ENTRYIDX = "poolEntryIdx";
	private static final String LIB_EXEC_DURATION = "poolExecDuration";
	private static final String LIB_FLUSHADX = "flushAdx";
	private static final String LIB_HASPROCESSREPORT = "hasProcessReport";
	private static final String LIB_HASTRACEREQUEST = "hasTraceRequest";
	private static final String LIB_LOADWEBS_DURATION = "loadWebsDuration";
	private static final String LIB_RELOADWEBS = "reloadWebs";
	private static final String LIB_RESUMIT = "resumitAfterDBOpen";
	private static final String LIB_REQUEST_DURATION = "poolRequestDuration";
	private static final String LIB_ROWDISTRIB = "rowInDistribStack";
	private static final String LIB_SERVER_DURATION = "serverDuration";
	/**
	 * Unlike the other constants, this one is not a display key: newTechnicalInfos stores it as
	 * the trace request text itself.
	 */
	private static final String LIB_TRACE_TESTER = "Tsvc trace";
	private static final String LIB_WAIT_DURATION = "poolWaitDuration";
	private static final String LIB_NBCYCLE = "nbDistribCycle";
	private static final String LIB_BUSY = "busy";

	/**
	 * May be null, and every getter below checks for that before dereferencing, so a wrapper with
	 * no stub still prints its fallback values.
	 */
	CAdxTechnicalInfos pAdxTechnicalInfos;

	// New technical infos carrying the tester trace request
	static CAdxTechnicalInfos newTechnicalInfos() {
		CAdxTechnicalInfos wAdxTechnicalInfos = new CAdxTechnicalInfos();
		// The size is set from the same string, which is 10 characters for "Tsvc trace".
		// hasTraceRequest tests this stored size rather than the text, so a wrapper of this object
		// reports true.
		wAdxTechnicalInfos.setTraceRequest(LIB_TRACE_TESTER);
		wAdxTechnicalInfos.setTraceRequestSize(LIB_TRACE_TESTER.length());
		return wAdxTechnicalInfos;
	}

	// Constructor
	CTsvcTechnicalInfos(CTsvcContext aCtx, CAdxTechnicalInfos aAdxTechnicalInfos) {

		super(aCtx, true);
		pAdxTechnicalInfos = aAdxTechnicalInfos;
	}

	// Format in a Stringbuilder
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Delegates to the two-argument form with an empty string as the separator.
		return addDescrInSB(aSB, "");
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {

		// The order is fixed: durations, then execution flags, then header flags. Separators go
		// between fields and between groups, and never after the last field.
		addDurationsInSB(aSB, aSep);
		addSeparatorInSB(aSB, aSep);
		addExecsInSB(aSB, aSep);
		addSeparatorInSB(aSB, aSep);
		addHeaderInSB(aSB, aSep);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Writes only the six durations, the two switch flags, the entry index and the
		// distribution-stack row. flushAdx, reloadWebs, resumitAfterDBOpen, the cycle count, busy
		// and the two header flags appear only in the StringBuilder form.
		aTB.appendDescr(LIB_SERVER_DURATION, new String[] { formatDuration(getServerDuration()) });
		aTB.appendDescr(LIB_LOADWEBS_DURATION, new String[] { formatDuration(getLoadWebsDuration()) });
		aTB.appendDescr(LIB_DISTRIB_DURATION, new String[] { formatDuration(getPoolDistribDuration()) });
		aTB.appendDescr(LIB_WAIT_DURATION, new String[] { formatDuration(getPoolWaitDuration()) });
		aTB.appendDescr(LIB_EXEC_DURATION, new String[] { formatDuration(getPoolExecDuration()) });
		aTB.appendDescr(LIB_REQUEST_DURATION, new String[] { formatDuration(getPoolRequestDuration()) });

		aTB.appendDescr(LIB_CHANGE_USER, isChangeUserId());
		aTB.appendDescr(LIB_CHANGE_LANG, isChangeLanguage());

		aTB.appendDescr(LIB_ENTRYIDX, getPoolEntryIdx());
		aTB.appendDescr(LIB_ROWDISTRIB, getRowInDistribStack());
		return aTB;
	}

	/**
	 * Every duration passes through formatDuration. With no stub, each field is still written,
	 * holding the formatted -1.
	 */
	public StringBuilder addDurationsInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_SERVER_DURATION, formatDuration(getServerDuration()));
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_LOADWEBS_DURATION, formatDuration(getLoadWebsDuration()));
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_DISTRIB_DURATION, formatDuration(getPoolDistribDuration()));
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_WAIT_DURATION, formatDuration(getPoolWaitDuration()));
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_EXEC_DURATION, formatDuration(getPoolExecDuration()));
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_REQUEST_DURATION, formatDuration(getPoolRequestDuration()));
		return aSB;
	}

	/**
	 * Mixes flags and integers. With no stub, the five flags and busy print false, while the entry
	 * index, the stack row and the cycle count print -1.
	 */
	public StringBuilder addExecsInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_CHANGE_USER, isChangeUserId());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_CHANGE_LANG, isChangeLanguage());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_FLUSHADX, isFlushAdx());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_RELOADWEBS, isReloadWebs());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_RESUMIT, isResumitAfterDBOpen());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_ENTRYIDX, getPoolEntryIdx());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_ROWDISTRIB, getRowInDistribStack());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_NBCYCLE, getNbDistributionCycle());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_BUSY, isBusy());
		return aSB;
	}

	/**
	 * The two presence tests use different rules: the process report counts when it is non-null,
	 * and the trace request counts when its stored size is above 0.
	 */
	public StringBuilder addHeaderInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_HASPROCESSREPORT, hasProcessReport());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_HASTRACEREQUEST, hasTraceRequest());
		return aSB;
	}

	public double getLoadWebsDuration() {
		// Durations are doubles that use -1 as the no-stub value.
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getLoadWebsDuration() : -1;
	}

	public int getNbDistributionCycle() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getNbDistributionCycle() : -1;
	}

	public double getPoolDistribDuration() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getPoolDistribDuration() : -1;
	}

	public int getPoolEntryIdx() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getPoolEntryIdx() : -1;
	}

	public double getPoolExecDuration() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getPoolExecDuration() : -1;
	}

	public double getPoolRequestDuration() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getPoolRequestDuration() : -1;
	}

	public double getPoolWaitDuration() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getPoolWaitDuration() : -1;
	}

	public String getProcessReport() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getProcessReport() : "";
	}

	public int getProcessReportSize() {
		// hasProcessReport returning true guarantees that both the stub and its report are
		// non-null, so the length call cannot throw. Otherwise the result is 0.
		return (hasProcessReport()) ? pAdxTechnicalInfos.getProcessReport().length() : 0;
	}

	public int getRowInDistribStack() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getRowInDistribStack() : -1;
	}

	public double getServerDuration() {
		// The server duration is taken from the stub's total duration.
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getTotalDuration() : -1;
	}

	public String getTraceRequest() {
		// The empty string is only the no-stub fallback. When a stub is present, its stored value
		// is returned as is.
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getTraceRequest() : "";
	}

	public int getTraceRequestSize() {
		// The size comes from the stub's own size field and not from the text, so it can differ
		// from getTraceRequest().length().
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getTraceRequestSize() : 0;
	}

	public boolean hasProcessReport() {
		// An empty but non-null report still counts as present.
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getProcessReport() != null : false;
	}

	public boolean hasTraceRequest() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.getTraceRequestSize() > 0 : false;
	}

	public boolean isBusy() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.isBusy() : false;
	}

	public boolean isChangeLanguage() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.isChangeLanguage() : false;
	}

	public boolean isChangeUserId() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.isChangeUserId() : false;
	}

	public boolean isFlushAdx() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.isFlushAdx() : false;
	}

	public boolean isReloadWebs() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.isReloadWebs() : false;
	}

	public boolean isResumitAfterDBOpen() {
		return (pAdxTechnicalInfos != null) ? pAdxTechnicalInfos.isResumitAfterDBOpen() : false;
	}
}
