/*
 * Holds one text value for a node extension, stored in a stream as a 4-byte byte count followed by
 * the text in UTF-8. setExtendValue stores the String and drops any previously encoded bytes.
 * getSerializedLength encodes the text once into pStream, and serialize writes from pStream.
 * getSerializedLength must therefore be called after each setExtendValue and before serialize.
 * load decodes the text back from a stream.
 */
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
 * Code extension text utf8:<br>
 * 4 octets=nombre d'octets du texte<br>
 * n*utf8 octets=texte<br>
 * <br>
 * 
 */
public class CNodeExtendTextUtf8 extends CNodeExtend implements IDescriber, ITraceDescriber {
    public static final int STREAM_LENGTH_MINI = 4;

    /**
     * UTF-8 bytes of pValue, filled lazily by getSerializedLength.
     */
    private byte[] pStream = null;

    /**
     * Constructeur
     * @param aSegmentArgs parent
     */
    CNodeExtendTextUtf8 (final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx, final CSegmentArgs aSegmentArgs, final CDefNodeExtend aNodeDefinitionExtend) {
        super (aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend);
    }

    @Override
    int getLength () {
        // Counts Java chars, not encoded bytes: "é" gives 1 here, while its two UTF-8 bytes make
        // getSerializedLength return 4+2 = 6. -1 means no value is set.
        if (!hasValue ()) return -1;
        return ((String)pValue).length ();
    }

    @Override
    int getSerializedLength () {
        if (pStream==null) {
            try {
                pStream = ((String)pValue).getBytes ("UTF-8");
            } catch (final UnsupportedEncodingException e) {
                // If UTF-8 were not supported, a short description of the exception is encoded in
                // the platform charset in place of the text.
                pStream = CException.eMiniInString (e).getBytes ();
            }

        }
        return STREAM_LENGTH_MINI+pStream.length;
    }

    @Override
    public String getValue () {
        return (String)pValue;
    }

    @Override
    int load (final byte[] aStream, int aOffset, final int aAvailable) throws CCommException {
        if (aAvailable>=STREAM_LENGTH_MINI) {
            final int wSizeOfContent = CBytesFacilities.bytesToInt (aStream, aOffset);
            final int wSizeOfExtend = wSizeOfContent+STREAM_LENGTH_MINI;

            // A negative size, or one beyond the available bytes, leaves the value as it was and
            // returns aOffset unchanged. A zero size gives the empty string.
            if (wSizeOfContent>=0 && wSizeOfContent<=aAvailable-STREAM_LENGTH_MINI) {
                try {
                    if (wSizeOfContent > 0) pValue = new String (aStream, aOffset+STREAM_LENGTH_MINI, wSizeOfContent, "UTF-8");
                    else pValue = "";
                } catch (final UnsupportedEncodingException e) {
                    pValue = CException.eMiniInString (e);
                }

                if (isTraceCallsOn ()) traceLoad (null, aStream, aOffset, aAvailable, wSizeOfExtend);
                setLoaded ();
                aOffset += wSizeOfExtend;
            }
        }
        return aOffset;
    }

    @Override
    int serialize (final byte[] aStream, final int aOffset) {
        final int wLen = pStream.length;
        // the size of the text first, as load reads it (and getSerializedLength counts it)
        final int wOffset = CBytesFacilities.appendIntInBuffer (aStream, aOffset, wLen);
        System.arraycopy (pStream, 0, aStream, wOffset, wLen);
        return wOffset+wLen;
    }

    @Override
    void setExtendValue (final Object aValue) {
        try {
            if (aValue instanceof String) {
                pValue = (String)aValue;
                pStream = null;
            } else {
                throw new ClassCastException (CStringFacilities.sprintf ("[%s] is not a valid class to set a [%s] argument.", aValue.getClass ().getName (), CStringFacilities.getClasseName (getClass ())));
            }
        } catch (final Throwable e) { pTracer.trace (this, "setExtendValue", e); }

    }

}
