package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/** this monitor go to read and read all the locks of the request cache service<br/>
   and if one of them is orphan it is removed</br>
 * this detection is based on the duration of the lock usage<br/>
 * but it could lead to remove a lock which the computing is not achieved<br/>
 * the consequence could be some error during the computing<><br/>
 * the duration of the lock usage can be set in the properties under the keyword:<br>
   <b>orphan.lock.max.duration</b> (in milliseconds)<br/>
 * if not set a default time  value is set to {@value CLockMonitor#DEFAULT_MAXDURATION}
 * @see CLockSvc
 */
class CLockMonitor extends Thread
{
///<summary>lock waiting time before removing it
   static final int                    DEFAULT_MAXDURATION   = 30 * 1000; // 30 seconds

///<summary>trace labels
   static final String                 LIB_METHOD_ENDMONITOR = "endmonitor";
   static final String                 LIB_METHOD_RUN        = "run";
   static final String                 LIB_REMOVE            = "Remove the orphan lock :";
   static final String                 LIB_START_MONITOR     = "start monitor";
   static final String                 LIB_STOP_MONITOR      = "stop monitor";

   /**
    * Appending System.nanoTime() gives each monitor thread a distinct name, which makes it easy to
    * pick out in a thread dump.
    */
   private static final String         THREAD_NAME_PREFIXE   = "X3_CLockMonitor_";


   /// <summary> flags indicating if the run method must be continued
   ///</summary>
   boolean                          pContinue             = true;

   ///<summary> service which contains the locks
   ///</summary>
   Hashtable<String, CLock>            pLocks;
   CLockSvc                            pLockSvc;

   ///<summary> lock waiting time before removing it
   int                                 pMaxDuration          = DEFAULT_MAXDURATION;

   ///<summary>trace object
   ITracer                             pTracer;


/** default constructor
 * @param aTracer trace object
 * @param aLockSvc service which contains the locks
 */
   CLockMonitor(final ITracer aTracer, CLockSvc aLockSvc) {
      // run in backgroung
      super.setDaemon(true);

      // for in dev in debug mode, set tn a "unique" for supervise
      super.setName( THREAD_NAME_PREFIXE + System.nanoTime() );
      // pLocks is the same Hashtable the service holds, not a copy. The monitor therefore sees
      // locks as they are added and removed, and unlock(key) acts on this same table.
      pTracer = aTracer;
      pLockSvc = aLockSvc;
      pLocks = pLockSvc.getLocks();
   }


   /**
    * Runs once the run loop has exited. After a stop request, mustContinue() is false, so the log
    * line reports true.
    */
   void endMonitor() {
      // since the class CLockMonitor is running in background
      // and is autonomous (it doesn't refer to CJob class spawner)
      // it has to locally create its own Trace buffer 

      if( pTracer.traceLevelFilter(1) ) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         {
            wTB.appendMethodName(LIB_METHOD_ENDMONITOR);
            wTB.append(LIB_STOP_MONITOR);
         }
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      pLockSvc.log(LIB_STOP_MONITOR + " " + !mustContinue() );
   }


   /**
    * Returns the first killable lock in the table's iteration order, or null when the table is
    * empty or no lock is killable. Only one lock is returned per call.
    */
   CLock getFirstLockToKill() {
      synchronized( pLocks ) {
      Iterator<Map.Entry<String, CLock>> wLocks = pLocks.entrySet().iterator();
      CLock wLock;
      while( wLocks.hasNext() ) {
         Map.Entry<String, CLock> wEntry = wLocks.next();
         wLock = wEntry.getValue();
         if( wLock.isKillable() )
            return wLock;
      }
      return null;
      }
   }


   /**
    * Each new CLock receives this value when it is created, so changing it later does not affect
    * locks that already exist.
    */
   long getMaxDuration() {
      return pMaxDuration;
   }


   /**
    * Reader and writer are both synchronized, so a stop request made on another thread is seen by
    * the monitor thread.
    */
   synchronized boolean mustContinue() {
      return pContinue;
   }


/** not supposed to be called directly
 * @see Runnable#run()
 */
   public void run() {

      // After this, the loop ends only when another thread calls setContinue(false).
      setContinue( true );

      // since the class CLockMonitor is running in background
      // and is autonomous (it doesn't refer to CJob class spawner)
      // it has to locally create its own Trace buffer 

      if( pTracer.traceLevelFilter(1) ) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         {
            wTB.appendMethodName(LIB_METHOD_RUN);
            wTB.append(LIB_START_MONITOR);
         }
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      pLockSvc.log(LIB_START_MONITOR + " " + mustContinue() );

      CLock wLock;
      String wKey;
      // While killable locks remain, they are removed one per pass with no pause. The 300 ms sleep
      // happens only when none is found.
      while( mustContinue() ) {
         wLock = getFirstLockToKill();
         if( wLock != null ) {
            wKey = wLock.getKey();
            if( pTracer.traceLevelFilter(5) ) {
               CTraceBuffer wTB = pTracer.popTraceBuffer();

               wTB.appendMethodName(LIB_METHOD_RUN);
               wTB.append(LIB_REMOVE);
               wLock.addDescrInTB(wTB);

               pTracer.trace(this, 5, wTB);
               pTracer.pushTraceBuffer(wTB);
            }
            // write in the logging file
            StringBuilder wSB = new StringBuilder();
            {
               wSB.append("KILL ORPHAN LOCK\u00c2\u00a7");
               wSB.append(wLock.toStringDescr());
            }
            CCacheLogSvc.getFormatedLog().logLine(this, wSB.toString());
            // The key is unlocked with a null exception, so the entry is removed rather than held.
            pLockSvc.unlock(wKey);
         }
         else {
            try {
               // Interruptions are swallowed here, so only the continue flag can stop the loop.
               Thread.sleep( 300 );
            }
            catch( Exception e ) {
            }
         }
      }
      endMonitor();
   }


   synchronized void setContinue(boolean aContinue) {
      pContinue = aContinue;
   }


/**
 * @param aMaxDuration give in string because theis method is called directly at startup
 */
   void setMaxDuration(String aMaxDuration) {
      try {
         // The value is in milliseconds. A null value (property not set) or a non-numeric one
         // falls back to 30000.
         pMaxDuration = Integer.parseInt(aMaxDuration);
      }
      catch( Exception e ) {
         // not a valid number, fall back to the default duration
         pMaxDuration = DEFAULT_MAXDURATION;
      }
   }


/** called by {@link CLockSvc} to stop properly this monitor
 */
   void stopMonitor() {
      // Waits at most 1 s for the loop to notice the flag, which may take up to one 300 ms sleep.
      // A monitor that was never started is left as it is.
      if( isAlive() ) {
         setContinue(false);
         try {
            join( 1000 );
         }
         catch( Exception e ) {
         }
      }
   }

}
