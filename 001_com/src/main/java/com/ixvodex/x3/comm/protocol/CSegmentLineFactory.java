package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

/**
 * Cette usine d'objets est responsable d'instancier un objet de type
 * CSegmentLine à partir d'un buffer.
 * 
 */
public class CSegmentLineFactory extends CSegmentFactory {
	public CSegmentLineFactory(ITracer aTracer) {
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
		// No verification of sufficient bytes, because it is not possible
		// to compute or to know the the length of the segment line
		// before reading the '>= 0' bytes.
		return new CSegmentLine(this.pTracer, aTraceThisConnOn);
	}

	@Override
	public CSegment newSegment(boolean aTraceThisConnOn,
			int aRemoteProtocolNum, InputStream aConnBuffer, int aSizeOfReadSeg)
			throws CCommException {
		try {
			if (aTraceThisConnOn) {
				traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());
			}
			// In the stream variant, available() serves only the trace. The line itself is read
			// later through addStream.
			return new CSegmentLine(this.pTracer, aTraceThisConnOn);

		} catch (Exception e) {
			// Any failure, such as an IOException from available(), is rethrown with code 5.
			throw new CCommException(5, e);
		}
	}
}
