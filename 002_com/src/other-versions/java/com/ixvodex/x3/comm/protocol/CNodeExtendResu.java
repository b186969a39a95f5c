/*
 * Carries one CStructResu result value for an extend node and reads or writes it as a four-byte
 * content size followed by the content. load reports the whole extend size to a
 * CSegmentNodeExtended parent and builds the value from the stream, or takes
 * CStructResu.getResuNull when the content is empty. serialize writes the size from
 * getContentLength and then the value. getLength and getSerializedLength both give four plus the
 * content's serialized length.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeExtendResu extends CNodeExtendBinary implements IDescriber, ITraceDescriber {

    /**
     * 
     * @param aTracer
     * @param aTraceThisExtendOn
     * @param aIdx
     * @param aSegmentArgs
     * @param aNodeDefinitionExtend
     */
    CNodeExtendResu(final ITracer aTracer, final boolean aTraceThisExtendOn, final int aIdx,
            final CSegmentArgs aSegmentArgs, final CDefNodeExtend aNodeDefinitionExtend, final int protocolVersion){

        super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);

    }

    /**
     * @return
     */
    int getContentLength(){

        // 0 without a value, so an unset node counts as 4 bytes in getSerializedLength.
        return hasValue() ? ((CStructResu) pValue).getSerializedLength() : 0;

    }

    /**
     * @return serialized length ( fixed size + size of content )
     */
    @Override
    int getLength(){

        return getSerializedLength();

    }

    /**
     * @return
     */
    @Override
    int getSerializedLength(){

        // Example: content that serializes to 12 bytes gives 16.
        return 1 * 4 /* length of segment */+ getContentLength();

    }

    /**
     * @return
     */
    @Override
    String getValue(){

        return hasValue() ? ((CStructResu) pValue).getValue() : null;

    }

    /**
     * Returns pValue cast as-is: null when unset, ClassCastException if it holds another type.
     */
    public CStructResu getValueResu(){

        return (CStructResu) pValue;

    }

    // ****************************************************************************************/
    // SUBBINARY
    // ****************************************************************************************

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

        wOffset = aOffset;
        wSizeOfExtend = -1;

        // With fewer than four bytes nothing is read and aOffset is returned.
        apextend: if(aAvailable >= 4)
        {
            // The size int starts right at the offset, with no leading byte before it.
            wSizeOfContent = CBytesFacilities.bytesToInt(aStream, wOffset);
            // A negative size, or one that would overflow once the four size bytes are added,
            // stops loading without consuming bytes.
            if(wSizeOfContent < 0 || wSizeOfContent > Integer.MAX_VALUE - 4)
            {
                break apextend;
            }
            wSizeOfExtend = wSizeOfContent + 4;

            // Update extend size in parent
            if(getParentSegmentArgs() instanceof CSegmentNodeExtended)
            {
                ((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfExtend);
            }

            // The parent's size was already set even when the content is not fully available yet;
            // in that case nothing is consumed.
            if(aAvailable < wSizeOfExtend)
            {
                break apextend;
            }

            if(isTraceCallsOn())
            {
                traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
            }

            if(wSizeOfContent > 0)
            {
                // The value receives the stream from the content start together with all remaining
                // available bytes, not only wSizeOfContent. The offset still moves by the declared
                // size, so a size of 10 advances it by 14.
                pValue = new CStructResu(pTracer, pTraceThisExtendOn, aStream, wOffset + 4, aAvailable - 4);
            } else
            {
                // A zero size stores the value from getResuNull and still consumes the four size
                // bytes.
                pValue = CStructResu.getResuNull(pTracer, pTraceThisExtendOn);
            }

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
        int wContentLength;

        wOffset = aOffset;

        wContentLength = getContentLength();
        // Precondition: pValue holds a CStructResu. The size written is the content's serialized
        // length, which is what load reads back as its size.
        wOffset = CBytesFacilities.appendIntInBuffer(aStream, wOffset, wContentLength);
        wOffset = ((CStructResu) pValue).serialize(aStream, wOffset);

        return wOffset;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixvodex.x3.comm.protocol.CNodeExtend#setExtendValue(java.lang.Object, int)
     */
    @Override
    void setExtendValue(Object aValue, final int protocolVersion){

        try
        {
            // Only a CStructResu is accepted and stored as that same object. Other values and null
            // are traced and leave pValue unchanged.
            if(!(aValue instanceof CStructResu))
            {
                throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
            }

            pValue = aValue;
        }catch(final Throwable e)
        {
            pTracer.trace(this, "setExtendValue", e);
        }

    }

}
