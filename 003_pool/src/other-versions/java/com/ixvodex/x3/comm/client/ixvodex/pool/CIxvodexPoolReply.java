/*
 * Holds the reply to one pool request: the server status, the flags the server set (change user,
 * change language, flushAdx), the pool position, and four phase durations measured with a single
 * shared CTraceTimer. The public constructor starts the timer. timerStartDistribDuration,
 * timerStartExecDuration and then timerEndExecDuration (called by setPoolRequestDuration) each
 * store the elapsed time of the phase just ended and restart the timer, giving wait, distribution
 * and execution times in that order. The status predicates sort a raw code into normal, abnormal
 * or invalid. addDescrInSB, addDescrInTB and addLogInfosInSB render these fields for traces and
 * logs.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.util.CCommReply;

public class CIxvodexPoolReply extends CIxvodexReply {

	// header

	static final int OK_UNKNOWN = -1;
	/**
	 * Server status codes: isServerStatusNormal accepts 0 and 1, and isServerStatusAbnormal
	 * accepts the inclusive range 6 to 9, so OK_7 and OK_8 count as abnormal without being named
	 * there.
	 */
	static final int OK_0 = 0;
	static final int OK_1 = 1;
	static final int OK_7 = 7;
	static final int OK_6 = 6;
	static final int OK_8 = 8;
	static final int OK_9 = 9;

	/**
	 * Action ids handed to the base reply by newConnectReply and newDeconnectReply.
	 */
	static final int CONNECT = 1;
	static final int DECONNECT = 1075;

	// libellés:

	static final String LIB_DISTRIB_DURATION = "distribDuration";
	/**
	 * Labels under which addDescrInSB and addDescrInTB write each field, in the same order in
	 * both.
	 */
	static final String LIB_EXEC_DURATION = "execDuration";
	static final String LIB_FLUSHADX = "flushAdx";
	static final String LIB_HORDAT = "HorDat";
	static final String LIB_MUST_CHANGE_LANG = "switchLang";
	static final String LIB_MUST_CHANGE_USER = "switchUser";
	static final String LIB_POOL_ENTRY_IDX = "poolEntryIdx";
	static final String LIB_REQUEST_DURATION = "requestDuration";

	static final String LIB_ROW_DISTRIB_STACK = "rowInDistribStack";
	static final String LIB_NB_DISTRIB_CYCLE = "NbDistributionCycle";
	static final String LIB_WAIT_DURATION = "waitDuration";
	private boolean pFlushAdx = false;
	private String pHorDat = null;
	private boolean pMustChangeLanguage, pMustChangeUserId;
	/**
	 * Stays -1 until setNbDistributionCycle is called.
	 */
	int pNbDistributionCycle = -1; // compte les cycle de distrib 
	/**
	 * All four durations start at -1, which the timer methods read as "not measured yet"; each
	 * phase is recorded only while its field is still negative, so a repeated call does not
	 * overwrite it.
	 */
	private double pPoolDistribDuration = -1;
	private int pPoolEntryIdx;
	private double pPoolExecDuration = -1;
	private double pPoolRequestDuration = -1;
	private double pPoolWaitDuration = -1;
	private int pRowInDistribStack;
	protected CTraceTimer pTraceTimer = new CTraceTimer();

	/**
	 * -1 means no status received yet; hasServerStatus tests exactly this value.
	 */
	private int pServerStatus = -1; // OK ou KO
	/**
	 * Starts the timer at once, so the wait duration counts from the moment the reply object is
	 * created.
	 */
	public CIxvodexPoolReply(ITracer aTracer) {
		super(aTracer, 1077, 1);
		timerStartWaitDuration();
	}

	/**
	 * Used only by the connect and deconnect factories; unlike the public constructor it does not
	 * start the timer.
	 */
	private CIxvodexPoolReply(ITracer aTracer, int aActionId, int aState) {
		super(aTracer, aActionId, aState);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_WAIT_DURATION , getPoolWaitDurationMMMnnn());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_DISTRIB_DURATION, getPoolDistribDurationMMMnnn());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_EXEC_DURATION, getPoolExecDurationMMMnnn());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_REQUEST_DURATION, getPoolRequestDurationMMMnnn());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_MUST_CHANGE_USER, isChangeUserId());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_MUST_CHANGE_LANG, isChangeLanguage());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_POOL_ENTRY_IDX, getPoolEntryIdx());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_ROW_DISTRIB_STACK, getRowInDistribStack());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_NB_DISTRIB_CYCLE, getNbDistributionCycle());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_FLUSHADX , isFlushAdx());
		CStringFacilities.addInStringDescr(aSB, CIxvodexPoolReply.LIB_HORDAT , getHorDat());

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(CIxvodexPoolReply.LIB_WAIT_DURATION, new String[] { getPoolWaitDurationMMMnnn() });
		aTB.appendDescr(CIxvodexPoolReply.LIB_DISTRIB_DURATION, new String[] { getPoolDistribDurationMMMnnn() });
		aTB.appendDescr(CIxvodexPoolReply.LIB_EXEC_DURATION, new String[] { getPoolExecDurationMMMnnn() });
		aTB.appendDescr(CIxvodexPoolReply.LIB_REQUEST_DURATION, new String[] { getPoolRequestDurationMMMnnn() });
		aTB.appendDescr(CIxvodexPoolReply.LIB_MUST_CHANGE_USER, isChangeUserId());
		aTB.appendDescr(CIxvodexPoolReply.LIB_MUST_CHANGE_LANG, isChangeLanguage());
		aTB.appendDescr(CIxvodexPoolReply.LIB_POOL_ENTRY_IDX, getPoolEntryIdx());
		aTB.appendDescr(CIxvodexPoolReply.LIB_ROW_DISTRIB_STACK, getRowInDistribStack());

		aTB.appendDescr(CIxvodexPoolReply.LIB_NB_DISTRIB_CYCLE, getNbDistributionCycle());
		aTB.appendDescr(CIxvodexPoolReply.LIB_FLUSHADX , isFlushAdx());
		aTB.appendDescr(CIxvodexPoolReply.LIB_HORDAT , new String[] { getHorDat() });
		return aTB;
	}

	/**
	 * Writes seven fields separated by aSep: ok, has messages, has throwable, throwable message,
	 * abnormal, bad description (9) and DB closed (6); with ';' and no error this gives
	 * "true;false;false;;false;false;false".
	 */
	StringBuilder addLogInfosInSB(StringBuilder aSB, char aSep) {
		aSB.append(isOk());
		aSB.append(aSep);
		aSB.append(hasMessages());
		aSB.append(aSep);
		aSB.append(hasThrowable());
		aSB.append(aSep);
		aSB.append(hasThrowable() && getThrowable().getMessage() != null ? getThrowable().getMessage().replace(aSep,'\u00a7') : "" );
		aSB.append(aSep);
		aSB.append(isServerStatusAbnormal());
		aSB.append(aSep);
		aSB.append(isServerStatusBadDescription());
		aSB.append(aSep);
		aSB.append(isServerStatusDbClosed());
		return aSB;
	}
	/*******************************************************************************************************************
	 * Getters:
	 ********************************************************************************************************************/
	public String getHorDat() {
		return pHorDat;
	}

	public int getNbDistributionCycle() {
		return pNbDistributionCycle;
	}

	public double getPoolDistribDuration() {
		return pPoolDistribDuration;

	}

	public String getPoolDistribDurationMMMnnn() {
		return CCommReply.sDurationFormatter.format(getPoolDistribDuration());

	}

	public int getPoolEntryIdx() {
		return pPoolEntryIdx;
	}

	public double getPoolExecDuration() {
		return pPoolExecDuration;
	}

	public String getPoolExecDurationMMMnnn() {
		return CCommReply.sDurationFormatter.format(getPoolExecDuration());

	}

	public double getPoolRequestDuration() {
		return pPoolRequestDuration;
	}

	public String getPoolRequestDurationMMMnnn() {
		return CCommReply.sDurationFormatter.format(getPoolRequestDuration());
	}

	public double getPoolWaitDuration() {
		return pPoolWaitDuration;
	}

	public String getPoolWaitDurationMMMnnn() {
		return CCommReply.sDurationFormatter.format(getPoolWaitDuration());

	}

	public int getRowInDistribStack() {
		return pRowInDistribStack;
	}

	public int getServerStatus() {
		return pServerStatus;
	}

	public boolean hasServerStatus() {
		return pServerStatus != -1;
	}

	public boolean isChangeLanguage() {
		return pMustChangeLanguage;
	}

	public boolean isChangeUserId() {
		return pMustChangeUserId;
	}

	public boolean isFlushAdx() {
		return pFlushAdx;
	}

	boolean isServerStatus(int aServerStatus) {
		return pServerStatus == aServerStatus;
	}

	static boolean isServerStatusAbnormal(int aStatus) {
		// Inclusive range, so 6, 7, 8 and 9 are abnormal; 2 to 5 belong to neither group.
		return aStatus >= OK_6 && aStatus <= OK_9;
	}

	public boolean isServerStatusAbnormal() {
		return isServerStatusAbnormal(pServerStatus);
	}

	public boolean isServerStatusBadDescription() {
		return isServerStatus(OK_9);
	}

	public boolean isServerStatusDbClosed() {
		return isServerStatus(OK_6);
	}

	static boolean isServerStatusNormal(int aServerStatus) {
		return aServerStatus == OK_1 || aServerStatus == OK_0;
	}

	boolean isServerStatusNormal() {
		return isServerStatusNormal(pServerStatus);
	}

	static boolean isServerStatusValid(int aStatus) {
		// Invalid codes include -1, any negative, 2 to 5, and anything above 9.
		return isServerStatusNormal(aStatus) || isServerStatusAbnormal(aStatus);
	}

	boolean isServerStatusValid() {
		return isServerStatusValid(pServerStatus);
	}

	static CIxvodexPoolReply newConnectReply(ITracer aTracer) {
		return new CIxvodexPoolReply(aTracer, CONNECT, 1);
	}

	static CIxvodexPoolReply newDeconnectReply(ITracer aTracer) {
		return new CIxvodexPoolReply(aTracer, DECONNECT, 1);
	}
	void setFlushAdx(boolean aFlushAdx) {
		pFlushAdx = aFlushAdx;
	}
	/*******************************************************************************************************************
	 * Setters:
	 ********************************************************************************************************************/
	void setHorDat(String aHorDat) {
		pHorDat = aHorDat;
	}
	void setMustChangeLanguage(boolean aMustChangeLanguage) {
		pMustChangeLanguage = aMustChangeLanguage;
	}

	void setMustChangeUserId(boolean aMustChangeUserId) {
		pMustChangeUserId = aMustChangeUserId;
	}

	void setNbDistributionCycle(int aNbDistributionCycle) {
		pNbDistributionCycle = aNbDistributionCycle;
	}

	void setPoolDistribDuration(double aDuration) {
		pPoolDistribDuration = aDuration;
	}

	void setPoolEntryIdx(int aPoolEntryIdx) {
		pPoolEntryIdx = aPoolEntryIdx;
	}

	void setPoolExecDuration(double aDuration) {
		pPoolExecDuration = aDuration;
	}

	void setPoolRequestDuration(double aDuration) {
		// Closes the execution phase first; this records the exec time only if none was stored yet
		// and restarts the timer.
		timerEndExecDuration();
		pPoolRequestDuration = aDuration;
	}

	void setPoolWaitDuration(double aDuration) {
		pPoolWaitDuration = aDuration;
	}

	void setRowInDistribStack(int aRowInDistribStack) {
		pRowInDistribStack = aRowInDistribStack;
	}

	void setServerStatus(int aServerStatus) {
		pServerStatus = aServerStatus;
	}
	/**
	 * Defaults to true until setAutorized changes it.
	 */
	private boolean autorized=true;
	public boolean isAutorized() {
		return autorized;
	}
	public void setAutorized(boolean aut) {
		autorized=aut;
	}

	// gestion timer privee

	protected double timerDuration() {
		pTraceTimer.stop();
		return pTraceTimer.getDuration();
	}

	void timerEndExecDuration() {
		// Guard keeps the first measured exec time, so the end of the phase is counted once.
		if (pPoolExecDuration < 0) {
			setPoolExecDuration(timerDuration());
			timerStart(); // restart
		}
	}

	/**
	 * Unlike timerEndExecDuration, this overwrites any stored exec time and leaves the timer
	 * stopped.
	 */
	void timerSetExecDuration() {
		setPoolExecDuration(timerDuration());
	}
	/*******************************************************************************************************************
	 * timer private:
	 ********************************************************************************************************************/

	void timerStart() {
		// The reset comes before start, so the next phase does not include the time already
		// counted.
		pTraceTimer.reset();
		pTraceTimer.start();
	}

	void timerStartDistribDuration() {
		// Ends the wait phase: stores its time once and restarts the timer for distribution.
		if (pPoolWaitDuration < 0) {
			setPoolWaitDuration(timerDuration());
			timerStart();
		}
	}

	void timerStartExecDuration() {
		// Ends the distribution phase the same way; the timer then runs for execution.
		if (pPoolDistribDuration < 0) {
			setPoolDistribDuration(timerDuration());
			timerStart(); // restart
		}
	}

	void timerStartWaitDuration() {
		timerStart();
	}
}
