/*
 * Holds timing and status data for one pooled web-service request and renders it three ways: a
 * labelled text description, a separator-delimited log line, and entries in a trace buffer.
 * Durations accumulate through the add methods, which treat -1 as "not yet measured", while flags,
 * counters and the report and trace texts are set directly. All three renderers pass durations
 * through the shared formatDuration, so they print the same numeric form. The log line carries
 * values by position only, so its field order is the only way to tell them apart.
 */
package com.zenvonor.x3.bundle.shared.web.webservice;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.text.DecimalFormat;

public class CAdxTechnicalInfos {

	/**
	 * At most three fraction digits and no required digit on either side of the point: 12.3456
	 * prints "12.346", 0.4567 prints ".457", and the unset value -1 prints "-1".
	 */
	private static final String DURATION_FORMAT = "####.###";

	/**
	 * Each LIB_ constant is a label used as the key in addDescrInSB and addDescrInTB;
	 * addLogInfoInSB writes no labels.
	 */
	static final String LIB_BUSY = "busy";

	private static final String LIB_CHANGE_LANG = "switchLang";

	private static final String LIB_CHANGE_USER = "switchUser";

	private static final String LIB_DISTRIB_DURATION = "poolDistribDuration";

	private static final String LIB_ENTRYIDX = "poolEntryIdx";

	private static final String LIB_EXEC_DURATION = "poolExecDuration";

	private static final String LIB_FLUSHADX = "flushAdx";

	private static final String LIB_HAS_REPORT = "hasReport";

	private static final String LIB_HAS_TRACE = "hasTrace";

	private static final String LIB_LOADWEBS_DURATION = "loadWebsDuration";

	static final String LIB_NB_DISTRIB_CYCLE = "nbDistributionCycle";

	private static final String LIB_RELOADWEBS = "relaodWebs";

	private static final String LIB_RESUBMITAFTERODBPEN = "resumitAfterDBOpen";

	private static final String LIB_REPORT = "hasReport";

	private static final String LIB_REQUEST_DURATION = "poolRequestDuration";

	private static final String LIB_ROWDISTRIB = "rowInDistribStack";

	private static final String LIB_TOTAL_DURATION = "totalDuration";

	private static final String LIB_WAIT_DURATION = "poolWaitDuration";

	/**
	 * formatDuration synchronizes on the object held here, so every formatting call must go
	 * through that method rather than use the field directly.
	 */
	protected static DecimalFormat sDurationFormatter = new DecimalFormat(DURATION_FORMAT);

	/**
	 * The formatter is shared by concurrent calls and is not thread-safe, so it formats one
	 * duration at a time.
	 */
	protected static String formatDuration(double aDuration) {
		synchronized (sDurationFormatter) {
			return sDurationFormatter.format(aDuration);
		}
	}

	/**
	 * Public, like nbDistributionCycle, poolEntryIdx, rowInDistribStack and traceRequest, so
	 * callers may write it without going through the setter.
	 */
	public boolean busy = false;

	private boolean changeLanguage = false;

	private boolean changeUserId = false;

	private boolean flushAdx = false;

	/**
	 * Every duration field starts at -1, meaning no measurement yet; the add methods rely on that
	 * exact value to start a fresh total.
	 */
	private double loadWebsDuration = -1d;

	/**
	 * Starts at -1 until set, whereas poolEntryIdx and rowInDistribStack default to 0.
	 */
	public int nbDistributionCycle = -1;

	private double poolDistribDuration = -1d;

	public int poolEntryIdx;

	private double poolExecDuration = -1d;

	private double poolRequestDuration = -1d;

	private double poolWaitDuration = -1d;

	/**
	 * Null means no report; addDescrInSB prints the body only when non-null, and
	 * getProcessReportSize then returns 0.
	 */
	private String processReport;

	private boolean reloadWebs = false;

	private boolean resumitAfterDBOpen = false;

	public int rowInDistribStack;

