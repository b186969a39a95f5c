/*
 * Sequence that deletes a file on the server with a single TEFF order, built from the file passed
 * to runSequence. It ends once that reply completes and falls back to the base for error fetching.
 * It passes the no-listener constant instead of an activity listener. pNumFile and pFileSize stay
 * at -1 unless their setters are called.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

class CSequenceSadfsqFileDel extends CSequenceSadfsq implements Runnable
{
  static final int     ORDER_SADFSQ_TEFF = 311;

  static final String  LIB_SADFSQ_TEFF   = "SADFSQ_TEFF";

  private CSadFsqRequestTEFF pSadFsqRequestTEFF;
  private CSadFsqFile pSadFsqFile;

  private int         pNumFile      = -1;
  private int         pFileSize     = -1;

  
  public CSequenceSadfsqFileDel(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout)
  {
    super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, ISadfsqActivityListner.NO_LISTNER);
  }

  @Override
  String getActivityLib()
  {
    // Shows ??? as the path until runSequence stores the file.
    return String.format("FileDelete [%s]", (pSadFsqFile!=null ? pSadFsqFile.getCanonicalPath() : "???"));
  }
  
  @Override
  int getPercent()
  {
    return 100;
  }
  
  @Override
  int calcNextOrder(int aCurrentOrder)
  {
    if (hasLogicalError())
      return super.calcNextOrder(aCurrentOrder);

    if (!isCurrentOrderComplete())
      return aCurrentOrder;

    switch (aCurrentOrder)
    {
    // TEFF is the only order here, so its completion ends the sequence.
    case ORDER_SADFSQ_TEFF:
      return ORDER_END;

    default:
      return super.calcNextOrder(aCurrentOrder);
    }
  }

  @Override
  protected void doCurrentOrder() throws CCommException
  {
    switch (getOrderToSend())
    {
    case ORDER_SADFSQ_TEFF:
      // The request built in runSequence is sent on the first pass; repeats pass null, so the base
      // reuses it.
      sendSadFsqRequest(isNewOrderToSend() ? pSadFsqRequestTEFF : null);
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
    case ORDER_SADFSQ_TEFF:
      return super.readReplySadFsqRequest(aSegment);

    default:
      return super.doCurrentReply(aSegment);
    }
  }

  protected int getNumFile()
  {
    return pNumFile;
  }

  protected int getFileSize()
  {
    return pFileSize;
  }

  protected CSadFsqFile setSadFsqFile()
  {
    return pSadFsqFile;
  }

  protected CSadFsqRequestTEFF getSadFsqRequestTEFF()
  {
    return pSadFsqRequestTEFF;
  }

  @Override
  protected String order2String(int aOrder)
  {
    switch (aOrder)
    {
    case ORDER_SADFSQ_TEFF:
      return LIB_SADFSQ_TEFF;

    default:
      return super.order2String(aOrder);
    }
  }

  /**
   * The file and its request are stored before the parent starts, because doCurrentOrder sends the
   * stored TEFF request and getActivityLib reads the file.
   */
  CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, CSadFsqFile aSadFsqFile) throws CCommException
  {
    pSadFsqFile = aSadFsqFile;
    setSadFsqRequestTEFF(new CSadFsqRequestTEFF(pTracer, this, aSadFsqFile));

    return super.runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_TEFF, LIB_SADFSQ_TEFF);
  }

  protected void setNumFile(int aNumFile)
  {
    pNumFile = aNumFile;

    if (pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setNumFile");
      wTB.appendDescr("pNumFile", pNumFile);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  protected void setFileSize(int aFileSize)
  {
    pFileSize = aFileSize;

    if (pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setFileSize");
      wTB.appendDescr("FileSize", pFileSize);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  protected void setSadFsqFile(CSadFsqFile aSadFsqFile)
  {
    pSadFsqFile = aSadFsqFile;
  }

  protected void setSadFsqRequestTEFF(CSadFsqRequestTEFF aSadFsqRequestTEFF)
  {
    pSadFsqRequestTEFF = aSadFsqRequestTEFF;
  }
}
