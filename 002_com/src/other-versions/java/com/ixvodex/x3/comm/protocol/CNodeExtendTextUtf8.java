package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;

/**
 * Node extend as UTF-8 string
 */
public class CNodeExtendTextUtf8 extends CNodeExtend implements IDescriber, ITraceDescriber
{
  public static final int STREAM_LENGTH_MINI = 4; // size of the length prefix

  /**
   * Cached UTF-8 bytes of the value, built on the first getSerializedLength() call and reused
   * afterwards.
   */
  private byte[] pStream = null;

  // ========================================================================================
  // Constructor
  // ========================================================================================

  /**
   * Constructor
   * 
   * @param aTracer Tracer
   * @param aTraceThisExtendOn Extend tracing flag
   * @param aIdx extend arg idx
   * @param aSegmentArgs parent segment Arg
   * @param aNodeDefinitionExtend Node definition for extend text
   * @param protocolVersion version of X3 protocol
   */
  CNodeExtendTextUtf8(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs, CDefNodeExtend aNodeDefinitionExtend, int protocolVersion)
  {
    super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);
  }

  // ========================================================================================
  // Protected mothods
  // ========================================================================================

  /**
   * Obtain length of argument
   * 
   *  @see com.ixvodex.x3.comm.protocol.CNodeArg#getLength()
   */
  @Override
  int getLength()
  {
    // Returns -1 when there is no value. Otherwise it counts UTF-16 chars, not encoded bytes, e.g.
    // "é" gives 1 here but 2 bytes on the wire.
    if (!hasValue())
      return -1;
    else
      return ((String) pValue).length();
  }

  // --------------------------------------------------------------------------------
  // Public methods
  // --------------------------------------------------------------------------------

  /**
   * Compute serialize length of the argument.
   * 
   * @return length
   */
  @Override
  int getSerializedLength()
  {
    if (pStream == null)
    {
      try
      {
        pStream = ((String) pValue).getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // Every Java platform supports UTF-8, so this fallback encodes the exception text only in
        // theory.
        pStream = CException.eMiniInString(e).getBytes();
      }
    }
    // e.g. "abc" gives 4 + 3 = 7.
    return 4 + pStream.length; // 4 for length
  }

  /**
   * Obtain value of argument
   * 
   * @return value
   */
  @Override
  public String getValue()
  {
    return (String) pValue;
  }

  // --------------------------------------------------------------------------------
  // Serialization methods
  // --------------------------------------------------------------------------------

  /**
   * Extend Load method
   * 
   * @see com.ixvodex.x3.comm.protocol.CNodeExtend#load(byte[], int, int, int)
   */
  @Override
  int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException
  {
    // With fewer than 4 bytes nothing is read and the offset is returned unchanged.
    if (aAvailable >= STREAM_LENGTH_MINI)
    {
      int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
      int wSizeOfExtend = STREAM_LENGTH_MINI + wSizeOfContent;

      // The size field excludes the prefix; an incomplete extend is left unloaded.
      if (aAvailable >= wSizeOfExtend)
      {
        // The argument is complete and can be loaded
        try
        {
          // Load the string value

          if (wSizeOfContent > 0)
          {
            // There is text in the extend
            pValue = new String(aStream, aOffset + 4, wSizeOfContent, "UTF-8");
          }
          else
            // Extend doesn't contain text
            pValue = "";
        }
        catch (UnsupportedEncodingException e)
        {
          // A decoding failure stores the exception text as the value.
          pValue = CException.eMiniInString(e);
        }

        // Trace the loaded data
        if (isTraceCallsOn())
          traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);

        setLoaded();
        aOffset += wSizeOfExtend;
      }
    }

    return aOffset;
  }

  /**
   * Extend serialize method
   * 
   * @see com.ixvodex.x3.comm.protocol.CNodeExtend#serialize(byte[], int)
   */
  @Override
  int serialize(byte[] aStream, int aOffset)
  {
    // Writes the length prefix and the cached bytes; pStream is null until getSerializedLength() has run.
    int wLen = pStream.length;
    aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, wLen);
    System.arraycopy(pStream, 0, aStream, aOffset, wLen);
    return aOffset + wLen;
  }

  /**
   * Set extend value. Everything what is needed to set the value of the parameter must be done here.<br>
   * 
   * @param aValue Value of the parameter
   * @param protocolVersion version of X3 protocol
   * @see com.ixvodex.x3.comm.protocol.CNodeExtend#setExtendValue(java.lang.Object, int)
   */
  @Override
  void setExtendValue(Object aValue, int protocolVersion)
  {
    try
    {
      if (aValue instanceof String)
      {
        // Only String values are accepted; any other type, or null, is traced rather than thrown.
        pValue = aValue;
      }
      else
        throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
    }
    catch (Throwable e)
    {
      pTracer.trace(this, "setExtendValue", e);
    }
  }

}
