/*
 * Holds a pool request's reply together with what the pool measured for it: wait, distribution,
 * execution and total request durations, the entry index, the row in the distribution stack, the
 * number of distribution cycles and a server status. A single CTraceTimer times the phases in
 * sequence. The constructor starts it, then timerStartDistribDuration records the wait time,
 * timerStartExecDuration records distribution, and timerEndExecDuration, called from
 * setPoolRequestDuration, records execution, restarting the timer at each step. A duration of -1
 * means "not measured yet", and each phase method records only while its field is still negative,
 * so every phase is captured once. The server status is classed as normal (0 or 1), abnormal (6 to
 * 9), or absent (-1).
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqReply;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * CSadfsqPoolReply représente la réponse à une requête ainsi que les informations complèmentaires 
 * fournies par le traitement de la requête au sein du pool.
 * On y retrouve la durée de façon globale, ainsi que les durées de chaques états.
 * 
 * CSadfsqPoolReply a pour rôle de tracer la réponse reçue et de calculer les durées au sein d'un CSadfsqPool. 
 *
 */
public class CSadfsqPoolReply extends CSadfsqReply
{
	/**
	 * Server status codes: only 0 and 1 count as normal, and abnormal is the inclusive range 6..9,
	 * so 7 and 8 are covered by the range check.
	 */
	static final int OK_0 = 0;
	static final int OK_1 = 1;
	static final int OK_7 = 7;
	static final int OK_6 = 6;
	static final int OK_8 = 8;
	static final int OK_9 = 9;
	
	static final int CONNECT = 1;
	static final int DECONNECT = 1075;
	
	static final String LIB_DISTRIB_DURATION = "distribDuration"; 
	static final String LIB_EXEC_DURATION = "execDuration";
	static final String LIB_POOL_ENTRY_IDX = "poolEntryIdx";
	static final String LIB_REQUEST_DURATION = "requestDuration"; 
	static final String LIB_ROW_DISTRIB_STACK = "rowInDistribStack";
	static final String LIB_NB_DISTRIB_CYCLE = "NbDistributionCycle";
	static final String LIB_WAIT_DURATION = "waitDuration";
	
	//----------------------------------------------------------------------------
	static CSadfsqPoolReply newConnectReply( ITracer aTracer )
	{
		// Each factory builds a reply whose timer starts at creation, like any other reply.
		return new CSadfsqPoolReply( aTracer, 100,"SADFSQ_LAUNCH_SERVER" );
	}
	
	//----------------------------------------------------------------------------
	static CSadfsqPoolReply newDeconnectReply( ITracer aTracer )
	{
		return new CSadfsqPoolReply( aTracer, 109,"SADFSQ_STOP_SERVER" );
	}
	
	/**
	 * -1 marks a cycle count that has not been set, and the descriptions report it as -1.
	 */
	int pNbDistributionCycle = -1;
	/**
	 * Every duration starts at -1; the timer phase methods use "< 0" as their record-once guard.
	 */
	private double pPoolDistribDuration = -1;
	
	/**
	 * Unlike the durations, this has no "unset" marker and reads as 0 until setPoolEntryIdx is
	 * called.
	 */
	private int pPoolEntryIdx;
	
	private double pPoolExecDuration = -1;
	
	private double pPoolRequestDuration = -1;
	private double pPoolWaitDuration = -1;//Temps d'attente dans la liste ordonnée des pool (distribution de la requête) 
	
	private int pRowInDistribStack;
	/**
	 * One timer is shared by all phases and is reset and started again at each phase boundary.
	 */
	protected CTraceTimer pTraceTimer = new CTraceTimer();
	/**
	 * -1 means no status has been set; hasServerStatus and all classification methods rely on
	 * this.
	 */
	private int pServerStatus = -1;
	ITracer pTracer;//Tracer local
	
	//----------------------------------------------------------------------------
	CSadfsqPoolReply( ITracer aTracer )
	{
		// Builds a reply with order id 0 and no label; timing still starts here.
		this( aTracer, 0, null );
	}
	
	//----------------------------------------------------------------------------
	CSadfsqPoolReply( ITracer aTracer, int aOrderId, String aOrderLib )
	{
		super( aOrderId, aOrderLib );
		pTracer = aTracer;
		// The wait phase is timed from construction, so the wait duration covers the time from
		// creating the reply to the first timerStartDistribDuration call.
		timerStartWaitDuration();
	}
	
