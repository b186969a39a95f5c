/*
 * Runs pool requests on a dedicated thread as a sequence of ack calls sent to a pool entry.
 * runExecutor stores the entry and request, hands over the ack calls and wakes or starts the
 * thread; the inherited run loop then calls doExecute, which pops and sends each ack call until
 * none remain or the entry is on error. The outcome becomes the reply's status, the entry is
 * freed, the waiting caller is released, and the execution context is cleared so the thread waits
 * for the next runExecutor.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

@JmxGenerate
public class CPoolThreadExecutor extends CPoolThreadLock implements IDescriber, ITraceDescriber {

  static final String LABEL_HASACKCALL = "hasAckCall";
  static final String LIB_METHOD_BUILDACKCALLS = "buildAckCalls";
  static final String LIB_METHOD_EXECONEACKCALL = "execOneAckCall";
  static final String LIB_METHOD_STARTEXEC = "startExecutor";
  /**
   * Two minutes in milliseconds (1000 * 60 * 2 = 120000); both constructors replace it with longer
   * timeouts.
   */
  public static final long TIME_MAX = 1000 * 60 * 2;

  /**
   * Joins the father id and the launch number, so a father with id "X" and number 3 gives "X_T3".
   */
  private static String buildExcecutorId(CPoolObjectBase aFather, int aNumLauching) {
    return aFather.getId() + "_T" + aNumLauching;
  }

  /*----------------------------------------------------- Datas ---------------------------------------------------- */
  private CPoolAckCalls pAckCalls = null;
  CPoolEntry pPoolEntry = null;
  @JmxGenerate
  private int pNbExec = 0;
  CPoolRequest pPoolRequest = null;

  protected long pTimeOutReply = CPoolThreadExecutor.TIME_MAX;
  protected long pTimeoutSequence = CPoolThreadExecutor.TIME_MAX;

  @Deprecated
  CPoolThreadExecutor(CPoolObjectBase aFather, int aNumLauching, CPoolRequest aPoolRequest) throws CCommException {
    // This constructor passes a null stack and starts the sequence at once from the given request.
    super(aFather, buildExcecutorId(aFather, aNumLauching), null);
    pPoolRequest = aPoolRequest; // Save request to compute after
    pPoolRequest.getPoolReply().timerStartExecDuration();

    pPoolEntry = aPoolRequest.getEntry();
    // Ten minutes per sequence and five per reply, in milliseconds.
    pTimeoutSequence = 600000L;
    pTimeOutReply = 300000L;
    traceEndConstructor();

    startPoolSequence(aPoolRequest.getAckCalls());
  }

  CPoolThreadExecutor(CPoolObjectBase aFather, int aNumLauching, CPoolStack aStack) throws CCommException {
    super(aFather, buildExcecutorId(aFather, aNumLauching), aStack);
    pTimeoutSequence = 600000L;
    pTimeOutReply = 300000L;
    traceEndConstructor();
  }

  @JmxGenerate
  public int getNbExecution() {
    return pNbExec;
  }

  // Called by stack
  public void runExecutor(CPoolEntry aEntry, CPoolRequest aRequest) throws CException {
    pPoolEntry = aEntry;
    pPoolRequest = aRequest;
    pPoolRequest.getPoolReply().timerStartExecDuration();

    startPoolSequence(pPoolRequest.getAckCalls());
    if (isStop()) {
      startPoolThread();
    }
  }

  /**
   * add description of the thread
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, CPoolThreadExecutor.LABEL_HASACKCALL, String.valueOf(hasAckCall()),
        getNbAckCall());

    return aSB;
  }

  /**
   * add trace information of the Thread
   */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(CPoolThreadExecutor.LABEL_HASACKCALL, String.valueOf(hasAckCall()), getNbAckCall());
    return aTB;
  }

  /**
   * Wraps an exception that is not a CCommException into code 18, with a message built from the
   * request's spgm id and a short form of the error.
   */
  CCommException buildUncachedError(Throwable e, String aSpgmId) {
    String wErrorInfos = CException.eMiniInString(e);
    String wMess = getPoolResources().getMessage("error.pool.exec.uncached", new Object[] { aSpgmId, wErrorInfos });
    return new CCommException(18, wMess);
  }

  @Override
  protected void dispose() {
    super.traceStartDispose();
    // The thread is killed before its references are cleared, so a running doExecute is not left
    // with null fields.
    killPoolThread(DEFAULT_JOIN_DURATION);

    pAckCalls = null;
    pPoolEntry = null;
    pPoolRequest = null;
    super.endOfDispose();
  }

  /**
   * Execute one ackCall
   *
   * @param aAckCall ackCall to execute
   * @return the serverstatus of the execution
   * @throws CCommException
   */
  int execOneAckCall(CPoolAckCall aAckCall) throws CCommException {

    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(CPoolThreadExecutor.LIB_METHOD_EXECONEACKCALL);
      aAckCall.addDescrInTB(wTB);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    return pPoolEntry.sendActionCallRemote(aAckCall.getPoolRequest(), aAckCall.getSpgmArgs());

  }

  CPoolEntry getEntry() {
    return pPoolEntry;
  }

  IPoolEntriesLogger getEntriesLogger() {
    return getEntry().getEntriesLogger();
  }

  /**
   * @return the number of ackCall, -1 for none
   */
  int getNbAckCall() {
    return pAckCalls != null ? pAckCalls.size() : -1;
  }

  boolean hasAckCall() {
    return pAckCalls != null ? pAckCalls.hasAckCall() : false;
  }

  CPoolAckCall popAckCall() {
    return hasAckCall() ? pAckCalls.pop() : null;
  }

  @Override
  public void doExecute() {
    pNbExec++;
    traceExecutor();
    Throwable wError = null;
    int wStatus = -1;

    try {
      // An ack call counts as a sub-request only if others remain after it is popped, so with
      // three ack calls the first two are logged as sub-requests and the third is not, and wStatus
      // ends as the third call's result.
      while (canContinue()) {
        if (hasAckCall()) {
          CPoolAckCall wPoolAckCall = popAckCall();
          boolean wIsASubRequest = hasAckCall();
          if (wIsASubRequest) logLaunchSubRequest(wPoolAckCall);
          wStatus = execOneAckCall(wPoolAckCall);
          if (wIsASubRequest) logSubRequestEnd(wPoolAckCall);
        }

        // When the entry is on error, any remaining ack calls are left unsent.
        if (!hasAckCall() || getEntry().isOnError()) {
          // No More Server Request
          stopRunning();
        }
      }

    } catch (CCommException e) {
      wError = e;
    } catch (Throwable e) {
      // The spgm id for the error message is read from the request, so pPoolRequest must still be
      // set here.
      wError = buildUncachedError(e, pPoolRequest.getSpgmId());
    }

    if (wError != null) {
      pTracer.trace(this, "run", wError); // trace exception with method
      pPoolRequest.getPoolReply().setStatusNOTOK(wError);
    }

    // Update Main ServerStatus
    CIxvodexPoolReply wMainIxvodexPoolReply = pPoolRequest.getPoolReply();
    boolean wMainReplyHasServerStatus = wMainIxvodexPoolReply.hasServerStatus();

    // A status already on the reply is kept; only a reply without one takes the last executed
    // status.
    if (!wMainReplyHasServerStatus) {
      wMainIxvodexPoolReply.setServerStatus(wStatus);
    }

    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("run");
      wTB.appendDescr("serverStatus", wStatus);
      wTB.appendDescr("abnormalServerStatus", CIxvodexPoolReply.isServerStatusAbnormal(wStatus));
      wTB.appendDescr("mainReplyHasServerStatus", wMainReplyHasServerStatus);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // The entry is freed and the end is logged before the waiting caller is released, so the
    // caller never finds the entry still busy.
    pPoolRequest.getEntry().setFree(); // Before making the Main request waiting
    LogRequestEnd(pPoolRequest);
    pPoolRequest.breakWaitingReply();
    traceEndRunning();
    razExecutionContext();
  }

  /**
   * Clearing request and entry makes hasExecution false, so the run loop waits for the next
   * runExecutor instead of running this request again.
   */
  private void razExecutionContext() {
    pPoolRequest = null;
    pPoolEntry = null;
    setContinue(true); // Only in the execution Context
  }

  /**
   * Log Line for subrequest on GW
   *
   * @param aPoolAckCall
   */
  private void logLaunchSubRequest(CPoolAckCall aPoolAckCall) {

    IPoolEntriesLogger wLogger = getEntriesLogger();
    if (wLogger.isInfoLoggable()) {
      wLogger.logRequestInfo(this, "LaunchSub", aPoolAckCall.getPoolRequest().getLogInfos(';'));
    }
  }

  private void logSubRequestEnd(CPoolAckCall aPoolAckCall) {
    IPoolEntriesLogger wLogger = getEntriesLogger();
    if (wLogger.isInfoLoggable()) {
      wLogger.logRequestInfo(this, "ExecSubEnd", buildLogLine(aPoolAckCall.getPoolRequest()));
    }
  }

  /**
   * Trace executions
   */
  private void traceExecutor() {
    if ((pTracer != null) && pTracer.isTraceDebugOn()) {
      pTracer.trace(this, "Exec Request : Executor id=" + getId());
    }
  }

  /**
   * Log line for end of root Request on GW
   *
   * @param aRequest
   */
  private void LogRequestEnd(CPoolRequest aRequest) {
    IPoolEntriesLogger wLogger = getEntriesLogger();

    if (wLogger.isInfoLoggable()) {
      wLogger.logRequestInfo(this, "ExecEnd", buildLogLine(aRequest));
    }
  }

  /***
   * 
   * @param aRequest
   * @return request and reply
   */
  private String buildLogLine(CPoolRequest aRequest) {
    // Produces the request's log fields, then ';', then the reply's fields, all separated by ';'.
    StringBuilder wSB = new StringBuilder();
    aRequest.addLogInfosInSB(wSB, ';');// Param line
    wSB.append(';');
    aRequest.getPoolReply().addLogInfosInSB(wSB, ';'); // Result Service
    return wSB.toString();
  }

  /**
   * Waking the lock after storing the ack calls lets a thread parked in waitNextExecution go on to
   * doExecute.
   */
  void startPoolSequence(CPoolAckCalls aAckCalls) throws CCommException {
    pAckCalls = aAckCalls;

    braekWaiting();
  }

  /**
   * @see CPoolThreadLock#startPoolThread()
   */
  @Override
  protected void startPoolThread() throws CException {
    super.startPoolThread();
  }

  @Override
  protected boolean hasExecution() {
    return (pPoolRequest != null) && (pPoolEntry != null);
  }
}
