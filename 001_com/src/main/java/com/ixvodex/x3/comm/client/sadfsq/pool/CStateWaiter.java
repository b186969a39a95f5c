/*
 * Polls a CPoolEntries at a fixed interval until its state equals one of the wanted states or it
 * reports itself unavailable. If that does not happen within pTimeWaitMax milliseconds, it throws
 * a CException whose message comes from the pool resources and names the awaited actions, the
 * entries id and the limit in seconds. After a normal end, the measured wait is kept in pDuration
 * and traced at level 9.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

/**
 * CStateWaiter décrit un sqquencement de surveillance d'un CPoolEntries afin 
 * de passer de l'état courant à un état désiré.<br/>
 *  Cette classe recense les actions qui doivent être mené afin d'en informer l'utilisateur. 
 */
class CStateWaiter
{
	/**
	 * Wraps a single wanted state so both constructors share the array-based matching.
	 */
	private static int[] buildStateArray( int aWantedState )
	{
		int[] wStates = new int[ 1 ];
		wStates[ 0 ] = aWantedState;
		return wStates;
	}
	
	//durée réelle de l'attente (en milli)
	private long pDuration = -1;
	private CPoolEntries pPoolEntries;
	/**
	 * The interval can be changed before execWaiting runs, because the loop reads this field at
	 * each pass.
	 */
	long pSleepTime = 100;//en milli
	/**
	 * Limit in milliseconds; it is compared with the time elapsed since execWaiting began.
	 */
	long pTimeWaitMax;
	private ITracer pTracer;
	private int[] pWantedStates;
	
	//----------------------------------------------------------------------------
	CStateWaiter( CPoolEntries aPoolEntries, int aWantedState, long aTimeWaitMax )
	{
		this( aPoolEntries, buildStateArray( aWantedState ), aTimeWaitMax );
	}
	
	//----------------------------------------------------------------------------
	CStateWaiter( CPoolEntries aPoolEntries, int[] aWantedStates, long aTimeWaitMax )
	{
		pPoolEntries = aPoolEntries;
		// The tracer is taken from the entries at construction, so aPoolEntries must not be null.
		pTracer = pPoolEntries.getTracer();
		pWantedStates = aWantedStates;
		pTimeWaitMax = aTimeWaitMax;
	}
	
	//----------------------------------------------------------------------------
	private String buildMessStates()
	{
		StringBuilder wSB = new StringBuilder();
		int wMax = pWantedStates.length;
		for( int wI = 0;  wI < wMax; wI++ )
		{
			if ( wI > 0 )
			{
				wSB.append( ',' );
			}
			// Action labels are joined with commas and no spaces; for example, two wanted states
			// give "label1,label2".
			wSB.append( pPoolEntries.wantedStateToActionLabel( pWantedStates[ wI ] ) );
		}
		
		return wSB.toString();
	}
	
	//----------------------------------------------------------------------------
	private String buildMessTooLong()
	{
		String wAction = buildMessStates();
		
		String wAlias = pPoolEntries.getId();
		
		// Integer division truncates, so a limit of 2500 ms is reported as "2".
		String wNbSecond = String.valueOf( pTimeWaitMax/ 1000 );
	return pPoolEntries.getPoolResources().getMessage( "error.pool.action.too.long", new Object[]{ wAction, wAlias, wNbSecond } );
		
	}
	
	//----------------------------------------------------------------------------
	void execWaiting() throws CException
	{
		
		long wTimeStart = System.currentTimeMillis();
		//---------------------------------------------------------------------------------------------
		//! Attente de l'état désiré pendant au plus pTimeWaitMax
		boolean wContinue = true;
		while( wContinue )
		{
			// The sleep comes before the first check, so even a state that is already reached
			// costs one interval.
			sleep( pSleepTime );

			// The loop also stops when the entries are unavailable, and it then returns normally
			// without reaching a wanted state, so the caller has to check the resulting state
			// itself.
			wContinue = ( ! isWantedState( pPoolEntries.getState() ) ) && ! pPoolEntries.isUnAvailable();

			// The limit is checked only after a poll that still needs to continue, so the total
			// wait can exceed pTimeWaitMax by up to one sleep interval.
			if( wContinue && ( ( System.currentTimeMillis() - wTimeStart ) > pTimeWaitMax ) ) 
			{//C'est trop long => on arrête
				throw new CException( buildMessTooLong() );
			}
		}
		
		pDuration = System.currentTimeMillis() - wTimeStart;

		if ( pTracer.traceLevelFilter( 9 ) )
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			
			wTB.appendMethodName( "execWaiting" );
			wTB.appendDescr( "duration", pDuration );
			wTB.appendDescr( "timeWaitMax", pTimeWaitMax );
			pTracer.trace( this, 9, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
	}
	
	//----------------------------------------------------------------------------
	long getDuration()
	{
		return pDuration;
	}

	//----------------------------------------------------------------------------
	private boolean isWantedState( int aCurrentState )
	{
		int wMax = pWantedStates.length;
		for( int wI = 0;  wI < wMax; wI++ )
		{
			if ( pWantedStates[ wI ] == aCurrentState )
			{
				return true;
			}
		}
		return false;
	}

	//----------------------------------------------------------------------------
	private boolean sleep( long aSleepTime )
	{
		try
		{
			// An interruption only cuts this sleep short: the boolean result is ignored by
			// execWaiting, so polling continues.
			Thread.sleep( aSleepTime );
			return true;
		}
		catch( InterruptedException e )
		{
			return false;
		}
	}
}