	//----------------------------------------------------------------------------------------------
	public StringBuilder addDescrInSB( StringBuilder aSB, boolean aWithContent, String aEncoding ) throws CCommException
	{
		super.addDescrInSB (aSB, aWithContent, aEncoding );
		
		// The durations go through formatDuration, so an unmeasured phase is formatted from its -1
		// value.
		CStringFacilities.addInStringDescr( aSB, LIB_WAIT_DURATION, getPoolWaitDurationMMMnnn() );
		CStringFacilities.addInStringDescr( aSB, LIB_DISTRIB_DURATION, getPoolDistribDurationMMMnnn() );
		CStringFacilities.addInStringDescr( aSB, LIB_EXEC_DURATION, getPoolExecDurationMMMnnn() );
		CStringFacilities.addInStringDescr( aSB, LIB_REQUEST_DURATION, getPoolRequestDurationMMMnnn() );
		CStringFacilities.addInStringDescr( aSB, LIB_POOL_ENTRY_IDX, getPoolEntryIdx() );
		CStringFacilities.addInStringDescr( aSB, LIB_ROW_DISTRIB_STACK, getRowInDistribStack() );
		CStringFacilities.addInStringDescr( aSB, LIB_NB_DISTRIB_CYCLE, getNbDistributionCycle() );
		
		
		return aSB;
	}
	
	//----------------------------------------------------------------------------------------------
	public CTraceBuffer addDescrInTB( CTraceBuffer aTB, boolean aWithContent, String aEncoding ) throws CCommException
	{
		// The pool fields are appended after the superclass description, in the same order as in
		// addDescrInSB.
		super.addDescrInTB( aTB, aWithContent, aEncoding );

		//Temps d'attente de la requête avant son exécution
		aTB.appendDescr( LIB_WAIT_DURATION, new String[] { getPoolWaitDurationMMMnnn() } );
		aTB.appendDescr( LIB_DISTRIB_DURATION, new String[] { getPoolDistribDurationMMMnnn() } );
		aTB.appendDescr( LIB_EXEC_DURATION, new String[] { getPoolExecDurationMMMnnn() } );
		aTB.appendDescr( LIB_REQUEST_DURATION, new String[] { getPoolRequestDurationMMMnnn() } );
		aTB.appendDescr( LIB_POOL_ENTRY_IDX, getPoolEntryIdx() );
		aTB.appendDescr( LIB_ROW_DISTRIB_STACK, getRowInDistribStack() );
		aTB.appendDescr( LIB_NB_DISTRIB_CYCLE, getNbDistributionCycle() );
		return aTB;
	}
	
	//----------------------------------------------------------------------------
	public int getNbDistributionCycle()
	{
		return pNbDistributionCycle;
	}
	
	//----------------------------------------------------------------------------
	public double getPoolDistribDuration()
	{
		return pPoolDistribDuration;
	}
	//----------------------------------------------------------------------------
	public String getPoolDistribDurationMMMnnn()
	{
		return formatDuration( getPoolDistribDuration() );
	}
	
	//----------------------------------------------------------------------------
	public int getPoolEntryIdx()
	{
		return pPoolEntryIdx;
	}
	
	//----------------------------------------------------------------------------
	public double getPoolExecDuration()
	{
		return pPoolExecDuration;
	}
	//----------------------------------------------------------------------------
	public String getPoolExecDurationMMMnnn()
	{
		return formatDuration( getPoolExecDuration() );
	}
	
	//----------------------------------------------------------------------------
	public double getPoolRequestDuration()
	{
		return pPoolRequestDuration;
	}
	//----------------------------------------------------------------------------
	public String getPoolRequestDurationMMMnnn()
	{
		return formatDuration( getPoolRequestDuration() );
	}
	
	//----------------------------------------------------------------------------
	public double getPoolWaitDuration()
	{
		return pPoolWaitDuration;
	}
	
	//----------------------------------------------------------------------------
	public String getPoolWaitDurationMMMnnn()
	{
		return formatDuration( getPoolWaitDuration() );
	}
	
	//----------------------------------------------------------------------------
	public int getRowInDistribStack()
	{
		return pRowInDistribStack;
	}

	//----------------------------------------------------------------------------
	public int getServerStatus()
	{
		return pServerStatus;
	}
	
	//----------------------------------------------------------------------------
	public boolean hasServerStatus()
	{
		// Any value other than -1 counts as present, including codes that are neither normal nor
		// abnormal.
		return pServerStatus != -1;
	}
	
	//----------------------------------------------------------------------------
	boolean isServerStatusNormal()
	{
		return isServerStatusNormal( pServerStatus );
	}
	
	//----------------------------------------------------------------------------
	static boolean isServerStatusNormal( int aServerStatus )
	{
		// Example: status 1 gives true, status 6 gives false.
		return aServerStatus == OK_1 || aServerStatus == OK_0;
	}
	
	//----------------------------------------------------------------------------
	boolean isServerStatus( int aServerStatus )
	{
		return pServerStatus == aServerStatus;
	}
	//----------------------------------------------------------------------------
	boolean isServerStatusValid()
	{
		return isServerStatusValid( pServerStatus );
	}

