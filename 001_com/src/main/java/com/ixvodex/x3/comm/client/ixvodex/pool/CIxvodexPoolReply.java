package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.util.CCommReply;

/**
 * Pool reply carrying the server status and timings of successive phases: wait, distribution,
 * execution, whole request.
 */
public class CIxvodexPoolReply extends CIxvodexReply
	{
	static final int CONNECT = 1;
	static final int DECONNECT = 1075;

	
	// Pool server status codes
	// status not set
	static final int OK_UNKNOWN = -1;
	// normal status
	static final int OK_0      = 0;
	// normal status
	static final int OK_1      = 1;
	// abnormal status: database closed
	static final int OK_6      = 6;
	// abnormal status
	static final int OK_7      = 7;
	// abnormal status
	static final int OK_8 = 8;
	// abnormal status: bad description
	static final int OK_9 = 9;
	
	static final String LIB_WAIT_DURATION = "waitDuration";
	static final String LIB_DISTRIB_DURATION = "distribDuration";
	static final String LIB_EXEC_DURATION = "execDuration";
	static final String LIB_REQUEST_DURATION = "requestDuration";
	static final String LIB_MUST_CHANGE_USER = "switchUser";
	static final String LIB_MUST_CHANGE_LANG = "switchLang";
	static final String LIB_POOL_ENTRY_IDX = "poolEntryIdx";
	static final String LIB_ROW_DISTRIB_STACK = "rowInDistribStack";
	static final String LIB_NB_DISTRIB_CYCLE = "NbDistributionCycle";
	static final String LIB_FLUSHADX = "flushAdx";
	static final String LIB_HORDAT = "HorDat";

	/**
	 * Is status abnormal?
	 * @param aStatus
	 * @return true if is abnormal.
	 */
	static boolean isServerStatusAbnormal(int aStatus)
		{
		// Statuses 6 to 9 inclusive are abnormal. Values 2 to 5 are neither normal nor abnormal,
		// so isServerStatusValid rejects them, as it does OK_UNKNOWN.
		return aStatus >= OK_6 && aStatus <= OK_9;
		}
	/**
	 * Test if server status is normal.
	 * @param aServerStatus
	 * @return true if is normal.
	 */
	static boolean isServerStatusNormal(int aServerStatus)
		{
		return aServerStatus == OK_1 || aServerStatus == OK_0; 
		}
	
	/**
	 * Tests if server status is a recongnized one.
	 * @param aStatus server status to test
	 * @return true if valid server status value.
	 */
	static boolean isServerStatusValid(int aStatus)
		{
		return isServerStatusNormal(aStatus) || isServerStatusAbnormal(aStatus);
		}

	
	/**
	 * These use the private constructor, so unlike the public one they never start the wait timer.
	 */
	static CIxvodexPoolReply newConnectReply(ITracer aTracer)
		{
		return new CIxvodexPoolReply(aTracer, CIxvodexPoolReply.CONNECT, 1);
		}
	
	static CIxvodexPoolReply newDeconnectReply(ITracer aTracer)
		{
		return new CIxvodexPoolReply(aTracer, CIxvodexPoolReply.DECONNECT, 1);
		}

	/**
	 * Authorized unless setAutorized(false) is called.
	 */
	private boolean autorized = true;
	private boolean pFlushAdx = false;
	private String pHorDat = null;
	private boolean pMustChangeLanguage;
	private boolean pMustChangeUserId;
	// distribution stack
	int pNbDistributionCycle = -1;
	/**
	 * A value of -1 means not yet measured. The timer methods set each phase only while it is
	 * still negative.
	 */
	private double pPoolDistribDuration = -1;
	private int pPoolEntryIdx;
	private double pPoolExecDuration = -1;
	
	private double pPoolRequestDuration = -1;
	private double pPoolWaitDuration = -1;
	private int pRowInDistribStack;

	// traces
	private int pServerStatus = OK_UNKNOWN;
	protected CTraceTimer pTraceTimer = new CTraceTimer();
	
	public CIxvodexPoolReply(ITracer aTracer)
		{
		// The wait duration counts from the creation of this reply.
		super(aTracer, 1077, 1);
		timerStartWaitDuration();
		}
	
	private CIxvodexPoolReply(ITracer aTracer, int actionCode, int aState)
		{
		super(aTracer, actionCode, aState);
		}
	
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
		{
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_WAIT_DURATION, getPoolWaitDurationMMMnnn()); 
		CStringFacilities.addInStringDescr(aSB, LIB_DISTRIB_DURATION, getPoolDistribDurationMMMnnn());
		CStringFacilities.addInStringDescr(aSB, LIB_EXEC_DURATION, getPoolExecDurationMMMnnn());
		CStringFacilities.addInStringDescr(aSB, LIB_REQUEST_DURATION, getPoolRequestDurationMMMnnn());
		
		CStringFacilities.addInStringDescr(aSB, LIB_MUST_CHANGE_USER, isChangeUserId());
		CStringFacilities.addInStringDescr(aSB, LIB_MUST_CHANGE_LANG, isChangeLanguage());
		
		CStringFacilities.addInStringDescr(aSB, LIB_POOL_ENTRY_IDX, getPoolEntryIdx());
		CStringFacilities.addInStringDescr(aSB, LIB_ROW_DISTRIB_STACK, getRowInDistribStack());
		CStringFacilities.addInStringDescr(aSB, LIB_NB_DISTRIB_CYCLE, getNbDistributionCycle());
		CStringFacilities.addInStringDescr(aSB, LIB_FLUSHADX, isFlushAdx());
		CStringFacilities.addInStringDescr(aSB, LIB_HORDAT, getHorDat());
		return aSB;
		}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
		{
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_WAIT_DURATION, getPoolWaitDurationMMMnnn()); 
		aTB.appendDescr(LIB_DISTRIB_DURATION, getPoolDistribDurationMMMnnn());
		aTB.appendDescr(LIB_EXEC_DURATION, getPoolExecDurationMMMnnn());
		aTB.appendDescr(LIB_REQUEST_DURATION, getPoolRequestDurationMMMnnn());
		
		aTB.appendDescr(LIB_MUST_CHANGE_USER, isChangeUserId());
		aTB.appendDescr(LIB_MUST_CHANGE_LANG, isChangeLanguage());
		
		aTB.appendDescr(LIB_POOL_ENTRY_IDX, getPoolEntryIdx());
		aTB.appendDescr(LIB_ROW_DISTRIB_STACK, getRowInDistribStack());
		aTB.appendDescr(LIB_NB_DISTRIB_CYCLE, getNbDistributionCycle());
		aTB.appendDescr(LIB_FLUSHADX, isFlushAdx());
		aTB.appendDescr(LIB_HORDAT, getHorDat());
		return aTB;
		}
	
	StringBuilder addLogInfosInSB(StringBuilder aSB, char aSep)
		{
		// Pool request specific!
		aSB.append(this.isOk());
		aSB.append(aSep).append(this.hasMessages());
		aSB.append(aSep).append(this.hasThrowable());
		// Separator characters in the message are replaced by '§' so the message cannot split the
		// log fields. Field order: ok, messages, throwable, message, abnormal, bad description, db
		// closed.
		aSB.append(aSep).append(this.hasThrowable() && this.getThrowable().getMessage() != null?this.getThrowable().getMessage().replace(aSep, '§'):"");
		aSB.append(aSep).append(this.isServerStatusAbnormal());
		aSB.append(aSep).append(this.isServerStatusBadDescription());
		aSB.append(aSep).append(this.isServerStatusDbClosed());
		return aSB;
		}
	
	/**
	 * Gets the start access date.
	 * @return the start access date
	 */
	public String getHorDat()
		{
		return pHorDat;
		}
	public int getNbDistributionCycle()
		{
		return pNbDistributionCycle;
		}
	/**
	 * Time for request distribution.
	 * @return the distribution duration
	 */
	public double getPoolDistribDuration()
		{
		return pPoolDistribDuration;
		}
	
	/**
	 * Time for distribution formated 9999.999
	 * @return the formatted distribution duration
	 */
	public String getPoolDistribDurationMMMnnn()
		{
		return CCommReply.formatDuration(getPoolDistribDuration());
		}
	
	/**
	 * Gets the pool index entry.
	 * @return the pool entry index
	 */
	public int getPoolEntryIdx()
		{
		return pPoolEntryIdx;
		}
	
	/**
	 * Time for request execution.
	 * @return the execution duration
	 */
	public double getPoolExecDuration()
		{
		return pPoolExecDuration;
		}
	
	/**
	 * Time for execution formated 9999.999
	 * @return the formatted execution duration
	 */
	public String getPoolExecDurationMMMnnn()
		{
		return CCommReply.formatDuration(getPoolExecDuration());
		}
	
	/**
	 * Time for the whole request.
	 * @return the request duration
	 */
	public double getPoolRequestDuration()
		{
		return pPoolRequestDuration;
		}
	
	/**
	 * Time for request formated 9999.999
	 * @return the formatted request duration
	 */
	public String getPoolRequestDurationMMMnnn()
		{
		return CCommReply.formatDuration(getPoolRequestDuration());
		}
	
	/**
	 * Time for waiting from server.
	 * @return the wait duration
	 */
	public double getPoolWaitDuration()
		{
		return pPoolWaitDuration;
		}
	
	/**
	 * Time for waiting formated 9999.999
	 * @return the formatted wait duration
	 */
	public String getPoolWaitDurationMMMnnn()
		{
		return CCommReply.formatDuration(getPoolWaitDuration());
		}
	
	public int getRowInDistribStack()
		{
		return pRowInDistribStack;
		}
	
	/**
	 * Gets the server status.
	 * @return server status or OK_UNKNOWN of not set
	 */
	public int getServerStatus()
		{
		return pServerStatus;
		}
	
	/**
	 * Has a  set server status?
	 * @return true if server status was set
	 */
	public boolean hasServerStatus()
		{
		// Status 0 counts as set, since only -1 means unset.
		return pServerStatus != OK_UNKNOWN;
		}
	
	public boolean isAutorized()
		{
		return autorized;
		}
	
	/**
	 * Asks if the trans need a language change.
	 * @return true if language change needed.
	 */
	public boolean isChangeLanguage()
		{
		return pMustChangeLanguage;
		}
	
	/**
	 * Asks if the trans need a userid change.
	 * @return true if userid change needed.
	 */
	public boolean isChangeUserId()
		{
		return pMustChangeUserId;
		}
	
	/**
	 * Are ADX files to be flushed.
	 * @return the pFlushAdx
	 */
	public boolean isFlushAdx()
		{
		return pFlushAdx;
		}
	/**
	 * Test the server status value.
	 * @param aServerStatus
	 * @return true if the server status equals the value.
	 */
	boolean isServerStatus(int aServerStatus)
		{
		return pServerStatus == aServerStatus;
		}
	
	/**
	 * Is status abnormal?
	 * @return true if is abnormal.
	 */
	public boolean isServerStatusAbnormal()
		{
		return isServerStatusAbnormal(pServerStatus);
		}
	
	public boolean isServerStatusBadDescription()
		{
		return isServerStatus(OK_9);
		}

	public boolean isServerStatusDbClosed()
		{
		return isServerStatus(OK_6);
		}
	/**
	 * Test if server status is normal.
	 * @return true if is normal.
	 */
	boolean isServerStatusNormal()
		{
		return isServerStatusNormal(pServerStatus);
		}
	
	/**
	 * Tests if server status is a recongnized one.
	 * @return true if valid server status value.
	 */
	boolean isServerStatusValid()
		{
		return isServerStatusValid(pServerStatus);
		}

	public void setAutorized(boolean aut)
		{
		autorized = aut;
		}

	/**
	 * Sets to flush the ADX after reply.
	 * @param aFlushAdx value
	 */
	void setFlushAdx(boolean aFlushAdx)
		{
		pFlushAdx = aFlushAdx;
		}
	
	/**
	 * Sets the start access date.
	 * @param aHorDat
	 */
	void setHorDat(String aHorDat)
		{
		pHorDat = aHorDat;
		}

	/**
	 * Email change claims are ignored.
	 * @param aMustChangeEmail must change email
	 */
	void setMustChangeEmail(boolean aMustChangeEmail)
		{
		}
	
	/**
	 * Sets server claims language change.
	 * @param aMustChangeLang must change language
	 */
	void setMustChangeLanguage(boolean aMustChangeLang)
		{
		pMustChangeLanguage = aMustChangeLang;
		}
	
	/**
	 * Sets server claims user id change.
	 * @param aMustChangeUserId must change userid
	 */
	void setMustChangeUserId(boolean aMustChangeUserId)
		{
		pMustChangeUserId = aMustChangeUserId;
		}
	
	void setNbDistributionCycle(int aNbDistributionCycle)
		{
		pNbDistributionCycle = aNbDistributionCycle;
		}
	void setPoolDistribDuration(double aDuration)
		{
		pPoolDistribDuration = aDuration;
		}
	/**
	 * Sets the pool entry index for the execution.
	 * @param aPoolEntryIdx
	 */
	void setPoolEntryIdx(int aPoolEntryIdx)
		{
		pPoolEntryIdx = aPoolEntryIdx;
		}
	void setPoolExecDuration(double aDuration)
		{
		pPoolExecDuration = aDuration;
		}
	void setPoolRequestDuration(double aDuration)
		{
		// Closes the execution phase first if it was never measured, so the request duration is
		// stored only after execution has a value.
		timerEndExecDuration();
		pPoolRequestDuration = aDuration;
		}
	void setPoolWaitDuration(double aDuration)
		{
		pPoolWaitDuration = aDuration;
		}
	
	void setRowInDistribStack(int aRowInDistribStack)
		{
		pRowInDistribStack = aRowInDistribStack;
		}
	
	/**
	 * Sets the server status.
	 * @param aServerStatus
	 */
	void setServerStatus(int aServerStatus)
		{
		pServerStatus = aServerStatus;
		}
	
	/**
	 * Stops timer now and gets the value.
	 * @return the measured duration
	 */
	protected double timerDuration()
		{
		// Stops the timer. The next phase is measured only if timerStart() is called again.
		pTraceTimer.stop();
		return pTraceTimer.getDuration();
		}
	
	/**
	 * Takes effect only once: a later call leaves the first execution value as it is.
	 */
	void timerEndExecDuration()
		{
		if (pPoolExecDuration < 0)
			{
			setPoolExecDuration(timerDuration());
			timerStart();
			}
		}
	
	/**
	 * Sets the max to exec duration.
	 */
	void timerSetExecDuration()
		{
		// Unlike the timerStart* methods, this overwrites any earlier value and does not restart
		// the timer.
		setPoolExecDuration(timerDuration());
		}
	
	/**
	 * Start supervisor timer using java reference timer.
	 */
	void timerStart()
		{
		pTraceTimer.reset();
		pTraceTimer.start();
		}
	
	/**
	 * Ends wait duration and starts computing distribution duration.
	 */
	void timerStartDistribDuration()
		{
		// Phases chain wait, then distribution, then execution. If this step is skipped, the wait
		// duration stays -1 and the distribution time also counts the waiting time.
		if (pPoolWaitDuration < 0)
			{
			setPoolWaitDuration(timerDuration());
			timerStart();
			}
		}
	
	/**
	 * Ends distribution duration and starts computing execution duration.
	 */
	void timerStartExecDuration()
		{
		if (pPoolDistribDuration < 0)
			{
			setPoolDistribDuration(timerDuration());
			timerStart();
			}
		}
	
	/**
	 * Start supervisor timer using java reference timer.
	 */
	void timerStartWaitDuration()
		{
		timerStart();
		}
	}
