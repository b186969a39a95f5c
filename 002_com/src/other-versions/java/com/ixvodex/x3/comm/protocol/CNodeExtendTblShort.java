package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Extend holding a table of shorts, each kept in an int. Wire layout: 4-byte int size (excluding
 * itself), then a short holding the count, then the short values in array order.
 */
public class CNodeExtendTblShort extends CNodeExtendTbl implements IDescriber, ITraceDescriber
{
  // ========================================================================================
  // Parameters
  // ========================================================================================

  static final String LIB_NB_SHORTS = "nbShorts";

  static final String LIB_METHOD_ADJUST = "adjustNbElements";
  static final String LIB_ADJUSTED_NB_PARAMS = "adjustedNbElemnt";

  protected int[] pValues;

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
   * @param aNodeDefinitionExtend Node definition for extend table of shorts
   * @param protocolVersion version of X3 protocol
   */
  CNodeExtendTblShort(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
      CDefNodeExtend aNodeDefinitionExtend, int protocolVersion)
  {
    super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);
  }

  // ========================================================================================
  // Protected methods
  // ========================================================================================

  /**
   * Ajust the number of elements<br>
   * This method adjusts the number of elements based on the size of the content.
   * 
   * @param aSizeOfContent size of the content of extend immediatly after the short values
   */
  private void adjustNbElement(int aSizeOfContent)
  {
    // Bytes left for the values once the count short is removed, e.g. a content size of 10 with
    // 2-byte shorts leaves 8.
    int wSizeOfShorts = (aSizeOfContent - CBytesFacilities.LEN_OF_SHORT); // we supress the parameter for the number of shorts in the extend

    // hasElement() runs first so the modulo never divides by a zero count; the count is only
    // adjusted when the value bytes divide evenly by it.
    if (hasElement() && (wSizeOfShorts % getNbElement()) == 0)
    {
      // Count derived from the bytes actually present, e.g. 8 bytes of 2-byte shorts gives 4.
      int wNbElements = wSizeOfShorts / CBytesFacilities.LEN_OF_SHORT;
      if (wNbElements != getNbElement())
      {
        // adjustement is needed

        // Trace adjustement of nb elements
        if (isTraceDebugOn())
        {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName(LIB_METHOD_ADJUST);
          wTB.appendDescr("nbElemnt", pNbElement);
          wTB.appendDescr(LIB_ADJUSTED_NB_PARAMS, wNbElements);
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }

        // The size on the wire overrides the stored count; load() sizes the value array and its
        // read loop from this count.
        setNbElement(wNbElements);
      }
    }
  }

  // ========================================================================================
  // Public methods
  // ========================================================================================

  /**
   * Obtain content length
   * 
   * @return content length of the argument
   */
  int getContentLength()
  {
    // An extend with no elements contributes no content bytes.
    if (!hasValues())
      return 0;
    else
      return getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT;
  }

  /**
   * Obtain a short value from the array of short values.<br>
   * The short value is return as a <b>Java integer</b> because there is not available of <b>Unsigned Short</b> in <b>JAVA</b>
   * 
   * @return short value
   */
  public int getIntValue(int aIdx)
  {
    // No bounds check: an index outside the array throws ArrayIndexOutOfBoundsException.
    return pValues[aIdx];
  }

  /**
   * Obtain length of argument
   * 
   *  @see com.ixvodex.x3.comm.protocol.CNodeArg#getLength()
   */
  @Override
  int getLength()
  {
    // 4 is the int size prefix.
    return 4 + getContentLength();
  }

  /**
   * Compute serialize content length
   * 
   * @return length
   */
  @Override
  int getSerializedContentLength()
  {
    // Needs pValues to be set; its length, not pNbElement, drives the result.
    return pValues.length * CNodeArgShort.STREAM_LENGTH; // Serialization is the content of table
  }

  /**
   * Compute serialize length of the argument.
   * 
   * @return length
   */
  @Override
  int getSerializedLength()
  {
    // Size prefix plus the count short, e.g. 3 values gives 4 + LEN_OF_SHORT + 3 * STREAM_LENGTH.
    int wContentLen = 4 + CBytesFacilities.LEN_OF_SHORT; // Number of shorts in extend

    wContentLen += getSerializedContentLength();

    if (pTraceThisExtendOn && pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("getSerializedLength");
      wTB.appendDescr("ContentLen", wContentLen);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    return wContentLen;
  }

  /**
   * Obtain array of short values
   * 
   * @return array of short values
   */
  public int[] getShortsInArray()
  {
    // Returns the internal array itself, so changes made by the caller are seen by serialization.
    return pValues;
  }

  /**
   * Obtain list of short values as a list of integer.
   * 
   * @return list of short values
   */
  public ArrayList<Integer> getShortsInList()
  {
    int wMax = pValues.length;
    ArrayList<Integer> wParams = new ArrayList<Integer>(wMax);
    for (int wI = 0; wI < wMax; wI++)
    {
      // The list holds boxed copies, so it does not follow later changes to the array.
      wParams.add(new Integer(pValues[wI]));
    }

    return wParams;
  }

  /**
   * Obtain a String representing the short value.
   * 
   * @return short value
   */
  @Override
  public String getStringValue(int aIdx)
  {
    return String.valueOf(pValues[aIdx]);
  }

  /**
   * Obtain serialized value to be traced, for full call trace.<br>
   * 
   * @return the values separated by ';', or null if there is no value
   */
  @Override
  String getValue()
  {
    // Tests pNbElement rather than the array, so a count of zero yields null even if an array is
    // present.
    if (!hasValues())
      return null;
    else
    {
      int wMax = pValues.length;
      StringBuilder wSB = new StringBuilder();
      int wI = 0;
      while (wI < wMax)
      {
        if (wI > 0)
          wSB.append(';');
        wSB.append(pValues[wI]);
        wI++;
      }
      return wSB.toString();
    }
  }

  /**
   * Obtain values array
   * 
   * @return values array
   */
  public int[] getValues()
  {
    return pValues;
  }

  /**
   * Test if there is elements in the collection<br>
   * If <b>hasElement</b> returns true, you can call <b>getNbElements</b> to know the members of the element collection
   * 
   * @return true if there is elements in the collection
   */
  @Override
  boolean hasElement()
  {
    // True for any non-zero count, including a negative one, unlike hasValues().
    return getNbElement() != 0;
  }

  /**
   * Test if extend has value
   * 
   * @return true if extend has value
   */
  @Override
  boolean hasValues()
  {
    return pNbElement > 0;
  }

  // --------------------------------------------------------------------------------
  // Serialization methods
  // --------------------------------------------------------------------------------

  /**
   * Extend Load method
   * 
   * @see com.ixvodex.x3.comm.protocol.CNodeExtendTbl#load(byte[], int, int, int)
   */
  @Override
  int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException
  {
    // With fewer than 4 bytes nothing is read and the offset comes back unchanged, so the caller
    // can retry with more data.
    if (aAvailable >= 4)
    {
      int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
      int wSizeOfExtend = wSizeOfContent + 4;

      // Recorded before the completeness check, so the parent segment learns the size even when
      // the extend is still incomplete.
      if (getParentSegmentArgs() instanceof CSegmentNodeExtended)
      {
        // The extended node segment keeps track of the size of its extends
        ((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfExtend);
      }

      // An incomplete extend is left unloaded and the offset is not advanced.
      if (aAvailable >= wSizeOfExtend)
      {
        // The argument is complete and can be loaded

        try
        {
          // Load short values
          if (wSizeOfContent > 0)
          {
            // There is parameters in the array
            loadNbElements(aStream, aOffset + 4);
          }
          else
            // Extend doesn't contain elements
            razNbElements();

          // Trace the Nb elements
          if (isTraceDebugOn())
          {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("load");
            wTB.appendDescr("nbElemnt", pNbElement);
            wTB.appendDescr("SizeAvailable", aAvailable);
            wTB.appendDescr("SizeOfExtend", wSizeOfExtend);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
          }

          // Must come after the count is read and before the array is allocated, so the array size
          // follows the content size.
          adjustNbElement(wSizeOfContent);

          // A negative count throws here and is reported as CCommException 51.
          pValues = new int[pNbElement];

          // The first value follows the size prefix and the count short.
          int wOffsetOfShorts = aOffset + 4 + CNodeArgShort.STREAM_LENGTH; // 4 for size of extend, CNodeArgShort.STREAM_LENGTH for the short that count shorts
          int wI = 0;
          while (wI < pNbElement)
          {
            pValues[wI] = CBytesFacilities.bytesToShort(aStream, wOffsetOfShorts + (wI * CNodeArgShort.STREAM_LENGTH));
            wI++;
          }

          // Trace the loaded data
          if (isTraceCallsOn())
            traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);

          // Marked loaded only after every value has been read.
          setLoaded();
          setNbReceivedElements(wI);
          // Advances past the whole extend, prefix included.
          aOffset += wSizeOfExtend;
        }
        catch (Throwable e)
        {
          // Any failure while reading, index errors included, becomes code 51 with the original
          // cause attached.
          CCommException wException = new CCommException(51,
              "can't load table of shorts extend. " + e.getClass());
          wException.initCause(e);
          throw wException;
        }
      }
    }

    return aOffset;
  }

  /**
   * Extend serialize method
   * 
   * @see com.ixvodex.x3.comm.protocol.CNodeExtendTbl#serialize(byte[], int)
   */
  @Override
  int serialize(byte[] aStream, int aOffset)
  {
    if (pTraceThisExtendOn && pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("serialize");
      wTB.appendDescr("aOffset", aOffset);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // The count written comes from the array length, not pNbElement.
    int wMax = pValues.length;

    // We serialize the short values in the native order
    // Number of shorts is contained in a short
    aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);

    aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);

    aOffset = serializeContent(aStream, aOffset);

    return aOffset;
  }

  /**
   * Extend serialize content method
   * 
   * @see com.ixvodex.x3.comm.protocol.CNodeExtendTbl#serializeContent(byte[], int)
   */
  @Override
  int serializeContent(byte[] aStream, int aOffset)
  {
    int wMax = pValues.length;

    // We serialize the short values in the native order
    for (int wI = 0; wI < wMax; wI++)
    {
      aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValues[wI]);
    }

    return aOffset;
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
      // Shares the source's array rather than copying it.
      if (aValue instanceof CNodeArgTblShort)
      {
        pValues = ((CNodeArgTblShort) aValue).pValues;
        pNbElement = pValues.length;
      }
      else
        if (aValue instanceof ArrayList)
        {
          ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
          int wMax = wListOfArg.size();
          // Count is set before conversion; an element that fails to convert leaves its slot at 0.
          pNbElement = wMax;
          pValues = new int[pNbElement];

          for (int wI = 0; wI < wMax; wI++)
          {
            setOneExtendValue(wI, wListOfArg.get(wI));
          }
        }
        else
          if (aValue instanceof byte[])
          {
            byte[] wStream = (byte[]) aValue;
            // Parsed as wire form from offset 0; if the bytes are incomplete, nothing is loaded.
            load(wStream, 0, wStream.length, protocolVersion);
          }
          else
            throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass()
                .getName(), CStringFacilities.getClasseName(getClass())));
    }
    catch (Throwable e)
    {
      // Errors, including a null value, are traced rather than thrown, so the previous state may
      // remain.
      pTracer.trace(this, "setExtendValue", e);
    }
  }

  /**
   * Set one short value in the values table
   * 
   * @param aIdx index of the value
   * @param aValue Value of the value to set
   */
  void setOneExtendValue(int aIdx, Object aValue)
  {
    try
    {
      // A string outside the short range throws NumberFormatException, is traced, and leaves the
      // slot unchanged.
      if (aValue instanceof String)
        pValues[aIdx] = Short.parseShort((String) aValue);
      else
        if (aValue instanceof Byte)
          pValues[aIdx] = ((Byte) aValue).shortValue();
        else
          if (aValue instanceof Short)
            pValues[aIdx] = ((Short) aValue).shortValue();
          else
            if (aValue instanceof Integer)
              pValues[aIdx] = ((Integer) aValue).shortValue();
            else
              if (aValue instanceof Long)
                pValues[aIdx] = ((Long) aValue).shortValue();
              else
                if (aValue instanceof Double)
                  pValues[aIdx] = ((Double) aValue).shortValue();
                else
                  throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass()
                      .getName(), CStringFacilities.getClasseName(getClass())));
    }
    catch (Throwable e)
    {
      // Failures are traced under the "setExtendValue" label and do not stop the caller's loop.
      pTracer.trace(this, "setExtendValue", e);
    }
  }
}
