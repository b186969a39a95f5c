/*
 * Produces empty binary segments sized from the length read for the segment, tracing the request
 * first when tracing is on for the connection. The protocol number and the buffer appear only in
 * the trace and play no part in building the segment.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

public class CSegmentBinaryFactory extends CSegmentFactory {

    public CSegmentBinaryFactory(ITracer aTracer) {
        super(aTracer);
    }

    @Override
    public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum,
    		CConnectionBuffer aConnBuffer,
            int aSizeOfReadSeg,
            long aNumPreviousSeg
                               ) throws CCommException {

        if(aTraceThisConnOn)
            traceNewSegment(aRemoteProtocolNum, aConnBuffer, aSizeOfReadSeg, aNumPreviousSeg);

        return new CSegmentBinary(pTracer, aTraceThisConnOn, aSizeOfReadSeg);
    }

    @Override
    public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum,
    		InputStream aConnBuffer,
            int aSizeOfReadSeg
                               ) throws CCommException {
        // Any exception here, including one from available(), is rethrown as CCommException code
        // 5.
        try {
            if(aTraceThisConnOn) {
                traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());
            }

            return new CSegmentBinary(pTracer, aTraceThisConnOn, aSizeOfReadSeg);
        } catch(Exception e) {
            throw new CCommException(5, e);
        }
    }

}