	private double totalDuration = -1d;

	/**
	 * Non-null means a trace was captured; only its presence, not its text, goes into the three
	 * renderers.
	 */
	public String traceRequest;

	/**
	 * Writes every duration, flag and counter as a labelled entry, then the hasTrace and hasReport
	 * flags, and finally the report body when one exists. Returns the same builder so calls can be
	 * chained.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_LOADWEBS_DURATION,
				formatDuration(this.getLoadWebsDuration()));
		CStringFacilities.addInStringDescr(aSB, LIB_DISTRIB_DURATION,
				formatDuration(this.getPoolDistribDuration()));
		CStringFacilities.addInStringDescr(aSB, LIB_WAIT_DURATION,
				formatDuration(this.getPoolWaitDuration()));
		CStringFacilities.addInStringDescr(aSB, LIB_EXEC_DURATION,
				formatDuration(this.getPoolExecDuration()));
		CStringFacilities.addInStringDescr(aSB, LIB_REQUEST_DURATION,
				formatDuration(this.getPoolRequestDuration()));
		CStringFacilities.addInStringDescr(aSB, LIB_TOTAL_DURATION,
				formatDuration(this.getTotalDuration()));
		CStringFacilities.addInStringDescr(aSB, LIB_CHANGE_USER, this.isChangeUserId());
		CStringFacilities.addInStringDescr(aSB, LIB_CHANGE_LANG, this.isChangeLanguage());
		CStringFacilities.addInStringDescr(aSB, LIB_RELOADWEBS, this.isReloadWebs());
		CStringFacilities.addInStringDescr(aSB, LIB_FLUSHADX, this.isFlushAdx());
		CStringFacilities.addInStringDescr(aSB, LIB_RESUBMITAFTERODBPEN, this.isResumitAfterDBOpen());
		CStringFacilities.addInStringDescr(aSB, LIB_ENTRYIDX, this.getPoolEntryIdx());
		CStringFacilities.addInStringDescr(aSB, LIB_ROWDISTRIB, this.getRowInDistribStack());
		CStringFacilities.addInStringDescr(aSB, LIB_NB_DISTRIB_CYCLE, this.getNbDistributionCycle());
		CStringFacilities.addInStringDescr(aSB, LIB_BUSY, this.getBusy());
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_TRACE, this.traceRequest != null);
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_REPORT, this.processReport != null);
		// The CRLF is attached to the label, not the value, so the long report begins on a fresh
		// line after the short entries.
		if (this.processReport != null)
			CStringFacilities.addInStringDescr(aSB, "\r\n" + LIB_REPORT, this.processReport);
		return aSB;
	}

	/**
	 * Emits the values of addDescrInSB except hasReport and the report body, without labels, each
	 * preceded by aSep, so the result begins with a separator; with ';' and all defaults it starts
	 * ";-1;-1;-1;-1;-1;-1;false".
	 */
	public StringBuilder addLogInfoInSB(StringBuilder aSB, char aSep) {
		aSB.append(aSep).append(formatDuration(this.getLoadWebsDuration()));
		aSB.append(aSep).append(formatDuration(this.getPoolDistribDuration()));
		aSB.append(aSep).append(formatDuration(this.getPoolWaitDuration()));
		aSB.append(aSep).append(formatDuration(this.getPoolExecDuration()));
		aSB.append(aSep).append(formatDuration(this.getPoolRequestDuration()));
		aSB.append(aSep).append(formatDuration(this.getTotalDuration()));
		aSB.append(aSep).append(this.isChangeUserId());
		aSB.append(aSep).append(this.isChangeLanguage());
		aSB.append(aSep).append(this.isReloadWebs());
		aSB.append(aSep).append(this.isFlushAdx());
		aSB.append(aSep).append(this.isResumitAfterDBOpen());
		aSB.append(aSep).append(this.getPoolEntryIdx());
		aSB.append(aSep).append(this.getRowInDistribStack());
		aSB.append(aSep).append(this.getNbDistributionCycle());
		aSB.append(aSep).append(this.getBusy());
		aSB.append(aSep).append(this.traceRequest != null);
		return aSB;
	}

