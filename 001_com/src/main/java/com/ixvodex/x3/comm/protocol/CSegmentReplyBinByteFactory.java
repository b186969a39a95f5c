/*
 * Creates an empty reply-byte segment and reads no input; the buffer or stream serves only to
 * trace the creation when tracing is on for the connection.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

/**
 * The Class CSegmentReplyBinByteFactory.
 */
public class CSegmentReplyBinByteFactory extends CSegmentFactory {

    /**
     * Instantiates a new reply byte segment factory.
     * 
     * @param aTracer the tracer
     */
    public CSegmentReplyBinByteFactory(ITracer aTracer) {
        super(aTracer);
    }

    @Override
    public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum, CConnectionBuffer aConnBuffer,
            int aSizeOfReadSeg, long aNumPreviousSeg) throws CCommException {

        // TRACE
        if (aTraceThisConnOn) {
            traceNewSegment(aRemoteProtocolNum, aConnBuffer, aSizeOfReadSeg, aNumPreviousSeg);
        }

        // The length-only constructor is used, so the byte value stays unset here.
        return new CSegmentReplyBinByte(pTracer, aTraceThisConnOn);
    }

    @Override
    public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum, InputStream aConnBuffer,
            int aSizeOfReadSeg) throws CCommException {
        try {
            // TRACE
            if (aTraceThisConnOn) {
                // available() may throw an IOException, which is why this path sits in a try and
                // is wrapped with code 5.
                traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());
            }

            return new CSegmentReplyBinByte(pTracer, aTraceThisConnOn);
        } catch (Exception e) {
            throw new CCommException(5, e);
        }
    }

}
