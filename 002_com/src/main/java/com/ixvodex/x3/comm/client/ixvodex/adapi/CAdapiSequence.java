package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiRequest;

/**
 * An instance of this class represents an active sequence (only one sequence could be active).
 * Sequence represents exchanges with the server.</br>
 * A sequence is created to run a sequence of request/reply to the server side.
 * The object instantiated manages the building of the various ixvodex request.
 *
 */
@SuppressWarnings("unused")
public class CAdapiSequence implements Runnable
{
   private static final String THREAD_NAME_PREFIXE = "X3_CAdapiSequence_";
   /**
    * 120000 ms is two minutes, used when the client config gives no timeout.
    */
   public static final long TIME_MAX = 120000; //In milliseconds
   /**
    ** The client instance calling the sequence.
    ** Note: The reference on the client entity is useful to get access to the IO socket
    ** all along the sequence, but also to communicate the result of the
    ** execution of this sequence.
    */
   protected CAdapiClient pAdapiExtremite;
   /** The object that is going to receive sequence execution result*/
   protected IAdapiSequenceLauncher pLauncher = null;
   private int pOrderToSend = 0;
   /** The reply to encapsulate the final sequence execution result.*/
   protected CAdapiReply pReply = null;
   /** Indicates if an error occurred during the execution */
   private CAdapiException pRunningError = null;
   /** Holds the reference on the sequence execution thread */
   protected Thread pSequenceThread = null;
   private long pTimeWaitMax = TIME_MAX;
   /** A shortcut to the client tracer*/
   protected ITracer pTracer;
   private boolean pWaitForSequenceOk = true;
   /** Set once the sequence thread has notified its end */
   private boolean pSequenceEnded = false;

   /**
    ** constructs a sequence instance
    ** @param aAdapiExtremite The client instance calling the sequence.
    */
   public CAdapiSequence(CAdapiClient aAdapiExtremite)
   {
      pAdapiExtremite = aAdapiExtremite;
      pTracer = pAdapiExtremite.getTracer();
      CAdapiClientConfig wConfig = aAdapiExtremite.getAdapiClientConfig();
      long wTimeout = wConfig.getSequenceTimeOut();
      // Any value of zero or more overrides the default; zero makes Object.wait block with no time
      // limit.
      if (wTimeout > -1)
         pTimeWaitMax = wTimeout;
   }

   /**
    ** Notifies the launcher, or the waiting thread, that the sequence has ended
    */
   protected synchronized void breakWaiting()
   {
      //Warn that all is ok
      if (pLauncher != null)
      {
         // Async mode: the launcher gets the reply, which may still be null.
         doTraceLine(this,5,".breakWaiting:\tnotify the launcher");
         pLauncher.storeSequenceReply(pReply);
      }
      else
      {
         doTraceLine(this,5,".breakWaiting:\tnotify the mainThread");
         // Wakes the caller blocked in doWaitReply; the method is synchronized because notify
         // needs this object's monitor.
         pSequenceEnded = true;
         notify();
      }
      //Indicate that the sequence is ended
      pAdapiExtremite.realeaseActiveSequence();
   }

   /**
    ** stops the sequence thread and waits for its end
    @throws CAdapiException   if error occurs while closing
   */
   protected void close() throws CAdapiException
   {
      doTraceLine(this,1,".close: ");
      try
      {
         if (pSequenceThread != null && pSequenceThread.isAlive() )
         {
            // Clearing the flag ends the run loop after its current pass, and join then waits for
            // the thread to finish.
            setWaitForSequenceOk(false);
            pSequenceThread.join();
         }
      }
      catch (InterruptedException e)
      {
         // An interrupted join is only traced; the thread reference is still cleared below.
         doTraceLine(this,1,"CAdapiSequence.close: closed !");
      }
      finally
      {
         pSequenceThread = null;
      }
   }

   /**
    ** Handles the given request; does nothing by default.
    ** @param aRequest  represents the ixvodex request to deal with
    */
   protected void doRequest(CAdapiRequest aRequest)
   {
   }

   /**
    * Traces a line through the client tracer.
    * @param aObj The caller
    * @param aLevel The trace level
    * @param aLine The line to be traced
    */
   protected void doTraceLine(Object aObj,int aLevel,String aLine)
   {
      pTracer.trace(aObj,aLevel, aLine);
   }

   /**
    ** waits for the active sequence to notify ok
    @throws InterruptedException   The waiting was interrupted.
    */
   private synchronized void doWaitReply() throws InterruptedException
   {
      // Returns at once if the end was already notified, else on notify or after pTimeWaitMax ms;
      // a timeout does not throw here.
      if (!pSequenceEnded)
         this.wait(pTimeWaitMax);
   }

   /**
    * A shortcut to access the parent ixvodex client
    * @return The owner adapi client instance
    */
   public CAdapiClient getExtremite()
   {
      return pAdapiExtremite;
   }

   /**
    * The intance that is going to trigger the sequence launch, and retrieves the
    * sequence included in the datas.
    * @return The reference on the launcher instance
    */
   protected IAdapiSequenceLauncher getLauncher()
   {
      return pLauncher;
   }

   protected synchronized int getOrderToSend()
   {
      return pOrderToSend;
   }

   /**
    * Indicates if an error occurs during the sequence.
    * @return A boolean
    */
   protected boolean hasRunningError()
   {
      return pRunningError != null; 
   }