	/**
	 * Same labelled entries as addDescrInSB minus the report body; here the wait duration comes
	 * after the request duration, so entry order differs from the StringBuilder form.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_LOADWEBS_DURATION, new String[] { formatDuration(this.getLoadWebsDuration()) });
		aTB.appendDescr(LIB_DISTRIB_DURATION, new String[] { formatDuration(this.getPoolDistribDuration()) });
		aTB.appendDescr(LIB_EXEC_DURATION, new String[] { formatDuration(this.getPoolExecDuration()) });
		aTB.appendDescr(LIB_REQUEST_DURATION, new String[] { formatDuration(this.getPoolRequestDuration()) });
		aTB.appendDescr(LIB_WAIT_DURATION, new String[] { formatDuration(this.getPoolWaitDuration()) });
		aTB.appendDescr(LIB_TOTAL_DURATION, new String[] { formatDuration(this.getTotalDuration()) });
		aTB.appendDescr(LIB_CHANGE_USER, this.isChangeUserId());
		aTB.appendDescr(LIB_CHANGE_LANG, this.isChangeLanguage());
		aTB.appendDescr(LIB_RELOADWEBS, this.isReloadWebs());
		aTB.appendDescr(LIB_FLUSHADX, this.isFlushAdx());
		aTB.appendDescr(LIB_RESUBMITAFTERODBPEN, this.isResumitAfterDBOpen());
		aTB.appendDescr(LIB_ENTRYIDX, this.getPoolEntryIdx());
		aTB.appendDescr(LIB_ROWDISTRIB, this.getRowInDistribStack());
		aTB.appendDescr(LIB_NB_DISTRIB_CYCLE, this.getNbDistributionCycle());
		aTB.appendDescr(LIB_BUSY, this.getBusy());
		aTB.appendDescr(LIB_HAS_TRACE, this.traceRequest != null);
		aTB.appendDescr(LIB_HAS_REPORT, this.processReport != null);
		return aTB;
	}

	/**
	 * The first call replaces the -1 marker instead of summing with it, so adding 0.25 then 0.5
	 * yields 0.75 rather than -0.25.
	 */
	public void addLoadWebsDuration(double aDuration) {
		if (this.loadWebsDuration == -1d) {
			this.setLoadWebsDuration(aDuration);
		} else {
			this.setLoadWebsDuration(this.loadWebsDuration + aDuration);

		}
	}

	/**
	 * Same -1-marker accumulation as addLoadWebsDuration.
	 */
	public void addPoolDistribDuration(double aDuration) {
		if (this.poolDistribDuration == -1d) {
			this.setPoolDistribDuration(aDuration);
		} else {
			this.setPoolDistribDuration(this.poolDistribDuration + aDuration);

		}
	}

	/**
	 * Same -1-marker accumulation as addLoadWebsDuration.
	 */
	public void addPoolExecDuration(double aDuration) {
		if (this.poolExecDuration == -1d) {
			this.setPoolExecDuration(aDuration);
		} else {
			this.setPoolExecDuration(this.poolExecDuration + aDuration);

		}
	}

	/**
	 * Same -1-marker accumulation as addLoadWebsDuration.
	 */
	public void addPoolRequestDuration(double aDuration) {
		if (this.poolRequestDuration == -1d) {
			this.setPoolRequestDuration(aDuration);
		} else {
			this.setPoolRequestDuration(this.poolRequestDuration + aDuration);

		}
	}

	/**
	 * Same -1-marker accumulation as addLoadWebsDuration.
	 */
	public void addPoolWaitDuration(double aDuration) {
		if (this.poolWaitDuration == -1d) {
			this.setPoolWaitDuration(aDuration);
		} else {
			this.setPoolWaitDuration(this.poolWaitDuration + aDuration);

		}

	}

