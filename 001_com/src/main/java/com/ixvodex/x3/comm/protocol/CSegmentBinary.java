/*
 * Holds a raw block of bytes whose complete size is fixed when the segment is built, either from a
 * ready array or as an empty stream of that capacity. Each chunk passed to addStream is cut to the
 * bytes still missing, and the ready state becomes complete once the stream size equals the
 * announced size. The XML view wraps a dump of the bytes in tags that give both sizes.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.ISegmentComplete;

public class CSegmentBinary extends CSegment implements ISegmentComplete {
    static final String LIB_COMPLETE_SIZE = "CompleteSize";

    /**
     * Announced size; addStream never lets the stream grow past it.
     */
    int pCompleteSize = 0;

    public CSegmentBinary(ITracer aTracer, boolean aTraceThisConnOn, byte[] aStream) throws CCommException {
        this(aTracer, aTraceThisConnOn, aStream, ESegmentKind.SEGBIN);
    }

    CSegmentBinary(ITracer aTracer, boolean aTraceThisConnOn, byte[] aStream,
                   ESegmentKind aSegmentKind) throws CCommException {
        super(aTracer, aTraceThisConnOn, aSegmentKind);

        // When built from a whole array, the announced size is the array length.
        pCompleteSize = aStream.length;
        setStream(aStream);
    }

    public CSegmentBinary(ITracer aTracer, boolean aTraceThisConnOn, int aCompleteSize) {
        this(aTracer, aTraceThisConnOn, aCompleteSize, ESegmentKind.SEGBIN);
    }

    CSegmentBinary(ITracer aTracer, boolean aTraceThisConnOn, int aCompleteSize,
                   ESegmentKind aSegmentKind) {
        super(aTracer, aTraceThisConnOn, aSegmentKind);

        pCompleteSize = aCompleteSize;
        // The stream is sized to the announced size and filled later through addStream.
        initStream(aCompleteSize);
    }

    @Override
    int addStream(byte[] aStream, int aReadOffset, int aLenToRead) throws CCommException{
        // Bytes still missing: with a complete size of 100 and 60 already held, a 70-byte chunk is
        // cut to 40, and the other 30 bytes are left for whatever reads next.
        int wLenToAdd = pCompleteSize - getSize();

        // never read beyond the announced size of the segment
        if(aLenToRead > wLenToAdd) {

            if(pTraceThisSegmentOn && pTracer.traceLevelFilter(10)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();

                wTB.appendMethodName("addStream");
                wTB.append(" LIMIT len to read:");
                wTB.appendDescr(LIB_COMPLETE_SIZE, pCompleteSize);
                wTB.appendDescr("LenToAdd", wLenToAdd);
                wTB.appendDescr("ReadOffset", aReadOffset);
                wTB.appendDescr("LenToRead", aLenToRead);


                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }

            aLenToRead = wLenToAdd;
        }

        int wNbByteUsed = super.addStream(aStream, aReadOffset, aLenToRead);

        // Re-evaluated on every call, so the flag is true exactly when the held size equals the
        // announced size.
        setReadyStateComplete(getSize() == pCompleteSize);

        return wNbByteUsed;
    }

    @Override
    public StringBuilder addXmlViewInSB(StringBuilder aSB) {

        aSB.append('<');
        aSB.append("segbin");
        aSB.append(' ');
        aSB.append("sz");
        aSB.append('=');
        aSB.append('\"');
        aSB.append(pCompleteSize);
        aSB.append('\"');
        aSB.append('>');

        aSB.append('<').append("dump");
        aSB.append(' ');
        aSB.append("sz");
        aSB.append('=');
        aSB.append('\"');
        // The outer sz is the announced size and the inner one the current stream size, so a
        // partly filled segment shows two different numbers.
        aSB.append(this.getStreamSize());
        aSB.append('\"');
        aSB.append('>');

        aSB.append(dump());

        aSB.append('<').append('/').append("dump").append('>');

        aSB.append('<').append('/').append("segbin").append('>');

        return aSB;

    }

    @Override
    public int getCompleteSize2() {
        return pCompleteSize;
    }

    @Override
    public String getDescr() {
        return addDescrInSB(new StringBuilder(128)).toString();
    }

    @Override
    public byte[] getStream() {
        return pStream;
    }

}
