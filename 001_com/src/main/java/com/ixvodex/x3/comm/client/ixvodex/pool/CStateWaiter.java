/*
 * Blocks the caller until the pool reaches one of the wanted states or becomes unavailable,
 * polling the state every pSleepTime milliseconds (100 by default). If pTimeWaitMax milliseconds
 * pass without that, execWaiting throws a CException naming the awaited actions, the pool alias
 * and the timeout in seconds. Otherwise the elapsed time is kept for getDuration.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

class CStateWaiter
{
  static private int[] buildStateArray(int aWantedState)
  {
    int[] wStates = new int[1];
    wStates[0]=aWantedState;
    return wStates;
  }
  
  /**
   * Elapsed wait in ms of the last execWaiting that ended without timeout; stays -1 until then.
   */
  private long pDuration = -1L;
  private final CPoolEntries pPoolEntries;
  long pSleepTime =100;
  long pTimeWaitMax;
  private final ITracer pTracer;
  private final int[] pWantedStates;
  
  CStateWaiter(CPoolEntries aPoolEntries,int aWantedState,long aTimeWaitMax)
  {
    this(aPoolEntries,CStateWaiter.buildStateArray(aWantedState),aTimeWaitMax);
  }
  CStateWaiter(CPoolEntries aPoolEntries,int[] aWantedStates,long aTimeWaitMax)
  {
    pPoolEntries = aPoolEntries;
    pTracer = pPoolEntries.getTracer();
    pWantedStates=aWantedStates;
    pTimeWaitMax=aTimeWaitMax;
  }
  
  private String buildMessStates()
  {
    
    StringBuilder wSB = new StringBuilder(); 
    int wMax = pWantedStates.length;
    for (int wI=0 ; wI < wMax ; wI++)
    {
      if (wI>0) {wSB.append(',');}
      wSB.append(pPoolEntries.wantedStateToActionLabel(pWantedStates[wI]));
    }
    return wSB.toString();
  }

  private String buildMessTooLong()
  {
    String wAction = buildMessStates();
    String wAlias = pPoolEntries.getAliasSecure();
    // Whole seconds by integer division: 5000 gives 5 and 1500 gives 1.
    String wNbSecond = String.valueOf(pTimeWaitMax / 1000L);
    return pPoolEntries.getPoolResources().getMessage("error.pool.action.too.long", new Object[]{wAction,wAlias,wNbSecond});
  }
  
  void execWaiting()throws CException
  {
    long wTimeStart = System.currentTimeMillis();
    boolean wContinue=true;
    while (wContinue)
    {
      // The sleep comes before the first check, so even a state already reached costs one pause.
      // An interrupt only cuts that pause short and the loop goes on.
      sleep(pSleepTime);
      
      // An unavailable pool also ends the wait without an exception, so returning does not by
      // itself mean a wanted state was reached.
      wContinue = !isWantedState(pPoolEntries.getState()) && !pPoolEntries.isUnAvailable();
      
      // The timeout is tested after the state check, so a state reached on the last poll still
      // returns normally.
      if (wContinue && System.currentTimeMillis() - wTimeStart > pTimeWaitMax)
      {
        throw new CException(buildMessTooLong());
      }
    }
    
    pDuration =  System.currentTimeMillis() - wTimeStart;
    if ( pTracer.traceLevelFilter(9) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "execWaiting");
      wTB.appendDescr("duration",pDuration);
      wTB.appendDescr("timeWaitMax",pTimeWaitMax);
      pTracer.trace(this,9,wTB);pTracer.pushTraceBuffer(wTB);
    }
  }
  
  long getDuration()
  {
    return pDuration;
  }
  
  
  private boolean isWantedState(int aCurrentState)
  {
    int wMax=pWantedStates.length;
    for (int wI=0 ; wI<wMax ; wI++)
    {
      if (pWantedStates[wI]==aCurrentState) {return true;}
    }
    return false;
  }
  
  private boolean sleep(long aSleepTime)
  {
    try
    {
      Thread.sleep(aSleepTime);
      return true;
    }
    catch(InterruptedException e)
    {
      return false;
    }
  }

}