	public boolean getBusy() {
		return busy;
	}

	public double getLoadWebsDuration() {
		return this.loadWebsDuration;
	}

	public int getNbDistributionCycle() {
		return nbDistributionCycle;
	}

	public double getPoolDistribDuration() {
		return this.poolDistribDuration;
	}

	public int getPoolEntryIdx() {
		return poolEntryIdx;
	}

	public double getPoolExecDuration() {
		return this.poolExecDuration;
	}

	public double getPoolRequestDuration() {
		return this.poolRequestDuration;
	}

	public double getPoolWaitDuration() {
		return this.poolWaitDuration;
	}

	public String getProcessReport() {
		return processReport;
	}

	/**
	 * Returns 0 both for a missing report and for an empty one, so use hasProcessReport to tell
	 * them apart.
	 */
	public int getProcessReportSize() {
		return this.hasProcessReport() ? this.processReport.length() : 0;
	}

	public int getRowInDistribStack() {
		return rowInDistribStack;
	}

	public double getTotalDuration() {
		return totalDuration;
	}

	public String getTraceRequest() {
		return traceRequest;
	}

	/**
	 * Same rule as getProcessReportSize: 0 for null or empty trace text.
	 */
	public int getTraceRequestSize() {
		return this.hasTraceRequest() ? this.traceRequest.length() : 0;
	}

	public boolean hasProcessReport() {
		return processReport != null;
	}

	public boolean hasTraceRequest() {
		return traceRequest != null;
	}

	public boolean isChangeLanguage() {
		return changeLanguage;
	}

	public boolean isChangeUserId() {
		return changeUserId;
	}

	public boolean isFlushAdx() {
		return flushAdx;
	}

	public boolean isReloadWebs() {
		return reloadWebs;
	}

	public boolean isResumitAfterDBOpen() {
		return resumitAfterDBOpen;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setChangeLanguage(boolean changeLanguage) {
		this.changeLanguage = changeLanguage;
	}

	public void setChangeUserId(boolean changeUserId) {
		this.changeUserId = changeUserId;
	}

	public void setFlushAdx(boolean flushAdx) {
		this.flushAdx = flushAdx;
	}

	public void setLoadWebsDuration(double loadWebsDuration) {
		this.loadWebsDuration = loadWebsDuration;
	}

	public void setNbDistributionCycle(int nbDistributionCycle) {
		this.nbDistributionCycle = nbDistributionCycle;
	}

	public void setPoolDistribDuration(double poolDistribDuration) {
		this.poolDistribDuration = poolDistribDuration;
	}

	public void setPoolEntryIdx(int poolEntryIdx) {
		this.poolEntryIdx = poolEntryIdx;
	}

	public void setPoolExecDuration(double poolExecDuration) {
		this.poolExecDuration = poolExecDuration;
	}

	public void setPoolRequestDuration(double poolRequestDuration) {
		this.poolRequestDuration = poolRequestDuration;
	}

	public void setPoolWaitDuration(double poolWaitDuration) {
		this.poolWaitDuration = poolWaitDuration;
	}

	public void setProcessReport(String aProcessReport) {
		this.processReport = aProcessReport;
	}

	public void setReloadWebs(boolean reloadWebs) {
		this.reloadWebs = reloadWebs;
	}

	public void setResumitAfterDBOpen(boolean resumitAfterDBOpen) {
		this.resumitAfterDBOpen = resumitAfterDBOpen;
	}

	public void setRowInDistribStack(int rowInDistribStack) {
		this.rowInDistribStack = rowInDistribStack;
	}

	/**
	 * Unlike the pool durations this value has no add method, so each call replaces the previous
	 * total.
	 */
	public void setTotalDuration(double totalDuration) {
		this.totalDuration = totalDuration;
	}

	public void setTraceRequest(String traceRequest) {
		this.traceRequest = traceRequest;
	}

}
