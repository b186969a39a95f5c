/*
 * Abstract base for file sequences that chain two orders: TOUF, sent with the request given to
 * runSequenceSadfsq, then SFER, built from the file number that TOUF returned. Each reply goes
 * through the base readReplySadFsqRequest, and once the TOUF request reports completion its file
 * number is stored for SFER. calcNextOrder moves TOUF to SFER and SFER to end as each one
 * completes, and hands errors and other orders to the base. The class also holds a transfer buffer
 * size kept within a fixed range, and an optional temp file that runSequence attaches to the
 * reply.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.ICommClient;

import java.io.File;

abstract class CSequenceSadfsqFile extends CSequenceSadfsq implements Runnable
{
  static final int           ORDER_SADFSQ_TOUF   = 310;
  static final String        LIB_SADFSQ_TOUF     = "SADFSQ_TOUF";
  static final int           ORDER_SADFSQ_SFER   = 311;
  static final String        LIB_SADFSQ_SFER     = "SADFSQ_SFER";

  private CSadFsqRequestTOUF pSadFsqRequestTOUF;
  private CSadFsqFile        pSadFsqFile;

  /**
   * Stays at -1 until a completed TOUF reply sets it; the SFER request is built from this value.
   */
  private int                pNumFile            = -1;
  /**
   * Stays at -1 until setFileSize is called; isEmptyFile is true only at 0.
   */
  private int                pFileSize           = -1;

  private File               pTempFile           = null;
  
  /**
   * Kept when the constructor gets zero or a negative size.
   */
  private int                pBufferSize         = 32768;
  
  static final int BUFFER_MIN = 4096;
  static final int BUFFER_STD = 32768;
  static final int BUFFER_MAX = 124928;

  CSequenceSadfsqFile(ITracer aTracer,
                      ICommClient aCommClient,
                      ISegmentSender aSegmentSender, 
                      long aTimeoutSequence, 
                      long aTimeout,
                      ISadfsqActivityListner aActivityListner,
                      int aBufferSize)
  {
    super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, aActivityListner);
    initBufferSize(aBufferSize);
  }

  /**
   * A size above zero is clamped to the range BUFFER_MIN to BUFFER_MAX: 1000 becomes 4096, 200000
   * becomes 124928, and 65536 stays as it is. Zero or a negative size keeps the current value.
   */
  protected void initBufferSize(int aBufferSize)
  {
    if(aBufferSize>0)
    {
      aBufferSize = aBufferSize>=BUFFER_MIN ? aBufferSize : BUFFER_MIN;
      aBufferSize = aBufferSize<=BUFFER_MAX ? aBufferSize : BUFFER_MAX;
      pBufferSize = aBufferSize;
    }
  }
  protected int getBufferSize()
  {
    return pBufferSize;
  }
  
  abstract Kind getKindOf();

  @Override
  int calcNextOrder(int aCurrentOrder)
  {
    // On an error the base picks the error-fetch order.
    if (hasLogicalError())
      return super.calcNextOrder(aCurrentOrder);

    if (!isCurrentOrderComplete())
      return aCurrentOrder;

    switch (aCurrentOrder)
    {
    case ORDER_SADFSQ_TOUF:
      return ORDER_SADFSQ_SFER;

    case ORDER_SADFSQ_SFER:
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
    case ORDER_SADFSQ_TOUF:
      // TOUF sends the request object given at the start instead of building a new one.
      sendSadFsqRequest(isNewOrderToSend() ? pSadFsqRequestTOUF : null);
      break;

    case ORDER_SADFSQ_SFER:
      // SFER is built only on its first send, from the number that TOUF stored; a repeat passes
      // null and the base reuses the stored request.
      sendSadFsqRequest(isNewOrderToSend() ? new CSadFsqRequestSFER(pTracer, this, getNumFile()) : null);
      break;

    default:
      super.doCurrentOrder();
    }
  }

  @Override
  protected int doCurrentReply(CSegment aSegment) throws CCommException
  {
    int wNextOrder;

    switch (getOrderToSend())
    {
    case ORDER_SADFSQ_TOUF:
      wNextOrder = super.readReplySadFsqRequest(aSegment);
      // The number is copied only once the TOUF request reports completion, so pNumFile stays at
      // -1 until then.
      if (pSadFsqRequestTOUF.isComplete())
      {
        setNumFile(pSadFsqRequestTOUF.getNumFile());
      }
      return wNextOrder;
    
    case ORDER_SADFSQ_SFER:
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

  protected CSadFsqFile getSadFsqFile()
  {
    return pSadFsqFile;
  }

  protected void setTempFile(File aTempFile)
  {
    pTempFile = aTempFile;

    if (pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setTempFile");
      wTB.appendDescr("TempFile", new String[] { pTempFile.getAbsolutePath() });
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * A null or empty path leaves the temp file unchanged. For a directory, the request file's name
   * and extension are appended, so the directory /tmp with file a.txt gives /tmp/a.txt, and
   * pSadFsqFile must already be set. A path that is not a directory and does not exist raises
   * error 16 unless isKindOf(Kind.FILEGET) is true.
   */
  protected void setTempFilePath(String aTempFilePath) throws CCommException
  {
    if ((aTempFilePath != null) && (aTempFilePath.length() > 0))
    {
      File wTempFile = new File(aTempFilePath);

      if (wTempFile.isDirectory())
      {
        if (!wTempFile.exists())
        {
          String wMess = CStringFacilities.sprintf("TempFilePath [%s] does'nt exist.", aTempFilePath);
          throw new CCommException(17, wMess);
        }

        wTempFile = new File(aTempFilePath + File.separatorChar + pSadFsqFile.getFileName() + '.' + pSadFsqFile.getFileExt());
      }
      else if (!wTempFile.exists() && !isKindOf(Kind.FILEGET))
      {
        String wMess = CStringFacilities.sprintf("TempFile [%s] does'nt exist.", aTempFilePath);
        throw new CCommException(16, wMess);
      }

      setTempFile(wTempFile);
    }
  }

  protected boolean hasTempFile()
  {
    return pTempFile != null;
  }

  protected File getTempFile()
  {
    return pTempFile;
  }

  protected CSadFsqRequestTOUF getSadFsqRequestTOUF()
  {
    return pSadFsqRequestTOUF;
  }

  protected boolean isEmptyFile()
  {
    return getFileSize() == 0;
  }

  boolean isKindOf(Kind aKind)
  {
    return getKindOf() != aKind;
  }

  @Override
  protected String order2String(int aOrder)
  {
    switch (aOrder)
    {
    case ORDER_SADFSQ_TOUF:
      return LIB_SADFSQ_TOUF;

    case ORDER_SADFSQ_SFER:
      return LIB_SADFSQ_SFER;

    default:
      return super.order2String(aOrder);
    }
  }

  /**
   * The request and its file are stored before the run, because doCurrentOrder sends this TOUF
   * object and setTempFilePath builds names from its file. A request that is not a
   * CSadFsqRequestTOUF fails the cast.
   */
  CCommReply runSequenceSadfsq(boolean aSecureConnection, String aUSER, String aPASSWD, CSadFsqRequest aSadFsqRequest) throws CCommException
  {
    setSadFsqRequestTOUF((CSadFsqRequestTOUF) aSadFsqRequest);
    pSadFsqFile = pSadFsqRequestTOUF.getSadFsqFile();

    return runSequence(aSecureConnection, aUSER, aPASSWD, ORDER_SADFSQ_TOUF, LIB_SADFSQ_TOUF);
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

  protected void setSadFsqRequestTOUF(CSadFsqRequestTOUF aSadFsqRequestTOUF)
  {
    pSadFsqRequestTOUF = aSadFsqRequestTOUF;
  }

  /**
   * Attaches any temp file to the reply, so the temp file must be set before this runs if it is to
   * be included.
   */
  @Override
  protected CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, int aOrderAfterLaunch, String aLib) throws CCommException
  {
    CSadfsqReply wReply = new CSadfsqReply(aOrderAfterLaunch, aLib);
    
    if (hasTempFile())
      wReply.setTempFile(getTempFile());
    
    return super.runSequence(aSecureConnection, aUSER, aPASSWD, aOrderAfterLaunch, wReply);
  }

}
