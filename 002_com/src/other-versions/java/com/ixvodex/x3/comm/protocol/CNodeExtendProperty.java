/*
 * Holds one string property for an extend node, stored as a CStructProperty in the inherited
 * pValue, and reads or writes it from a binary stream. load reads a five-byte header whose last
 * four bytes give the content size, reports the full extend size to a CSegmentNodeExtended parent,
 * decodes the content as UTF-8 and marks the node loaded. Length, value and serialization all go
 * to the stored property, giving -1 or null while no value is set. setExtendValue and setProperty
 * set the value from a String.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;

public class CNodeExtendProperty extends CNodeExtend implements IDescriber, ITraceDescriber {

    /**
     * 
     * @param aTracer
     * @param aTraceThisExtendOn
     * @param aIdx
     * @param aSegmentArgs
     * @param aNodeDefinitionExtend
     */
    CNodeExtendProperty(final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx, final CSegmentArgs aSegmentArgs,
            final CDefNodeExtend aNodeDefinitionExtend, final int protocolVersion){

        super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB){

        // The parent's description comes first, then the value under "val".
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, "val", getValue());

        return aSB;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB){

        super.addDescrInTB(aTB);
        aTB.appendDescr("val", new String[] {getValue()});

        return aTB;

    }

    /**
     * @return
     */
    @Override
    int getLength(){

        return hasValue() ? getProperty().getLength() : -1;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr(){

        // Example: a value of length 10 gives 62; with no value, getLength is -1 and the result is
        // 29.
        return 32 + getLength() * 3;

    }

    /**
     * @return
     */
    CStructProperty getProperty(){

        // Casts pValue, so anything other than a CStructProperty stored there throws
        // ClassCastException.
        return (CStructProperty) pValue;

    }

    /**
     * @return
     */
    @Override
    int getSerializedLength(){

        return hasValue() ? getProperty().getSerializedLength() : -1;

    }

    /**
     * @return
     */
    @Override
    String getValue(){

        // The value shown is the property's serialized string, or null when no value is set.
        return hasValue() ? getProperty().getSerializedString() : null;

    }

    // ****************************************************************************************/
    // SUBBINARY
    // ****************************************************************************************

    private static final int STREAM_LENGTH_MINI = 5;

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#load(byte[], int, int, int)
     */
    @Override
    int load(final byte[] aStream, final int aOffset, final int aAvailable, final int protocolVersion) throws CCommException{

        int wOffset;
        int wSizeOfContent;
        int wSizeOfExtend;
        int wRealParamLen;
        String wStringedProperty;

        wOffset = aOffset;
        wSizeOfExtend = -1;

        // With fewer than five bytes nothing is read and aOffset is returned.
        apextend: if(aAvailable >= STREAM_LENGTH_MINI)
        {
            // The size is read from the second byte on; the first header byte is not examined
            // here.
            wSizeOfContent = CBytesFacilities.bytesToInt(aStream, wOffset + 1);
            // A negative size, or one that would overflow once the five header bytes are added,
            // stops loading without consuming any bytes.
            if(wSizeOfContent < 0 || wSizeOfContent > Integer.MAX_VALUE - STREAM_LENGTH_MINI)
            {
                break apextend;
            }
            wSizeOfExtend = wSizeOfContent + STREAM_LENGTH_MINI;

            // Update extend size in parent
            if(getParentSegmentArgs() instanceof CSegmentNodeExtended)
            {
                ((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfExtend);
            }

            // The parent's size was already updated even when the content is not yet fully
            // available; in that case the offset does not move.
            if(aAvailable < wSizeOfExtend)
            {
                break apextend;
            }

            if(isTraceCallsOn())
            {
                traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
            }

            apparse: try
            {
                // The test reads the byte just past the content, and only when more data is
                // available and the index lies inside the array. When that byte is '\n' the
                // decoded length drops by one. So a 4-byte content followed by '\n' yields a
                // string from its first 3 bytes, while the offset still advances by the full 9.
                wRealParamLen = wSizeOfContent;

                // shorten the value when the following byte is a line feed
                if(wRealParamLen > 0 && wSizeOfExtend < aAvailable && wOffset + wSizeOfExtend < aStream.length
                        && aStream[wOffset + STREAM_LENGTH_MINI + wRealParamLen] == '\n')
                {
                    wRealParamLen--;
                }

                wStringedProperty = new String(aStream, wOffset + STREAM_LENGTH_MINI, wRealParamLen, "UTF-8");
            }catch(final UnsupportedEncodingException e)
            {
                // On a decoding failure the exception text becomes the value, and the node is
                // still marked loaded.
                wStringedProperty = "Exception=" + CException.eMiniInString(e);
            }

            // Replaces any earlier value.
            pValue = new CStructProperty(pTracer, pTraceThisExtendOn, wStringedProperty);
            setLoaded();

            wOffset += wSizeOfExtend;

        }

        return wOffset;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#serialize(byte[], int)
     */
    @Override
    int serialize(final byte[] aStream, final int aOffset){

        int wOffset;

        wOffset = aOffset;
        // Precondition: a value is set; with pValue null the call fails.
        wOffset = getProperty().serialize(aStream, wOffset);

        return wOffset;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#setExtendValue(java.lang.Object, int)
     */
    @Override
    void setExtendValue(final Object aValue, final int protocolVersion){

        try
        {
            // Only a String is accepted. Any other value, or null, leads to an exception that is
            // traced and swallowed, and the old value is kept.
            if(!(aValue instanceof String))
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
            }

            setProperty((String) aValue);
        }catch(final Throwable e)
        {
            pTracer.trace(this, "setExtendValue", e);
        }

    }

    /**
     * @param aStringedProperty
     */
    public void setProperty(final String aStringedProperty){

        // Replaces any earlier value with a new CStructProperty wrapping the whole string.
        pValue = new CStructProperty(pTracer, pTraceThisExtendOn, aStringedProperty);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     */
    @Override
    public String toStringDescr(){

        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();

    }

}