	//----------------------------------------------------------------------------
	static boolean isServerStatusValid( int aStatus )
	{
		// Example: 7 is valid because it is abnormal, while 3 and -1 are invalid because they fall
		// in neither class.
		return isServerStatusNormal( aStatus ) || isServerStatusAbnormal( aStatus );
	}
	
	//----------------------------------------------------------------------------
	public boolean isServerStatusAbnormal()
	{
		return isServerStatusAbnormal( pServerStatus );
	}
	
	//----------------------------------------------------------------------------
	public boolean isServerStatusDbClosed()
	{
		// Status 6 falls inside the abnormal range, so this is also reported as abnormal.
		return isServerStatus( OK_6 );
	}
	//----------------------------------------------------------------------------
	public boolean isServerStatusBadDescription()
	{
		// Status 9 is the upper bound of the abnormal range and so is abnormal as well.
		return isServerStatus( OK_9 );
	}
	//----------------------------------------------------------------------------
	static boolean isServerStatusAbnormal( int aStatus )
	{
		// Both bounds are inclusive, so exactly the four codes 6, 7, 8 and 9 count as abnormal.
		return aStatus >= OK_6 && aStatus <= OK_9; 
	}
	
	//----------------------------------------------------------------------------
	void setNbDistributionCycle( int aNbDistributionCycle )
	{
		pNbDistributionCycle = aNbDistributionCycle;		
	}
	
	//----------------------------------------------------------------------------
	void setPoolDistribDuration( double aDuration )
	{
		pPoolDistribDuration = aDuration;
	}
	//----------------------------------------------------------------------------
	void setPoolEntryIdx( int aPoolEntryIdx )
	{
		pPoolEntryIdx = aPoolEntryIdx;
	}
	//----------------------------------------------------------------------------
	void setPoolExecDuration( double aDuration )
	{
		pPoolExecDuration = aDuration;
	}
	/**
	 * Calcul du temps passé à exécuter la requête au niveau du pool.
	 * @param aDuration
	 */
	void setPoolRequestDuration( double aDuration )
	{
		// The execution phase is closed before the caller's total is stored, but only if no
		// execution duration was recorded earlier. The total itself comes from the caller and is
		// not taken from the timer.
		timerEndExecDuration();
		pPoolRequestDuration = aDuration;
	}
	
	
	
	//----------------------------------------------------------------------------
	void setPoolWaitDuration( double aDuration )
	{
		pPoolWaitDuration = aDuration;
	}
	//----------------------------------------------------------------------------
	void setRowInDistribStack( int aRowInDistribStack )
	{
		pRowInDistribStack = aRowInDistribStack;
	}
	//----------------------------------------------------------------------------
	void setServerStatus( int aServerStatus )
	{
		pServerStatus = aServerStatus;
	}
	
	//----------------------------------------------------------------------------
	protected double timerDuration()
	{
		// The timer is stopped before it is read; every caller that moves to another phase
		// restarts it through timerStart.
		pTraceTimer.stop();
		return pTraceTimer.getDuration();
	}
	
	//----------------------------------------------------------------------------
	void timerEndExecDuration()
	{
		// Records the execution time only once. For example, if setPoolExecDuration has already
		// stored a value of 0 or more, the call does nothing and the timer keeps running.
		if ( pPoolExecDuration < 0 )
		{
			setPoolExecDuration( timerDuration() );
			timerStart();
		}
	}
	
	//----------------------------------------------------------------------------
	void timerSetExecDuration()
	{
		// Unlike the guarded phase methods, this overwrites any recorded execution duration and
		// does not restart the timer.
		setPoolExecDuration( timerDuration() );
	}
	//----------------------------------------------------------------------------
	void timerStart()
	{
		// The timer is reset and started again at every phase boundary, so each phase is measured
		// from this call.
		pTraceTimer.reset();
		pTraceTimer.start();
	}
	
	//----------------------------------------------------------------------------
	void timerStartDistribDuration()
	{
		// On the first call, the time since construction becomes the wait duration and the timer
		// restarts; later calls find a value of 0 or more and change nothing.
		if ( pPoolWaitDuration  < 0 )
		{
			setPoolWaitDuration( timerDuration() );
			timerStart();
		}
	}
	//----------------------------------------------------------------------------
	void timerStartExecDuration()
	{
		// Order matters here. If this runs before timerStartDistribDuration, the wait duration
		// stays -1 and the distribution duration also takes in the time since construction.
		if( pPoolDistribDuration < 0 )
		{
			setPoolDistribDuration( timerDuration() );
			timerStart();
		}
	}
	
	//----------------------------------------------------------------------------
	void timerStartWaitDuration()
	{
		// Alias of timerStart, used by the constructor to open the wait phase.
		timerStart();
	}
}
