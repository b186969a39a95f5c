/*
 * Abstract base for request/reply sequences against the SADFSQ server, layered on the generic
 * sequence driver it extends. The driver calls doCurrentOrder to send and doCurrentReply to read;
 * this class handles the error-fetch order itself and passes every other order to the parent. Each
 * reply is parsed by the current request, whose status sets two flags, and calcNextOrder turns
 * those flags into the next order: fetch the error, repeat the same order, or end.
 * sendSadFsqRequest keeps the request object while an order repeats, so later replies are read
 * without rebuilding its buffer. Subclasses supply the activity text and percent for an optional
 * listener.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.CSequenceAdxd;
import com.ixvodex.x3.comm.util.ICommClient;

public abstract class CSequenceSadfsq extends CSequenceAdxd implements Runnable
{
  public static final int    ORDER_SADFSQ_LAUNCH_SERVER = 100;
  public static final String LIB_SADFSQ_LAUNCH_SERVER   = "SADFSQ_LAUNCH_SERVER";

  public static final int    ORDER_SADFSQ_STOP_SERVER   = 109;
  public static final String LIB_SADFSQ_STOP_SERVER     = "SADFSQ_STOP_SERVER";
  /**
   * Order chosen after any reply flagged as a logical error, to fetch that error; it is sent and
   * read entirely in this class.
   */
  static final int           ORDER_SADFSQ_GETERR        = 301;
  static final String        LIB_SADFSQ_GETERR          = "SADFSQ_GETERR";

  /**
   * Request whose reply is awaited; it is replaced only when a new order is sent and reused while
   * the same order repeats.
   */
  private CSadFsqRequest     pCurrentSadFsqRequest;

  /**
   * Only readReplySadFsqRequest writes these two flags, and calcNextOrder reads them to choose the
   * next order.
   */
  private boolean            pHasLogicalError           = false;
  private boolean            pCurrentOrderComplete      = false;

  private ISadfsqActivityListner pActivityListner;
  boolean hasActivityListner()
  {
    return pActivityListner!=null;
  }
  void setActivityListner(ISadfsqActivityListner aActivityListner)
  {
    pActivityListner = aActivityListner;
  }
  ISadfsqActivityListner getActivityListner()
  {
    return pActivityListner;
  }
  /**
   * Pushes the subclass's activity text and percent to the listener, and does nothing when none is
   * set.
   */
  void callActivityListner()
  {
    if (hasActivityListner())
    {
      getActivityListner().listenActivity(getActivityLib(), getPercent());
    }
  }
  
  abstract String getActivityLib();
  abstract int getPercent();
  
  public CSequenceSadfsq(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence,
                         long aTimeout, ISadfsqActivityListner aActivityListner)
  {
    super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout);
    setActivityListner(aActivityListner);
  }

  /**
   * An error comes first: a logical error switches to the error-fetch order even if the order is
   * complete. An incomplete order repeats under the same number, and otherwise the sequence ends.
   * Subclasses override this to chain further orders after a completed one.
   */
  int calcNextOrder(int aCurrentOrder)
  {
    if (hasLogicalError())
      return ORDER_SADFSQ_GETERR;

    if (!isCurrentOrderComplete())
      return aCurrentOrder;

    return ORDER_END;
  }

  @Override
  protected void doCurrentOrder() throws CCommException
  {
    switch (getOrderToSend())
    {
    case ORDER_SADFSQ_GETERR:
      // The request is built only on the first send of the order; a repeat passes null, and
      // sendSadFsqRequest reuses the stored request.
      sendSadFsqRequest(isNewOrderToSend() ? new CSadFsqRequestTERR(pTracer, this) : null);
      break;

    default:
      super.doCurrentOrder();
    }
  }

  @Override
  protected int doCurrentReply(CSegment aSegment) throws CCommException
  {
    switch (getOrderToSend())
    {
    case ORDER_SADFSQ_GETERR:
      return readReplySadFsqRequest(aSegment);

    default:
      return super.doCurrentReply(aSegment);
    }
  }

  protected CSadFsqRequest getCurrentSadFsqRequest()
  {
    return pCurrentSadFsqRequest;
  }

  /**
   * Running byte count that only subclasses add to; nothing here resets it, so it grows over the
   * object's life.
   */
  private int pTranferedSize = 0;

  protected void addToTranferedSize(int aTranferedSize)
  {
    pTranferedSize += aTranferedSize;
  }

  protected int getTranferedSize()
  {
    return pTranferedSize;
  }

  CSadfsqReply getSadfsqReply()
  {
    return (CSadfsqReply) super.getCommReply();
  }

  boolean hasLogicalError()
  {
    return pHasLogicalError;
  }

  boolean isCurrentOrderComplete()
  {
    return pCurrentOrderComplete;
  }

  protected int readReplySadFsqRequest(CSegment aSegment) throws CCommException
  {
    int wStatus = pCurrentSadFsqRequest.readReply(aSegment.getStream());

    if (pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("readReplySadFsqRequest");
      wTB.appendDescr("wStatus", new String[] { CSadFsqRequest.statusToString(wStatus) });
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // Status 4 sets the error and completes the order, so the error-fetch order follows. Statuses
    // 3 and 5 leave the order incomplete, so it is repeated. Status 6 completes it without error.
    // Any other status leaves both flags as the previous reply left them.
    if (wStatus == 4)
    {
      pHasLogicalError      = true;
      pCurrentOrderComplete = true;
    }
    else if (wStatus == 3)
    {
      pHasLogicalError = false;
      pCurrentOrderComplete = false;
    }
    else if (wStatus == 5)
    {
      pHasLogicalError = false;
      pCurrentOrderComplete = false;
    }
    else if (wStatus == 6)
    {
      pHasLogicalError = false;
      pCurrentOrderComplete = true;
    }

    return calcNextOrder(getOrderToSend());
  }

  protected void sendSadFsqRequest(CSadFsqRequest aSadFsqRequest) throws CCommException
  {
    boolean wIsNewOrderToSend = isNewOrderToSend();

    if (pTracer.traceLevelFilter(1))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("sendSadFsqRequest");
      wTB.appendDescr("NewOrderToSend", wIsNewOrderToSend);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    byte[] wBuffer = null;

    // On a repeat the buffer stays null, so nothing is written, but the reader is still set up for
    // the stored request's expected length.
    if (wIsNewOrderToSend)
    {
      pCurrentSadFsqRequest = aSadFsqRequest;
      wBuffer = pCurrentSadFsqRequest.buildBuffer();
    }

    // A new order must bring a non-null request, because the stored request is used here whether
    // or not anything was sent.
    int wWaitedLength = pCurrentSadFsqRequest.getWaitedLength();

    if (pTracer.traceLevelFilter(1))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("sendSadFsqRequest");
      wTB.appendDescr("BufferLenToSend", (wBuffer != null ? wBuffer.length : -1));
      wTB.appendDescr("WaitedLength", wWaitedLength);
      pTracer.trace(this, 1, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // The binary read length is set before the write, and reading is unlocked last, after the
    // request has been written and marked as sent.
    pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, wWaitedLength);

    if (wBuffer != null)
    {
      pSender.writeSegment(new CSegmentBinary(pTracer, pSender.mustTraceThisConnection(), wBuffer));
      pCurrentSadFsqRequest.setSent();
    }

    pSender.unlockSegmentReading();
  }

  @Override
  protected String order2String(int aOrder)
  {
    switch (aOrder)
    {
    case ORDER_SADFSQ_GETERR:
      return LIB_SADFSQ_GETERR;

    default:
      return super.order2String(aOrder);
    }
  }
  
  protected CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, int aOrderAfterLaunch, String aLib) throws CCommException
  {
    // Plain reply that carries the order to run after launch and its label.
    CSadfsqReply wReply = new CSadfsqReply(aOrderAfterLaunch, aLib);

    return runSequence(aSecureConnection, aUSER, aPASSWD, aOrderAfterLaunch, wReply);
  }
  
  protected CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, int aOrderAfterLaunch, CSadfsqReply aReply) throws CCommException
  {
    // The secure flag picks which server id the parent connects to.
    int wServeurId = aSecureConnection ? SERVER_SADFSQ_SECURE_ID : SERVER_SADFSQ_ID;
    
    return super.runSequence(wServeurId, aUSER, aPASSWD, aOrderAfterLaunch, aReply);
  }
}
