/*
 * Base for pool threads that loop between running work and sleeping on a lock until woken. run
 * keeps calling doExecute whenever hasExecution is true, pushes the thread back onto its pool
 * stack after each execution, and otherwise blocks in waitNextExecution until braekWaiting or
 * launchExec breaks the wait. The loop ends once the stop flag is set, and then dispose runs. The
 * stop flag starts true, so the first startPoolThread actually starts the thread.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

public abstract class CPoolThreadLock extends CPoolThread {
    
  static final String LIB_METHOD_STARTEXEC = "startExecutor";
  
  /*----------------------------------------------------- Datas ---------------------------------------------------*/

  protected CLockerBase pLock;
  protected CPoolStack pPoolStack;
  protected boolean pStop = true;
  
  /**
   * These record the outcome of the last wait (interrupted or woken) and when it began.
   */
  protected boolean wIntrerupted = false;
  protected boolean wWakeUped = false;
  protected long wStartWait;
  /*-----------------------------------------------------------------------------------------------------------------*/
  
  protected CPoolThreadLock(CPoolObjectBase aFather, ITracer aTracer, CPoolStack aPoolStack) throws CCommException {
    super(aFather);
    pTracer = aTracer;
    // The tracer is assigned first so the locker is built with it.
    pLock = new CLockerBase(pTracer);
    pPoolStack = aPoolStack;
  }
  /**
   * Add the thread in the stack
   */
  private void availablizeMe() {
    pTracer.trace("add thread in current stack");
    pPoolStack.push(this);
  }

  /**
   * Synchronized because the pool thread reads the flag while other threads set it.
   */
  protected synchronized boolean isStop() {
    return pStop;
  }

  public synchronized void setStop(boolean aStop) {
    pStop = aStop;
  }

  protected CPoolThreadLock(CPoolObjectBase aFather, String aId, CPoolStack aStack) throws CCommException {
    super(aFather,aId);
    pPoolStack = aStack;
    pLock = new CLockerBase(pTracer);
  }

  /**
   * Perform here executions
   */
  protected void doExecution() {
    
  }
  
  @Override
  protected void startPoolThread() throws CException {
    
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(CPoolThreadLock.LIB_METHOD_STARTEXEC);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    boolean wasStop = true;
    try {
      // Runs the thread one step below normal priority: 5 - 1 = 4.
      pThread.setPriority(Thread.NORM_PRIORITY - 1); // 4
      wasStop = isStop();
      // pStop turns false before the start so the new thread sees it; it is restored if the start
      // fails. Starting the thread twice raises IllegalThreadStateException, reported as code 53.
      setStop(false);
      pThread.start();
    } catch (IllegalThreadStateException e1) {
      setStop(wasStop);
      String wMessages = getPoolResources().getMessage("error.pool.sequence.cant.start", new Object[] { getId() });
      throw new CCommException(53, wMessages);
    }
  }
  
  
  public void launchExec() {
    pLock.breakWaiting();
  }

  @Override
  protected void dispose() {
    super.traceStartDispose();
    setStop(true);

    super.endOfDispose();

  }

  /**
   * User execution content.
   */
  protected abstract void doExecute();
  
  @Override
  public void run() {
    super.run();

    // The condition is checked after each pass, so at least one execution or wait happens even
    // when stop was set before run.
    do {
      if (hasExecution()) {
        doExecute();
        availablizeMe();
      } else {
        waitNextExecution();
      }
    } while (! isStop());
    
    // Thread stop
    dispose();
  }
  
  public void braekWaiting() {
    pLock.breakWaiting();
  }
  
  
  protected abstract boolean hasExecution();
  
  
  protected void join() {
    try {
      // Waits at most one second for the thread to end.
      pThread.join(1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  protected void waitNextExecution() {
  wIntrerupted = false;
  wWakeUped = false;

  wStartWait = System.currentTimeMillis();
    try {
      // The wait is prepared before it blocks, and the flags are reset first so they describe only
      // this wait.
      pLock.prepareWaiting();
      pLock.startWaiting(); // blocking
      wWakeUped = true;
    } catch (InterruptedException e) {
      wIntrerupted = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
