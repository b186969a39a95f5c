package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

/**
 * Cette usine d'objets est donc responsable d'instancier un objet de type
 * CSegmentLaunch à partir d'un buffer.
 * 
 */
public class CSegmentLaunchFactory extends CSegmentFactory {
	public CSegmentLaunchFactory(ITracer aTracer) {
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

		// Fewer bytes than the base header size is error 12. The full segment length is checked
		// later in CSegmentLaunch.addStream.
		if (aConnBuffer.getAvailableBytes() < SEGNLAUNCH_HEADER_BASE_SIZE) {
			throw new CCommException(CCommException.LENGTH_ERROR,
					" Not enoutgh bytes: launch segment header is not complete (less than 2 bytes).");
		}
		// there is really nothing, we just return the segment
		// to be sure that a full read(with the complete buffer is done)
		// it is performed in CSegment::addStream
		return new CSegmentLaunch(this.pTracer, aTraceThisConnOn);
	}

	@Override
	public CSegment newSegment(boolean aTraceThisConnOn,
			int aRemoteProtocolNum, InputStream aConnBuffer, int aSizeOfReadSeg)
			throws CCommException {
		try {
			if (aTraceThisConnOn) {
				traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());
			}
			// The stream variant does no header-size check. available() is used only for tracing.
			return new CSegmentLaunch(this.pTracer, aTraceThisConnOn);
		} catch (Exception e) {
			throw new CCommException(5, e);
		}
	}
}
