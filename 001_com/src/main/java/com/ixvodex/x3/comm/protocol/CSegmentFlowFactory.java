/*
 * Builds flow segments sized by the bytes currently readable, from either a connection buffer or
 * an input stream, and traces each creation only when tracing is on for the connection.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

/**
 * Cette usine d'objets est donc responsable d'instancier un objet de type
 * CSegmentFlow à partir d'un buffer.
 * 
 */
public class CSegmentFlowFactory extends CSegmentFactory {
	public CSegmentFlowFactory(ITracer aTracer) {
		super(aTracer);
	}

	@Override
	public CSegment newSegment(boolean aTraceThisConnOn,
			int aRemoteProtocolNum, CConnectionBuffer aConnBuffer,
			int aSizeOfReadSeg, long aNumPreviousSeg) throws CCommException {
		if (aTraceThisConnOn) {
			traceNewSegment(aRemoteProtocolNum, aConnBuffer, aSizeOfReadSeg,
					aNumPreviousSeg);
		}
		// The size comes from all available bytes of the buffer, not from aSizeOfReadSeg.
		return new CSegmentFlow(this.pTracer, aTraceThisConnOn, aConnBuffer
				.getAvailableBytes());
	}

	@Override
	public CSegment newSegment(boolean aTraceThisConnOn,
			int aRemoteProtocolNum, InputStream aConnBuffer, int aSizeOfReadSeg)
			throws CCommException {
		try {
			if (aTraceThisConnOn) {
				traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());
			}
			return new CSegmentFlow(this.pTracer, aTraceThisConnOn, aConnBuffer
					.available());
		} catch (Exception e) {
			// Any failure, including an IOException from available(), is rethrown as a
			// CCommException with code 5.
			throw new CCommException(5, e);
		}
	}
}
