/*
 * Reads and writes string arguments of the node protocol in two wire layouts. The UTF-8 layout is
 * used by load, serialize and getSerializedLength: a short counting the bytes that follow it, a
 * short counting the characters, then the encoded bytes. The UTF-16BE layout is reached only
 * through the static helpers: one byte counting the characters, the encoded bytes, then a zero
 * short. Each layout has a static length method that adds the same header fields its serialize
 * method writes. Encoding failures are traced and replaced by a textual value rather than thrown.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CCharFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;

public class CNodeArgString extends CNodeArg implements IDescriber, ITraceDescriber
{
    /**
     * Width of the field holding the number of bytes that follow it in the UTF-8 layout.
     */
    static final int STRING_NBBYTES_LENGTH = CBytesFacilities.LEN_OF_SHORT;
    /**
     * Width of the field holding the number of Java characters in the UTF-8 layout.
     */
    static final int STRING_NBCHARS_LENGTH = CBytesFacilities.LEN_OF_SHORT;
    /**
     * Header of the UTF-8 layout: the byte-count short followed by the character-count short.
     */
    static final int STRING_HEADER_UTF8_LENGTH = STRING_NBBYTES_LENGTH + STRING_NBCHARS_LENGTH;
    // One byte for the number of characters and a trailing short
    static final int STRING_HEADER_UTF16_LENGTH = CBytesFacilities.LEN_OF_BYTE + CBytesFacilities.LEN_OF_SHORT;

    CNodeArgString(final ITracer aTracer, boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg)
    {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    /**
     * Size of this argument on the wire in the UTF-8 layout, header included, traced with this
     * argument's own tracing flag.
     */
    @Override
    int getSerializedLength()
    {
        return getSerializedLengthUTF8(pTracer, pTraceThisArgOn, pStringValue);
    }

    /**
     * Returns only the encoded byte count of aValue, with no header. If the encoding is refused,
     * the exception is traced and the Java character count is returned instead, which matches only
     * when every character takes one byte.
     */
    static int getStringLengthWhenEnCoding(final ITracer aTracer, String aValue, final String aEncoding)
    {
        int wSerializedStringLength = 0;
        try
        {
            wSerializedStringLength = aValue.getBytes(aEncoding).length; // Example UTF-8 Ã© => 2 octets en UTF-8 contre
                                                                         // 1 dans aValue
        }
        catch (final Throwable e)
        {
            aTracer.trace(CNodeArgString.class, "getStringLengthWhenEnCoding", e);
            wSerializedStringLength = aValue.length(); // Garbage in ! Garbage out ! But that's a suboptimal guess
                                                       // compared to nothing ...
        }
        return wSerializedStringLength;
    }

    /**
     * Byte count of aValue in UTF-16BE, two bytes per Java char, without the leading count byte or
     * the trailing short.
     */
    static int getStringLengthWhenUTF16BE(final ITracer aTracer, final String aValue)
    {
        return getStringLengthWhenEnCoding(aTracer, aValue, "UTF-16BE");
    }

    /**
     * Full wire size in the UTF-16BE layout: the encoded bytes plus STRING_HEADER_UTF16_LENGTH.
     * For "ab" that is 4 encoded bytes plus one byte and one short, the same fields
     * serializeStringUTF16BE writes.
     */
    static int getSerializedLengthUTF16BE(final ITracer aTracer, boolean aTraceThisArgOn, String aValue)
    {
        int wSerializedStringLength = 0;
        try
        {
            wSerializedStringLength = aValue.getBytes("UTF-16BE").length;
        }
        catch (final Throwable e)
        {
            aTracer.trace(CNodeArgString.class, "getSerializedLengthUTF16", e);
            // On failure the exception message stands in for the value and is measured with the
            // platform default charset, so a length is still returned.
            aValue = e.getMessage();
            wSerializedStringLength = aValue.getBytes().length;
        }
        wSerializedStringLength += STRING_HEADER_UTF16_LENGTH;
        // Detail is traced only when tracing is on for this argument and the tracer accepts level
        // 10. The buffer is taken with popTraceBuffer and handed back with pushTraceBuffer once
        // traced.
        if (aTraceThisArgOn && aTracer.traceLevelFilter(10))
        {
            final CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendMethodName("getSerializedLengthUTF16BE");
            wTB.appendDescr("aValue", new String[] { aValue });
            wTB.appendDescr("aValue.length", aValue.length());
            wTB.appendDescr("wSerializedStringLength", wSerializedStringLength);
            aTracer.trace(CNodeArgString.class, 9, wTB);
            aTracer.pushTraceBuffer(wTB);
        }
        return wSerializedStringLength;
    }

    /**
     * Byte count of aValue in UTF-8 alone, without the two header shorts.
     */
    static int getStringLengthWhenUTF8(final ITracer aTracer, final String aValue)
    {
        return getStringLengthWhenEnCoding(aTracer, aValue, "UTF-8");
    }

    /**
     * <p>
     * Get the number of bytes needed to serialize the string value. Serialized string are coded in UTF-8.
     * </p>
     * 
     * <table border=1>
     * <tr>
     * <td>Size of String in UTF-16</td>
     * <td>Size of String in UTF-8</td>
     * <td>Number of used bytes</td>
     * </tr>
     * <tr>
     * <td>0 - 0x0000007F</td>
     * <td>1</td>
     * <td>1, compatible with ASCII characters encoding</td>
     * </tr>
     * <tr>
     * <td>0x00000080 - 0x000007FF</td>
     * <td>2</td>
     * <td>2</td>
     * </tr>
     * <tr>
     * <td>0x00000800 - 0x0000FFFF</td>
     * <td>3</td>
     * <td>3</td>
     * </tr>
     * <tr>
     * <td>0x00010000 - 0x001FFFFF</td>
     * <td>4</td>
     * <td>4</td>
     * </tr>
     * <tr>
     * <td>0x00200000 - 0x03FFFFFF</td>
     * <td>5</td>
     * <td>5</td>
     * </tr>
     * <tr>
     * <td>0x04000000 - 0x7FFFFFFF</td>
     * <td>6</td>
     * <td>6</td>
     * </tr>
     * </table>
     */
    static int getSerializedLengthUTF8(final ITracer aTracer, boolean aTraceThisArgOn, String aValue)
    {
        int wSerializedStringLength = 0;
        try
        {
            wSerializedStringLength = aValue.getBytes("UTF-8").length;
        }
        catch (final Throwable e)
        {
            aTracer.trace(CNodeArgString.class, "getStringLengthWhenUTF8", e);
            aValue = e.getMessage();
            wSerializedStringLength = aValue.getBytes().length;
        }
        // Adds both header shorts. For "é", the 2 UTF-8 bytes plus STRING_HEADER_UTF8_LENGTH give
        // the size serializeStringUTF8 writes for that value.
        wSerializedStringLength += STRING_HEADER_UTF8_LENGTH;
        // Same borrowed-buffer trace as in getSerializedLengthUTF16BE, reporting the value, its
        // length and the total size.
        if (aTraceThisArgOn && aTracer.traceLevelFilter(10))
        {
            final CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendMethodName("getSerializedLengthUTF8");
            wTB.appendDescr("aValue", new String[] { aValue });
            wTB.appendDescr("aValue.length", aValue.length());
            wTB.appendDescr("wSerializedStringLength", wSerializedStringLength);
            aTracer.trace(CNodeArgString.class, 9, wTB);
            aTracer.pushTraceBuffer(wTB);
        }
        return wSerializedStringLength;
    }

    @Override
    public String getStringValue()
    {
        return pStringValue;
    }

    /**
     * <p>
     * Load a string argument: a short holding the number of bytes (excluding itself), a short holding the number of
     * characters, then the UTF-8 encoded bytes.
     * </p>
     */
    @Override
    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException
    {
        // Unless at least one short is available, nothing is read and aOffset comes back
        // unchanged.
        if (aAvailable >= CNodeArgShort.STREAM_LENGTH)
        {
            int wSizeOfArg = 0;
            final int wNbBytes = CBytesFacilities.bytesToShort(aStream, aOffset); // NbBytes not including this short.

            // A zero byte count is an empty string that occupies only the count short.
            if (wNbBytes == 0)
            {
                pStringValue = "";
                setLoaded();
                wSizeOfArg = CNodeArgShort.STREAM_LENGTH;
            }
            else
            {
                // The byte count excludes its own short, so the argument spans that count plus the
                // short. For "é" the count is 4, so the argument takes 4 plus STREAM_LENGTH bytes.
                wSizeOfArg = wNbBytes + CNodeArgShort.STREAM_LENGTH;

                // The value is decoded and marked loaded only when the whole argument lies within
                // aAvailable.
                if (aAvailable >= wSizeOfArg)
                {
                    pStringValue = loadStringUTF8(aStream, aOffset, wNbBytes);
                    setLoaded();
                    // A string of size 2 whose number of characters is 0 holds two null bytes
                    if (wSizeOfArg == 4)
                    {
                        if (CBytesFacilities.bytesToShort(aStream, aOffset + 2) == 0)
                        {
                            pNbNullBytes += 2;
                        }
                    }
                }
            }
            if (isTraceDebugOn())
            {
                traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
            }
            // The offset moves past the argument as sized from its count short, whichever branch
            // ran above.
            aOffset += wSizeOfArg;
        }
        return aOffset;
    }

    /**
     * Reads the byte-count short at aOffset itself, then decodes the string that follows it.
     */
    static String loadStringUTF8(byte[] aStream, int aOffset)
    {
        return loadStringUTF8(aStream, aOffset, CBytesFacilities.bytesToShort(aStream, aOffset));
    }

    static String loadStringUTF8(byte[] aStream, int aOffset, int aNbBytesOfArg)
    {
        // A byte count of 2 covers only the character-count short, so there is no text.
        if (aNbBytesOfArg == 2)
        {
            return "";
        }

        final int aOffsetOfNbChar = aOffset + CBytesFacilities.LEN_OF_SHORT;
        final int wNbChar = CBytesFacilities.bytesToShort(aStream, aOffsetOfNbChar); // Number of characters
        // A zero character count gives an empty string, whatever the byte count says.
        if (wNbChar == 0)
        {
            return "";
        }
        final int wOffsetOfString = aOffsetOfNbChar + CBytesFacilities.LEN_OF_SHORT;
        // The byte count includes the character-count short, so that short is subtracted to get
        // the text length. A count of 4 leaves 2 bytes of UTF-8 text.
        final int wLenOfString = aNbBytesOfArg - CBytesFacilities.LEN_OF_SHORT;

        try
        { // Decode a UTF-8 encoded string
            return new String(aStream, wOffsetOfString, wLenOfString, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // An unsupported encoding yields a short description of the exception as the value,
            // instead of throwing.
            return CException.eMiniInString(e);
        }
    }

    /**
     * Sizes the argument as one character more than the count read from the leading byte. For a
     * count of 3 the size is 4 * LEN_OF_CHAR_UTF16BE, from which the overload subtracts 2 before
     * decoding.
     */
    static String loadStringUTF16(byte[] aStream, int aOffset)
    {
        final int wNbChar = CBytesFacilities.unsignedByteToInt(aStream[aOffset]);
        return loadStringUTF16(aStream, aOffset, (wNbChar + 1) * CCharFacilities.LEN_OF_CHAR_UTF16BE);
    }

    static String loadStringUTF16(byte[] aStream, int aOffset, int aNbBytesOfArg)
    {
        // Get the number of character in the UTF-16 encoded string
        final int wNbChar = CBytesFacilities.unsignedByteToInt(aStream[aOffset]);

        // The character count is read unsigned, from 0 to 255, and zero means an empty string.
        if (wNbChar == 0)
        {
            return "";
        }
        final int wOffsetOfString = aOffset + CBytesFacilities.LEN_OF_BYTE;
        // The text is taken to start right after the count byte and to run for aNbBytesOfArg minus
        // 2 bytes, so aNbBytesOfArg must include that 2.
        final int wLenOfString = aNbBytesOfArg - 2;
        try
        { // Decode a UTF-16BE encoded string
            return new String(aStream, wOffsetOfString, wLenOfString, "UTF-16BE");
        }
        catch (final Exception e)
        {
            // Any decoding failure becomes a short description of the exception, returned as the
            // value.
            return CException.eMiniInString(e);
        }
    }

    @Override
    void setArgValue(final Object aValue) throws Throwable
    {
        // Only a String is accepted. Any other type raises a ClassCastException naming both
        // classes, which is traced and then rethrown to the caller.
        try
        {
            if (aValue instanceof String)
            {
                pStringValue = (String) aValue;
            }
            else
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                        CStringFacilities.getClasseName(getClass())));
        }
        catch (final Throwable e)
        {
            pTracer.trace(this, "setArgValue", e);
            throw e;
        }
    }

    @Override
    int serialize(byte[] aStream, int aOffset)
    {
        // Writes this value in the UTF-8 layout and returns the offset just after it.
        return serializeStringUTF8(pTracer, pTraceThisArgOn, aStream, aOffset, pStringValue);
    }

    /**
     * Writes the UTF-8 layout at aOffset and returns the offset after the last byte. The buffer
     * needs room for getSerializedLengthUTF8 bytes from aOffset.
     */
    static int serializeStringUTF8(final ITracer aTracer, boolean aTraceThisArgOn, byte[] aStream, int aOffset, String aValue)
    {
        byte[] wByteValue = null;

        try
        { // Encode the string value in UTF8
            wByteValue = aValue.getBytes("UTF-8");
        }
        catch (final Throwable e)
        {
            // If encoding fails, a short description of the exception is written in place of the
            // value, encoded with the platform default charset, and both counts below are taken
            // from that replacement.
            aValue = CException.eMiniInString(e);
            wByteValue = aValue.getBytes();
        }

        // Traces the value, its encoded size, the buffer size and the write offset before anything
        // is written, with the same borrowed-buffer pattern.
        if (aTraceThisArgOn && aTracer.traceLevelFilter(10))
        {
            final CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendMethodName("serializeStringUTF8");
            wTB.appendDescr("aValue", new String[] { aValue });
            wTB.appendDescr("aValue.length", aValue.length());

            wTB.appendDescr("SerializedLength", wByteValue.length);
            wTB.appendDescr("BufferSize", aStream.length);
            wTB.appendDescr("Offset", aOffset);
            aTracer.trace(CNodeArgString.class, 9, wTB);
            aTracer.pushTraceBuffer(wTB);
        }

        // Number of bytes (including the number of characters), then the number of characters
        aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wByteValue.length + 2);
        // The character count is aValue.length() in Java chars, so a character outside the Basic
        // Multilingual Plane counts as 2 while taking 4 UTF-8 bytes.
        aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, aValue.length());
        return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wByteValue);
    }

    /**
     * Writes the UTF-16BE layout and returns the offset after the trailing short. For "ab" it
     * writes count byte 2, four text bytes, then the zero short, which is the size
     * getSerializedLengthUTF16BE reports.
     */
    static int serializeStringUTF16BE(final ITracer aTracer, boolean aTraceThisArgOn, byte[] aStream, int aOffset, String aValue)
    {
        byte[] wByteValue = null;
        try
        { // Encode the string value in UTF16-BE
            wByteValue = aValue.getBytes("UTF-16BE");
        }
        catch (final Throwable e)
        {
            aValue = CException.eMiniInString(e);
            wByteValue = aValue.getBytes();
        }

        // Same trace as in serializeStringUTF8, taken before the bytes are written.
        if (aTraceThisArgOn && aTracer.traceLevelFilter(10))
        {
            final CTraceBuffer wTB = aTracer.popTraceBuffer();
            wTB.appendMethodName("serializeStringUTF16");
            wTB.appendDescr("aValue", new String[] { aValue });
            wTB.appendDescr("aValue.length", aValue.length());

            wTB.appendDescr("SerializedLength", wByteValue.length);
            wTB.appendDescr("BufferSize", aStream.length);
            wTB.appendDescr("Offset", aOffset);
            aTracer.trace(CNodeArgString.class, 9, wTB);
            aTracer.pushTraceBuffer(wTB);
        }

        aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, aValue.length()); // one byte for the
                                                                                          // number of chars

        aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wByteValue);

        aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, 0); // trailing zero short

        return aOffset;
    }
}
