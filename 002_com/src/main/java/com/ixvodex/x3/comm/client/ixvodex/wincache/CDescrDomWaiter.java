/*
 * Polls a CDescrDom on a background thread until its description DOM reports loaded, while the
 * calling thread blocks on a CLocker for at most a given duration. startWaitDom creates and
 * prepares the locker, starts this thread and waits. run checks hasDescrDomLoaded every 50 ms for
 * up to 100 sleeps and calls stopWaiting on the locker once the DOM is loaded or an error occurs.
 * A failure from either thread is kept in pStoredException, which startWaitDom rethrows after the
 * wait ends. pThreadLocker is shared by both threads, and the caller sets it to null once its own
 * wait is over.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.cache.CCacheContext;

class CDescrDomWaiter extends Thread
{
    final static String LIB_LOADED                     = "loaded";
    final static String LIB_THRAED_ALIVE               = "Thread.isAlive";
    final static String LIB_METHOD_RUN                 = "run";
    final static String LIB_METHOD_START_WAIT          = "startWaitDom";
    final static String LIB_WAIT_START_WAIT            = "WAITDOM START WAIT";
    final static String LIB_WAIT_END_WAIT              = "WAITDOM END WAIT";
    final static String LIB_MAX_DURATION               = "MaxDuration";
    final static String LIB_NBTRY                      = "NbTrys";
    final static String KEYMESS_EXCEPTION_ASKING_DURATION = "error.winmanager.asking.duration";
    final static String KEYMESS_EXCEPTION_ASKING_CTX    = "error.winmanager.asking.ctx";
    final static String KEYMESS_EXCEPTION_ASKING_XML    = "error.winmanager.asking.xml";
    final static String KEYMESS_EXCEPTION_DURING_WAITING = "error.winmanager.waiting";
	IFormatedLog pLogger;
    CDescrDom      pAdapiWindow;
    IWinAsker      pWinAsker;
    int            pKindOfWindowDescr;
    String         pWindowId;
    CCacheContext  pCacheContext;
    ITracer        pTracer;
    /**
     * Written either by the polling thread in run's catch block or by the calling thread when the
     * locker wait fails; startWaitDom throws it at the end, so the last writer wins.
     */
    CDescrException pStoredException;
    CLocker        pThreadLocker;
    /**
     * With the 50 ms sleep below, 100 tries give about 5 seconds of polling, plus the time each
     * load check takes, before run gives up.
     */
    private static int MAX_NB_TRY_TO_WAIT_DESCR   = 100;
    private static long SLEEPING_WHEN_WAITING = 50; 

    CDescrDomWaiter(ITracer aTracer, IFormatedLog aLogger, IWinAsker aWinAsker, CDescrDom aAdapiWindow, int aKindOfWindowDescr, String aWindowId, CCacheContext aCacheContext
    )
    {
    	pStoredException = null;
        pTracer = aTracer;
        pLogger = aLogger;
        pKindOfWindowDescr = aKindOfWindowDescr;
        pWinAsker = aWinAsker;
        pAdapiWindow = aAdapiWindow;
        pWindowId = aWindowId;
        pCacheContext = aCacheContext;
    }

    /**
     * Fills the KEYMESS_EXCEPTION_DURING_WAITING format obtained from the asker with the window id
     * and the cache context's application id.
     */
    private String buildAdapiMessageException()
    {
        String wMessFormat = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_DURING_WAITING);
        return CStringFacilities.sprintf(wMessFormat, pWindowId, pCacheContext.getApplicationId());
        
        
    }

    /**
     * Builds up to three paragraphs separated by blank lines: the kind of XML with the window and
     * application, then the number of tries, and the ask duration only when getDescrDomAskDuration
     * is above 0.
     */
    private CDescrException buildCantWaitException(int aNbTry)
    {
        StringBuilder wMessage = new StringBuilder();


        {
            String wKindOfXml = CDescrDomManager.kindOfWindowDescrToString(pKindOfWindowDescr);
            String wMessFormatA = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_ASKING_XML);
            wMessage.append(CStringFacilities.sprintf(wMessFormatA, wKindOfXml, pWindowId, pCacheContext.getApplicationId()));
            wMessage.append('\n');
            wMessage.append('\n');
            String wMessFormatB = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_ASKING_CTX);
            wMessage.append(CStringFacilities.sprintf(wMessFormatB, String.valueOf(aNbTry)));

            long wDescrDomAskDuration = pAdapiWindow.getDescrDomAskDuration();
            	if (wDescrDomAskDuration > 0)
                {
            		wMessage.append('\n');
                    wMessage.append('\n');
                    String wMessFormatC = pWinAsker.getMessageForWinManager(KEYMESS_EXCEPTION_ASKING_DURATION);
                    wMessage.append(CStringFacilities.sprintf(wMessFormatC, String.valueOf(wDescrDomAskDuration)));
                }
        }
        return new CDescrException(CDescrException.CANT_GET_WINDOW_DESCR, wMessage.toString());
    }

    /**
     * Wraps any throwable that is not already a CDescrException as ERR_WHEN_GET_WINDOW_DESCR,
     * using the waiting message.
     */
    private CDescrException buildStoredWaiterException(Throwable aException)
    {
        return new CDescrException(CDescrException.ERR_WHEN_GET_WINDOW_DESCR, aException, buildAdapiMessageException());        
    }

    @Override
	public void run()
    {
        int wNbTrys = 0;
        // Every path that ends polling calls stopWaiting on the locker before control comes back
        // to this check.
        while (pThreadLocker.canContinue())
        {
            // Counting starts at 1, so tries 1 to 100 each sleep, and try 101 makes a last load
            // check before throwing.
            wNbTrys++;
            try
            {
                boolean wLoaded = pAdapiWindow.hasDescrDomLoaded();

                if (pTracer.isTraceDebugOn())
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_RUN);
                    wTB.appendDescr(LIB_NBTRY, wNbTrys);
                    wTB.appendDescr(LIB_LOADED, wLoaded);
                    
                    pTracer.trace(this,  9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }

                // The continue goes straight back to canContinue instead of sleeping, so a loaded
                // DOM ends polling without a further delay.
                if (wLoaded)
                {
                    pThreadLocker.stopWaiting();
                    continue;
                }

                // Example: at wNbTrys 101, 101 > 100 is true and the CANT_GET_WINDOW_DESCR
                // exception is thrown into the catch below.
                if (wNbTrys > MAX_NB_TRY_TO_WAIT_DESCR)
                    throw buildCantWaitException(wNbTrys);

                sleepWhenWaiting();
            }
            catch (Throwable e)
            {
            	// The exception built just above arrives here as a CDescrException and is kept as
            	// it is; any other throwable from the load check or from tracing is wrapped first.
            	if (e instanceof CDescrException){
            		pStoredException = (CDescrException) e;
            	} else {
            		pStoredException = buildStoredWaiterException(e);
            	}
                pLogger.logErr(this,  "ABNORMAL WAITING OF A FILE\u00c2\u00a7" + pAdapiWindow.toStringDescr(), pStoredException.toStringDescrMini());   
            	// The error is recorded before stopWaiting, so the caller finds it once its wait
            	// returns.
            	pThreadLocker.stopWaiting();
            }
        }
        // startWaitDom clears pThreadLocker when its own wait ends, so the field can already be
        // null by the time polling stops.
        if (pThreadLocker != null){
        	pThreadLocker.breakWaitingReply();
        }
    }
   
    /**
     * An interruption during the sleep is swallowed, and the loop simply polls again sooner.
     */
    private void sleepWhenWaiting() {
    	try{
    		sleep(SLEEPING_WHEN_WAITING);
    	} catch (Exception e){

    	}
    	
	}

    /**
     * Call this only once per instance, since Thread.start throws IllegalThreadStateException when
     * it is called a second time.
     */
    void startWaitDom(long aMaxDuration) throws CDescrException
    {

        // The locker is created and prepared before start, so the polling thread never sees a null
        // locker at its first canContinue check.
        pThreadLocker = new CLocker(pTracer, this);
        pThreadLocker.prepareWaiting();
        start();
        if (pTracer.isTraceCallsOn())
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_START_WAIT);
            wTB.append(LIB_WAIT_START_WAIT);
            wTB.appendDescr(LIB_THRAED_ALIVE, isAlive());
            wTB.appendDescr(LIB_MAX_DURATION, aMaxDuration);
            
            pTracer.trace(this,  1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        try
        {
            // Blocks for up to aMaxDuration. If the wait throws, the thread is killed through the
            // locker and the wrapped failure replaces any exception the poller stored.
            pThreadLocker.startWaiting(aMaxDuration);
        }
        catch (Exception e)
        {
            if (pTracer.isTraceCallsOn()){
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_START_WAIT);
                wTB.append('\t');
                wTB.append(buildAdapiMessageException());
                
                pTracer.trace(this,  wTB, e);
            }
            pThreadLocker.killThreadAfterWait(); 
            pStoredException = buildStoredWaiterException(e);
        }
        // Tells the polling thread, through its null check in run, that the caller no longer waits
        // on this locker.
        pThreadLocker = null;
                
        if (pTracer.isTraceCallsOn())
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_START_WAIT);
            wTB.append(LIB_WAIT_END_WAIT);
            
            pTracer.trace(this,  1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // The end trace is written before throwing, so it appears on both the success path and the
        // failure path.
        if (pStoredException != null){
            throw pStoredException;        	
        }
    }

}
