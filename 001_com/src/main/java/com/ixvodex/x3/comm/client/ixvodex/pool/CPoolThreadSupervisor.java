/*
 * Runs a background supervisor thread that keeps a pool's connection entries at their configured
 * initial count. It also drives the pool between the stopped (4), started (2) and locked (22)
 * states. Other classes only request a state through the package-private setters, which store it
 * in pFutureState. On each cycle, run compares it with pKnownState and applies any change,
 * removing all entries on stop or reopening them on start. Failed opens are counted; reaching the
 * configured maximum stops the pool, marks it unavailable and, with auto start, arms a retry timer
 * that later restarts it. Each cycle also closes unused entries and purges erroring ones before
 * sleeping.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

public class CPoolThreadSupervisor extends CPoolThread
  implements IDescriber, ITraceDescriber
{
  static final String LIB_INE = "initialNbEntries";      
  static final String LIB_NBENTRIES = "NbEntries";
  static final String LIB_NTTO = "nbTryToOpen";
  static final String LIB_NMTTO = "nbMaxTryToOpen";
  static final String LIB_NEW_ENTRY = "newEntry";
  static final String LIB_CANT_ADD_NEWENTRY = " CANT ADD NEWENTRY";
  static final String LIB_NEWENTRY_ADDED = " NEW ENTRY ADDED";
  
  static final String LIB_METHOD_SSTMTO = "setStateStoppedTooManyTryToOpen";
  static final String LIB_METHOD_IAE = "initAllEntries";
  static final String LIB_METHOD_IOE = "initOneEntry";
  static final String LIB_METHOD_ADDNEW = "addNewEntry";
  static final String LIB_METHOD_STARTSUPERV = "startSupervisor";
  
  /**
   * Value meaning no retry timer is armed; getStartPendingDelay also returns it when nothing is
   * pending.
   */
  static long NODELAY = -1L;
  
  static final String LABEL_STATE = "state";
  static final String LABEL_HAS_ENOUGH_ENTRIES = "hasEnoughtEntries" ;
  static final String LABEL_HAS_STATE_MODIFIED ="hasStateModified" ;

  
  private final IIxvodexClient.ETypeClient typeClient;
  private CPoolEntriesDef pEntriesDef ;
  private final CPoolEntries pPoolEntries;  
  private CPoolEntries.CEntries pEntries;
  /**
   * Starts as stopped (4) while pKnownState is 0, so the first run cycle always sees a change,
   * removes any entries and publishes the stopped state. Opening only begins after setStateStarted
   * or setStateUnlocked.
   */
  private int pFutureState = 4;
  /**
   * Last index handed out by getNewEntryIdx. It only grows, so the first entry gets 1 and indices
   * are never reused within this supervisor.
   */
  private int pIdxEntry = 0 ;
  private int pKnownState = 0 ;
  private final long pMaxDelayBeforeRetryOpen;  
  private final int pMaxTryToOpen;
  private long pMaxUnuseTime = -1 ;
  private CMemoReplyMessages pMemoReplyMessages = null ;
  /**
   * Failed opens since the last raz. Successes do not reset it, so failures spread over several
   * cycles still add up toward pMaxTryToOpen.
   */
  private int pNbTryToOpen = 0 ;
  /**
   * Time in milliseconds at which the retry timer was armed, or NODELAY.
   */
  private long pStartDelayBeforeRetryOpen = NODELAY;
  /**
   * Number of consecutive run cycles that purged at least one entry on error; read by
   * sleepTempoIntelligent.
   */
  private int pStateFailed = 0;
  
  CPoolThreadSupervisor( CPoolEntries aPoolEntries, String aId ) throws CCommException
  {
    super(aPoolEntries,aId);
    pPoolEntries = aPoolEntries;
    pEntriesDef = aPoolEntries.getEntriesDef();
    
    
    // The comparison ignores case, and a null or any other value selects JULIET.
    if ("kilo".equalsIgnoreCase(pEntriesDef.getImpCli()))
    {
      typeClient = IIxvodexClient.ETypeClient.KILO ;
    }
    else 
    {
      typeClient = IIxvodexClient.ETypeClient.JULIET ;
    }
    
    pEntries = aPoolEntries.getEntries();
    pMaxTryToOpen = pPoolEntries.getConfig().getNbTryOpen();
    pMaxDelayBeforeRetryOpen = pPoolEntries.getConfig().getRetryDelayOpen();
    
    // The definition's own max unuse time wins when positive; otherwise the config value is used.
    // A value of -1 turns off the unused-entry cleanup in doSuicideEntries.
    pMaxUnuseTime = pEntriesDef.getMaxUnuseTime();
    if (pMaxUnuseTime <= 0)
    {
      pMaxUnuseTime = pPoolEntries.getConfig().getMaxUnuseTime();
    }
    logMaxUnuseTime();
    // The thread is started last, after every field it reads in run has been assigned.
    startPoolThread();
    traceEndConstructor();
  }
  
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    super.addDescrInSB(aSB); 
    CStringFacilities.addInStringDescr(aSB, LABEL_STATE, getStateInString());
    CStringFacilities.addInStringDescr(aSB, LABEL_HAS_ENOUGH_ENTRIES, String.valueOf(hasEnoughtEntries()), getNbEntries());    
      
    CStringFacilities.addInStringDescr(aSB, LABEL_HAS_STATE_MODIFIED,hasStateModified());
    return aSB ;
  }
  
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LABEL_STATE,new String[]{getStateInString()});
    aTB.appendDescr("continue", canContinue());
      aTB.appendDescr("isAlive", isAlive());
    return aTB ;
  }
  
  /**
   * Builds label "alias"§context, the first line shared by this class's log messages.
   */
  private StringBuilder addLogLinInSB( StringBuilder aLine, String aLogLabel  )
  {
    aLine.append(aLogLabel);
    aLine.append(' ');
    aLine.append('"');
    aLine.append( pPoolEntries.getAlias() );
    aLine.append('"') ;
    aLine.append( '\u00a7' );
    aLine.append( pPoolEntries.getContext().toStringDescr() ); 
    return aLine ;
  }
  
  private boolean addNewEntry()
  {
    if (pTracer.traceLevelFilter(9) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_ADDNEW);
      pTracer.trace(this,9,wTB);pTracer.pushTraceBuffer(wTB);
    }

    boolean wOpenOk = false ;
    // Each attempt gets a fresh index, including attempts that fail.
    CPoolEntry wPoolEntry = new CPoolEntry(pPoolEntries,getNewEntryIdx(),pPoolEntries.getPoolExecutor(),typeClient);
    // Only an entry that opened joins the pool. A failed one hands its reply messages to the stop
    // log, is disposed and counts as one failed try.
    if (wPoolEntry.open() )
    {
      pEntries.add(wPoolEntry);
      wOpenOk = true ;
      if (pTracer.traceLevelFilter(9) )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ADDNEW);
        wTB.append(LIB_NEWENTRY_ADDED);
        wTB.appendDescr(LIB_NBENTRIES,getNbEntries());
        wTB.appendDescr(wPoolEntry);
        pTracer.trace(this,9,wTB);
        pTracer.pushTraceBuffer(wTB);
      }
    }
    else
    {
      if (pTracer.traceLevelFilter(9) )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ADDNEW);
        wTB.append(LIB_CANT_ADD_NEWENTRY );
        wTB.appendDescr(wPoolEntry);
        pTracer.trace(this,9,wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      if (wPoolEntry.hasMemoReplyMessages())
      {
        appendMemoReplyMessages(wPoolEntry.getMemoReplyMessages());
      }
      wPoolEntry.dispose();
      wPoolEntry = null ;
      addOneTryToOpen();
    }
    return wOpenOk ;
  }

  private void addOneTryToOpen()
  {
    pNbTryToOpen++;
  }
  
  private void appendMemoReplyMessages(String aReplyMessages)
  {
    if (!hasMemoReplyMessages())
    {
      pMemoReplyMessages = new CMemoReplyMessages();
    }
    pMemoReplyMessages.add(aReplyMessages);
  }
  
  @Override
  protected void dispose()
  {
    super.traceStartDispose();

    // The thread is stopped and joined before the entry references are cleared, because the run
    // loop dereferences them on every cycle.
    killPoolThread(DEFAULT_JOIN_DURATION);
    pEntriesDef = null;
    pEntries = null ;  
    
    super.endOfDispose();
  }
  
  private void doSuicideEntries()
  {
    // -1 means no maximum unuse time; any other value lets the entries close those that have been
    // idle longer than it.
    if ( pMaxUnuseTime != -1 )
    {
      pEntries.doSuicideUnUseEntry(pMaxUnuseTime);
    }
  }
  
  private int getCurrentTryToOpen()
  {
    return pNbTryToOpen ;
  }
  
  private String getCurrentTryToOpenInStr()
  {
    return String.valueOf(getCurrentTryToOpen() );
  }
  
  private int getInitialNbEntries()
  {
    return pEntriesDef.getInitialNbEntries();
  }
  
  private String getMemoReplyMessages()
  {
    return hasMemoReplyMessages() ? pMemoReplyMessages.getMessages() : "" ;
  }
  
  private int getNbEntries()
  {
    return pEntries.size();
  }
  
  private int getNbMaxTryToOpen()
  {
    return pMaxTryToOpen ;
  }
  
  private String getNbMaxTryToOpenInStr()
  {
    return String.valueOf(getNbMaxTryToOpen());
  }
  
  private int getNewEntryIdx()
  {
    pIdxEntry++;
    return pIdxEntry ;
  }
  
  /**
   * Returns the milliseconds left before an automatic retry. With a 30000 ms delay armed at
   * t=1000, a call at t=11000 returns 20000, and after t=31000 the value turns negative. Returns
   * NODELAY when no timer is armed.
   */
  synchronized long getStartPendingDelay()
  {
    return hasStartDelayBeforeRetryOpen() ? this.pMaxDelayBeforeRetryOpen - (System.currentTimeMillis() - pStartDelayBeforeRetryOpen ): NODELAY;
  }
  
  String getStateInString()
  {
    return pPoolEntries.stateToString(pKnownState);
  }
  
  private boolean hasEnoughtEntries()
  {
    // With an initial count of 0 this is always true, so no entry is ever opened.
    return getNbEntries() >= pEntriesDef.getInitialNbEntries()  ;
  }

  private boolean hasMemoReplyMessages()
  {
    return pMemoReplyMessages != null ;
  }
  
  synchronized boolean hasStartDelayBeforeRetryOpen()
  {
    return pStartDelayBeforeRetryOpen != NODELAY;
  }
  
  /**
   * True while a requested state has not yet been applied by the run loop.
   */
  private synchronized boolean hasStateModified()
  {
    return pKnownState != pFutureState ;
  }
  
  private boolean hasTooManyTryToOpen()
  {
    // With a maximum of 0 or less this is true from the start, so initAllEntries opens nothing.
    return pNbTryToOpen >= pMaxTryToOpen ;
  }

  /**
   * Runs when the started state is applied. It resets the try counter, collected messages and
   * retry timer, then opens entries one at a time until the initial count is reached or the tries
   * run out.
   */
  private void initAllEntries()
  {
    if (pTracer.traceLevelFilter(9) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_IAE);
      wTB.appendDescr(LIB_INE,getInitialNbEntries());
      pTracer.trace(this,9,wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
    raz();
    while(!hasEnoughtEntries() && !hasTooManyTryToOpen() ) 
    {
      initOneEntry();
    }
  }
  
  private void initOneEntry()
  {
    boolean wNewEntry = addNewEntry();
    
    if (pTracer.traceLevelFilter(9) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_IOE);
      wTB.appendDescr(LIB_NEW_ENTRY,wNewEntry);
      wTB.appendDescr(LIB_NBENTRIES,getNbEntries());
      wTB.appendDescr(LIB_NTTO,getCurrentTryToOpen());
      wTB.appendDescr(LIB_NMTTO,getNbMaxTryToOpen());
      pTracer.trace(this,9,wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
    // Checked after every attempt, so the attempt that reaches the maximum at once logs, requests
    // the stop and marks the pool unavailable. The stop itself is applied on the next run cycle.
    if  ( hasTooManyTryToOpen() )
    {
      logStopTryToOpen();
      setStateStoppedTooManyTryToOpen();
      pPoolEntries.setStateUnavailable() ;
    }
    else if (!wNewEntry )
    {
      // Pauses 2 s between consecutive failed opens.
      sleepTempo(2000L);
    }
  }
  
  private synchronized boolean isDelayBeforeRetryOpenExpired()
  {
    // The test is strictly greater, so with 30000 ms armed at t=1000 it becomes true from t=31001.
    // It is always false while no timer is armed.
    return hasStartDelayBeforeRetryOpen() && System.currentTimeMillis() - pStartDelayBeforeRetryOpen >pMaxDelayBeforeRetryOpen;
  }
  
  private boolean isStarted()
  {
    return (pKnownState == 2) ;
  }
  
  private boolean isStopped()
  {
    return 4 == pKnownState;
  }
  
  private void logMaxUnuseTime()
  {
    IFormatedLog wLogger = pEntries.getLogger();
    wLogger.logLine(this,"ThreadSupervisor. Max unuse time : "+pMaxUnuseTime);    
  }
  
  private void logPurgeOnErrorEntries(int aNbEntriesPurged)
  {
    if (aNbEntriesPurged > 0)
    {
      StringBuilder wLine = new StringBuilder();
      String wMess = getPoolResources().getLabel("log.purge.entries.on.error");
      addLogLinInSB(wLine,wMess);
      
      StringBuilder wText = new StringBuilder();
      CStringFacilities.addInStringDescr(wText,"NbEntriesDestroyed",aNbEntriesPurged);
      
      pLogger.logLine(this,wLine.toString(),wText.toString());
    }
  }
  
  private void logStopTryToOpen()
  {
    StringBuilder wLine = new StringBuilder();
    String wMess = getPoolResources().getLabel("log.superv.stop.try.open");
    addLogLinInSB(wLine,wMess);
    
    StringBuilder wErr = new StringBuilder();
    // Fills the message with the current and maximum try counts as strings, for example 5 and 5.
    wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open",new Object[]{getCurrentTryToOpenInStr(),getNbMaxTryToOpenInStr() } ));
    wErr.append('\n');
    
    wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open.2"));
    
    // Reply messages collected from failed opens since the last raz are appended only when there
    // are any.
    if (hasMemoReplyMessages())
    {
      wErr.append('\n');
      wErr.append(getPoolResources().getMessage("pool.superv.stop.try.open.3"));
      wErr.append('\n').append(getMemoReplyMessages());
    }
    pLogger.logErr(this,wLine.toString(),wErr.toString());
  }
  
  /**
   * Returns the number of entries removed and updates pStateFailed: three purging cycles in a row
   * give 3, and a cycle with no purge sets it back to 0.
   */
  private int purgeOnErrorEntries()
  {
    int nb = pEntries.purgeOnErrorEntries();
    
    if (nb>0)
    {
      pStateFailed++;
    }
    else
    {
      pStateFailed = 0;
    }
    return nb;
  }
  
  private void raz()
  {
    razNbTryToOpen();
    razMemoReplyMessages();
    razStartDelayBeforeRetryOpen();
  }
  
  private void razMemoReplyMessages()
  {
    pMemoReplyMessages = null ;
  }
  
  private void razNbTryToOpen()
  {
    pNbTryToOpen = 0 ;
  }
  
  void razStartDelayBeforeRetryOpen()
  {
    pStartDelayBeforeRetryOpen = NODELAY;
  }
  
  private void removeAllEntries()
  {
    if (pTracer.traceLevelFilter(9) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("removeAllEntries");
      wTB.appendDescr("nbEntries",getNbEntries());
      pTracer.trace(this,9,wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    pEntries.dispose();
  }
  
  @Override
  public void run()
  {
    super.run();

    
    // Announces the start of supervision in the father pool's action log before the first cycle.
    String wMess = getPoolResources().getLabel("log.supervisor.start", new Object[]{ pPoolEntries.getAlias()} );
    pPoolEntries.getFatherPool().logPoolAction(wMess);
    
    
    try
    {
      // Each cycle runs in this order: close unused entries, purge erroring ones, apply any
      // requested state, then top up entries or check the retry timer, then sleep.
      while(  canContinue()  )
      {
        if ( pTracer.traceLevelFilter(10 ) )
        {
          traceRunning(DEFAULT_TRACE_DELAY, toStringDescr() );
        }

        
        doSuicideEntries();
        
        logPurgeOnErrorEntries( purgeOnErrorEntries() );

        if ( hasStateModified() )
        {
          // The known state is updated before acting on it. So a stop requested while entries are
          // being opened differs from it again and is applied on the next cycle.
          setKnownState( pFutureState);
          
          
          if (pTracer.traceLevelFilter(9) )
          {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("run");
            wTB.appendDescr("state",new String[]{getStateInString()});
            wTB.appendDescr("runnigDuration",new String[]{getRunningDurationJJHHMMSSmmm()});
            pTracer.trace(this,9,wTB);
            pTracer.pushTraceBuffer(wTB);
          }
          
           // A locked state (22) neither removes nor opens entries. Since it is neither started
           // nor stopped, the top-up and retry branches below skip it too.
           if ( 4 == pKnownState )
           {
             removeAllEntries();
           }
           else if (2 == pKnownState )
           {
             initAllEntries();
           }
           // Publishes the applied state to the pool once its entries have been removed or opened.
           pPoolEntries.setState(pKnownState);
        }
        
        // While started, at most one missing entry is opened per cycle, and the try counter is not
        // reset here.
        if ( isStarted() && !hasEnoughtEntries() && !hasTooManyTryToOpen() )
        {
          initOneEntry();
        }
        else if (isStopped() && pPoolEntries.isAutoStart() && isDelayBeforeRetryOpenExpired() )
        {
          setStateStarted();
        }

        sleepTempo();
        
      }
    }
    catch(Throwable e)
    {
      // Any throwable ends the loop and supervision for good. It is traced, printed and logged,
      // and traceEndRunning still runs.
      pTracer.trace(this,"run",e);
      e.printStackTrace();
      String wTitle = getPoolResources().getLabel("log.pool.cant.supervis");
      pLogger.logLine(this,wTitle,e);
    }

    traceEndRunning();  
  }
  
  private synchronized void setFutureState(int aState)
  {
    pFutureState = aState ;
  }

  private synchronized void setKnownState(int aState)
  {
    this.pKnownState = aState ;
  }

  synchronized void setStartDelayBeforeRetryOpen()
  {
    setStartDelayBeforeRetryOpen(System.currentTimeMillis());
  }
  
  synchronized void setStartDelayBeforeRetryOpen(long aStartTime)
  {
    pStartDelayBeforeRetryOpen = aStartTime;
  }
  
  /**
   * Locked is state 22. Unlocking requests started (2), which reopens entries up to the initial
   * count.
   */
  void setStateLocked()
  {
    setFutureState(22);
  }

  void setStateStart(boolean aStartState)
  {
    setFutureState(aStartState ? 2 : 4 );
  }

  void setStateStarted()
  {
    setStateStart(true);
  }

  void setStateStopped()
  {
    setStateStart(false);
  }

  /**
   * Requests the stop. With auto start it also arms the retry timer at the current time, so the
   * run loop restarts the pool once pMaxDelayBeforeRetryOpen has passed.
   */
  void setStateStoppedTooManyTryToOpen()
  {
    setStateStopped();

    if ( pPoolEntries.isAutoStart())
    {
      setStartDelayBeforeRetryOpen();
      
      if (pTracer.traceLevelFilter(9) )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_SSTMTO);

        pTracer.trace(this,9,wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      
    }
  }
  
  void setStateUnlocked()
  {
    setFutureState(2);
  }

  // the sleep grows with the number of consecutive cycles that purged entries on error
  void sleepTempoIntelligent()
  {
    long sleepDuration;
    if (pStateFailed > 0)
    {
      // Integer division: with pStateFailed at 25 the quotient is 2, giving twice pSleepDuration;
      // from 1 to 9 the quotient is 0.
      sleepDuration = (pStateFailed/10) * pSleepDuration;
      sleepTempo(sleepDuration);
    }
    else
    {
      sleepTempo(this.pSleepDuration);
    }
  }

  @Override
  void startPoolThread() throws CCommException
  {
    if (pTracer.traceLevelFilter(9) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_STARTSUPERV);
      pTracer.trace(this,9,wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
    try
    {
      // Priority 4 is one below Thread.NORM_PRIORITY (5).
      pThread.setPriority(4);
      pThread.start();      
    }
    catch (IllegalThreadStateException e1)
    {
      // Thread.start throws IllegalThreadStateException if the thread was already started; this is
      // reported as CCommException code 53 with the supervisor id.
      String wMessages = getPoolResources().getMessage("error.pool.distrib.cant.start",new Object[]{getId()});
      throw new CCommException(53,wMessages);
    }
  }
}
