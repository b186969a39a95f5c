/*
 * Same single-property extend as its parent, but the stored value is a CStructProperty2, created
 * by load, setProperty2 or setExtendValue. load follows the parent's five-byte header and
 * line-feed trimming but does not update a parent segment's extend size. Length and serialization
 * go through getProperty2, which casts pValue to CStructProperty2, while getValue uses the
 * parent's getProperty cast. Both setExtendValue overloads end in setProperty2, so the protocol
 * version is ignored.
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

public class CNodeExtendProperty2 extends CNodeExtendProperty implements IDescriber, ITraceDescriber {

    /**
     * 
     * @param aTracer
     * @param aTraceThisExtendOn
     * @param aIdx
     * @param aSegmentArgs
     * @param aNodeDefinitionExtend
     */
    CNodeExtendProperty2(final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx, final CSegmentArgs aSegmentArgs,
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

        // Gives -1 when no value is set. pValue must hold a CStructProperty2, or the cast throws.
        return hasValue() ? getProperty2().getLength() : -1;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr(){

        // 32 plus three per unit of length; with no value, getLength is -1 and the result is 29.
        return 32 + getLength() * 3;

    }

    /**
     * @return
     */
    @Override
    int getSerializedLength(){

        return hasValue() ? getProperty2().getSerializedLength() : -1;

    }

    /**
     * @return
     */
    @Override
    String getValue(){

        // Reads through the parent's getProperty cast rather than getProperty2.
        return hasValue() ? getProperty().getSerializedString() : null;

    }

    /**
     * @return
     */
    CStructProperty2 getProperty2(){

        // Cast used by getLength, getSerializedLength and serialize.
        return (CStructProperty2) pValue;

    }

    // ****************************************************************************************/
    // SUBBINARY
    // ****************************************************************************************

    private static final int STREAM_LENGTH_MINI = 5;

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtendProperty#load(byte[], int, int, int)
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

        // With fewer than five bytes available nothing is read and the offset is unchanged.
        apextend: if(aAvailable >= STREAM_LENGTH_MINI)
        {
            // The content size comes from the four bytes after the first header byte. A negative
            // or overflowing size stops loading without consuming bytes.
            wSizeOfContent = CBytesFacilities.bytesToInt(aStream, wOffset + 1);
            if(wSizeOfContent < 0 || wSizeOfContent > Integer.MAX_VALUE - STREAM_LENGTH_MINI)
            {
                break apextend;
            }
            wSizeOfExtend = wSizeOfContent + STREAM_LENGTH_MINI;

            // No CSegmentNodeExtended size is set here; an incomplete entry just leaves the offset
            // where it was.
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
                // Example: a content size of 5 with '\n' in the next byte gives a 4-byte string,
                // and the offset still advances by 10. That byte is checked only when more data is
                // available and the index lies inside the array.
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
                wStringedProperty = "Exception=" + CException.eMiniInString(e);
            }

            // Stored as CStructProperty2, replacing any earlier value. The node is marked loaded
            // even when decoding failed and the exception text was stored instead.
            pValue = new CStructProperty2(pTracer, pTraceThisExtendOn, wStringedProperty);
            setLoaded();

            wOffset += wSizeOfExtend;

        }

        return wOffset;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvodex.x3.comm.protocol.CNodeExtendProperty#serialize(byte[], int)
     */
    @Override
    int serialize(final byte[] aStream, final int aOffset){

        int wOffset;

        wOffset = aOffset;
        // Precondition: pValue holds a CStructProperty2.
        wOffset = getProperty2().serialize(aStream, wOffset);

        return wOffset;

    }

    /**
     * @param aValue
     */
    void setExtendValue(final Object aValue){

        // This takes no protocol version. The setExtendValue(Object, int) override delegates here,
        // so a CStructProperty2 is always stored. Errors here are only traced.
        try
        {
            // Null fails in getClass while the message is built; that error is traced like the
            // ClassCastException, and the old value is kept.
            if(!(aValue instanceof String))
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
            }

            setProperty2((String) aValue);
        }catch(final Throwable e)
        {
            pTracer.trace(this, "setExtendValue", e);
        }

    }

    /**
     * @param aValue
     * @param protocolVersion
     */
    @Override
    void setExtendValue(final Object aValue, final int protocolVersion){

        setExtendValue(aValue);

    }

    /**
     * @param aStringedProperty
     */
    public void setProperty2(final String aStringedProperty){

        // Replaces any earlier value with a new CStructProperty2 wrapping the whole string.
        pValue = new CStructProperty2(pTracer, pTraceThisExtendOn, aStringedProperty);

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
