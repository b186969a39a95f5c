/*
 * Holds a table of raw bytes, one element per byte. On the wire it is a short giving the byte
 * count, followed by the bytes themselves, and on load that count also becomes the element count.
 * Values come either from the wire through load, or from a list of strings or numbers through
 * setArgValue. Each element is shown as hexadecimal text.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeArgTblByte extends CNodeArgTbl implements IDescriber, ITraceDescriber
{
    /**
     * Element storage; its length is both the element count and the serialized content length.
     */
    protected byte[] pValues;

    CNodeArgTblByte(final ITracer aTracer, boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg)
    {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    /**
     * Returns the stored array itself, so writes through it change what serialize emits.
     */
    public byte[] getBytes()
    {
        return pValues;
    }

    public byte getByteValue(final int aIdx)
    {
        return pValues[aIdx];
    }

    /**
     * Reads the byte unsigned: a stored -1 returns 255.
     */
    public int getIntValue(final int aIdx)
    {
        return (0xFF & pValues[aIdx]);
    }

    @Override
    int getSerializedContentLength()
    {
        return pValues.length;
    }

    @Override
    int getSerializedLength()
    {
        // The count short plus the raw bytes, matching what serialize writes.
        return CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
    }

    @Override
    public String getStringValue(final int aIdx)
    {
        return CBytesFacilities.byte2Hexa(pValues[aIdx]);
    }

    // 4 characters per element
    @Override
    public int getStringValueLength()
    {
        return this.size() * 4;
    }

    @Override
    int load(byte[] aStream, int aOffset, final int aAvailable) throws CCommException
    {
        // With less than one short available, or less than the whole table, aOffset is returned
        // unchanged and nothing is stored.
        if (aAvailable >= CNodeArgShort.STREAM_LENGTH)
        {
            try
            {
                final int wSizeOfBytes = CBytesFacilities.bytesToShort(aStream, aOffset);
                final int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfBytes;

                if (aAvailable >= wSizeOfArg)
                {
                    final int aOffsetOfBytes = aOffset + CNodeArgShort.STREAM_LENGTH;
                    // The element count equals the byte count, so a count of 3 yields three
                    // elements.
                    setNbElement(wSizeOfBytes);
                    // Copy the bytes
                    pValues = new byte[wSizeOfBytes];
                    for (int wI = 0; wI < wSizeOfBytes; wI++)
                    {
                        pValues[wI] = aStream[aOffsetOfBytes + wI];
                    }
                    setLoaded();
                    if (isTraceDebugOn())
                    {
                        traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
                    }
                    aOffset += wSizeOfArg;
                }
            }
            catch (final Throwable e)
            {
                // Any failure while reading, such as an index past the end of the stream, becomes
                // CCommException 51 carrying only the exception class.
                throw new CCommException(51, "can't load table of bytes argument. " + e.getClass());
            }
        }
        return aOffset;
    }

    @Override
    int serialize(byte[] aStream, int aOffset)
    {
        // The count written is the array length, which after setArgValue or load equals the
        // element count.
        aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValues.length);
        aOffset = serializeContent(aStream, aOffset);
        return aOffset;
    }

    @Override
    int serializeContent(byte[] aStream, int aOffset)
    {
        return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pValues);
    }

    @Override
    void setArgValue(final Object aValue) throws Throwable
    {
        try
        {
            // A list replaces both the element count and the storage. Other types raise a
            // ClassCastException, which is traced and rethrown.
            if (aValue instanceof ArrayList<?>)
            {
                ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
                int wMax = wListOfArg.size();
                setNbElement(wMax);
                pValues = new byte[wMax];

                for (int wI = 0; wI < wMax; wI++)
                {
                    setOneArgValue(wI, wListOfArg.get(wI));
                }
            }
            else
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                    CStringFacilities.getClasseName(this.getClass())));
            }
        }
        catch (final Throwable e)
        {
            pTracer.trace(this, "setArgValue", e);
            throw e;
        }
    }

    private void setOneArgValue(final int aIdx, final Object aValue)
    {
        try
        {
            if (aValue instanceof String)
            {
                // Byte.parseByte accepts only -128 to 127, so "200" throws. The failure is traced
                // below and the element stays 0.
                pValues[aIdx] = Byte.parseByte((String) aValue);
            }
            else if (aValue instanceof Byte)
            {
                pValues[aIdx] = ((Byte) aValue).byteValue();
            }
            else if (aValue instanceof Integer)
            {
                // Numeric types are narrowed to their low eight bits: Integer 200 gives -56, and
                // Double 3.7 gives 3.
                pValues[aIdx] = ((Integer) aValue).byteValue();
            }
            else if (aValue instanceof Long)
            {
                pValues[aIdx] = ((Long) aValue).byteValue();
            }
            else if (aValue instanceof Double)
            {
                pValues[aIdx] = ((Double) aValue).byteValue();
            }
            else
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                    CStringFacilities.getClasseName(this.getClass())));
            }
        }
        catch (final Throwable e)
        {
            // Failures are traced but not rethrown, so one bad element does not stop setArgValue
            // from setting the rest.
            pTracer.trace(this, "setOneArgValue", e);
        }
    }
}