   /**
    * Indicates if the sequence is OK
    * @returns True if all goes fine
    */
   protected synchronized boolean isWaitForSequenceOk()
   {
      return pWaitForSequenceOk;
   }

   /**
    * Used to remove all references, typically this can be done when closing the client.
    */
   public void releaseRefs()
   {
      pAdapiExtremite = null;
   }

   @Override
   public void run()
   {
      pWaitForSequenceOk = true;
      // The loop keeps going until the flag is cleared by an error or by close.
      while (pWaitForSequenceOk)
      {
         try
         {
            switch (getOrderToSend() )
            {
               // With only a default branch, every order value throws, so the first pass records
               // error 22 and stops the loop.
               default: throw new CAdapiException(22,"Unexpected step ???");
            }
         }
         catch (CAdapiException e)
         {
            this.setRunningError(new CAdapiException(22,e.toString()) );
            setWaitForSequenceOk(false);
         }
      }
      // Always reached once the loop ends, so the waiter or launcher is told on both success and
      // failure.
      breakWaiting();
   }

   /**
    * Method to start the sequence and wait for the reply.
    * @return CAdapiReply The sequence reply.
    * @throws CAdapiException
    */
   public CAdapiReply runSequence() throws CAdapiException
   {
      // Blocks the calling thread until the sequence notifies, the timeout runs out, or the wait
      // is interrupted.
      startSequence();
      try
      {
         waitReply();
      }
      catch (CAdapiException e2)
      {
         // Adds the sequence thread's error text to the wait failure before it is rethrown as code
         // 21.
         if (this.hasRunningError() )
         {
            e2.addComplement(pRunningError.getMessage());
         }

         StringBuilder wSBe = new StringBuilder(".runSequence:\tERROR");
         wSBe.append(e2.getMessage());
         this.doTraceLine(this,0,wSBe.toString());

         throw  new CAdapiException(CAdapiException.SEQ_ERROR, e2.getMessage());
      }
      if (this.hasRunningError())
      {
         StringBuilder wSB = new StringBuilder(".runSequence:\tERROR");
         wSB.append(pRunningError.getMessage());
         this.doTraceLine(this,0,wSB.toString());
         // An error from the sequence thread is thrown as it is, not wrapped.
         throw pRunningError;
      }
      return pReply;
   }

   /**
    * This method is used to run a sequence asynchroneously.
    * @param aLauncher The launcher instance that is going to handle the datas retrieval and handling.
    * @throws CAdapiException
    */
   public void runSequenceAsync(IAdapiSequenceLauncher aLauncher) throws CAdapiException
   {
      // Must be set before starting, because breakWaiting picks the launcher or the notify path
      // based on it.
      pLauncher = aLauncher;
      startSequence();
   }

   protected synchronized void setOrderToSend(int aOrder)
   {
      pOrderToSend = aOrder;
   }

   /**
    * This method is called when an error occurrs while running the sequence.
    * @param aException The error received.
    */
   protected void setRunningError( CAdapiException aException)
   {
      pRunningError = aException;
   }

   protected synchronized void setWaitForSequenceOk(boolean aOk)
   {
      pWaitForSequenceOk = aOk;
   }

   private void startSequence() throws CAdapiException
   {
      // Reply and error are reset before the busy check, so a rejected start still clears the
      // previous results.
      pReply = null;
      this.setRunningError(null);
      // Only one sequence may be active per client; a second start fails with code 21.
      if (pAdapiExtremite.hasActiveSequence())
         throw new CAdapiException(CAdapiException.SEQ_ERROR,"Can't start sequence. There is already one running.");
      try
      {
         pSequenceThread = new Thread(this);
         // A daemon thread does not keep the JVM alive; nanoTime makes each thread name distinct.
         pSequenceThread.setDaemon(true);
         pSequenceThread.setName(THREAD_NAME_PREFIXE+System.nanoTime());
         pSequenceThread.setPriority(Thread.NORM_PRIORITY-1);
         pSequenceEnded = false;
         // The client is marked busy before start(), and cleared again if start() fails.
         pAdapiExtremite.setActiveSequence(this);
         pSequenceThread.start();
      }
      catch (IllegalThreadStateException e)
      {
         pAdapiExtremite.setActiveSequence(null);
         throw new CAdapiException(CAdapiException.SEQ_ERROR,"Can't start sequence, Exception=["+e.toString()+"]");
      }
   }

   /**
    * Obtains the string representation of this step number
    * @param aStep The cardinal of this step.
    * @return A String
    */
   protected String stepToString(int aStep)
   {
      return CAdapi.order2String(aStep);
   }

   protected void waitReply() throws CAdapiException
   {
      try
      {
         doWaitReply();
      }
      catch (InterruptedException e)
      {
         // On a quitte avant le resultat.
         throw new CAdapiException(CAdapiException.TIMEOUT,"Wait reply too long, Exception=["+e.toString()+"]");
      }
      finally
      {
         // close runs on timeout, interruption and normal return alike, so the sequence thread is
         // always stopped and joined here.
         close();
      }
      doTraceLine(this,1,".waitReply: End waiting");
      // The client's active sequence is cleared here as well as in breakWaiting.
      pAdapiExtremite.setActiveSequence(null);
      // -1 marks a completed sequence; any other order means it stopped mid-way, reported as code
      // 31 with the step name.
      if (pOrderToSend != -1)
         throw new CAdapiException(31,"Sequence not ended, CurrentStep=["+this.stepToString(pOrderToSend)+"]" );
   }
}
