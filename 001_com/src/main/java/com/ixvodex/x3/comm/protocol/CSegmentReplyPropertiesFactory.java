package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

/**
 * Generate reply properties segment.
 * 
 */
public class CSegmentReplyPropertiesFactory extends CSegmentFactory {

	static final String LIB_SEGMENTSIZE = "SegmentSize";

	/**
	 * Size of the base length of a segment (not included the properties)
	 */
	static final int SEGREPLY_PROPERTIES_BASE_SIZE = 0x05;

	/**
	 * Constructor
	 */
	public CSegmentReplyPropertiesFactory(ITracer aTracer) {
		super(aTracer);
	}

	/**
	 * Create a new segment from the stream. If the stream doesn't contain a
	 * full segment, throw a CCommException.
	 */
	@Override
	public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum,
			CConnectionBuffer aConnBuffer, int aSizeOfReadSeg,
			long aNumPreviousSeg) throws CCommException {

		// All offsets below are relative to the start of this segment in the buffer.
		int wStreamLen = aConnBuffer.getAvailableBytes();

		int wNbProperties = 0;

		if (aTraceThisConnOn)
			traceNewSegment(aRemoteProtocolNum, aConnBuffer, aSizeOfReadSeg,
					aNumPreviousSeg);

		// Moins de 5 octets dans le buffer : propriété incomplète
		if (wStreamLen < SEGREPLY_PROPERTIES_BASE_SIZE)
			throwNotEnougthBytes(wNbProperties , wStreamLen);

		int wOffsetNextProperty;
		boolean hasMoreProperty = aConnBuffer.getIntAfterReadOffset(0x01) > 0;

		wOffsetNextProperty = 0;

		int wContentSize = 0;

		// Each property is a 5-byte header whose int at header offset 1 gives its content size,
		// followed by that content. A property with content size 0 ends the list and is counted in
		// the segment size. Example: sizes 3 then 0 give offsets 0, 8, 13, so the segment is 13
		// bytes.
		do {

			wContentSize = aConnBuffer.getIntAfterReadOffset(wOffsetNextProperty
					+ 1);
			hasMoreProperty = wContentSize > 0;
			wOffsetNextProperty += SEGREPLY_PROPERTIES_BASE_SIZE + wContentSize;

			wNbProperties++;

			if (hasMoreProperty) {
				// Requires the current content plus the next 5-byte header to be in the buffer
				// before that header is read. A shortfall reports how many properties were already
				// found.
				if (wStreamLen - wOffsetNextProperty < SEGREPLY_PROPERTIES_BASE_SIZE)
					// For complete the infos (nb of properties)
					throwNotEnougthBytes(wNbProperties, wStreamLen);
			}

		} while (hasMoreProperty);

		int wSegmentSize = wOffsetNextProperty;

		if (aTraceThisConnOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("newSegment");
			wTB.appendDescr(LIB_SEGMENTSIZE, wSegmentSize);
			pTracer.trace(CFactoryOfSegment.class, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return new CSegmentReplyProperties(pTracer, aTraceThisConnOn,
				wSegmentSize);
	}

	/**
	 * Create a new segment from the input stream. If the stream doesn't
	 * contain a full segment, throw a CCommException.
	 */
	@Override
	public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum,
			InputStream aConnBuffer, int aSizeOfReadSeg) throws CCommException {

		try {

			// available() is only an estimate of the readable bytes, and every length check below
			// relies on it.
			int wStreamLen = aConnBuffer.available();

			int wNbProperties = 0;

			if (aTraceThisConnOn)
				traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());

			// Moins de 5 octets dans le buffer : propriété incomplète
			if (wStreamLen < SEGREPLY_PROPERTIES_BASE_SIZE)
				throwNotEnougthBytes(wNbProperties, wStreamLen);

			int wOffsetNextProperty;
			boolean hasMoreProperty = true;

			wOffsetNextProperty = 0;

			int wContentSize = 0;

			// Same layout as above, read from the stream: each 5-byte header gives its content
			// size in the int at header offset 1, and the content is skipped. The stream is reset
			// to the mark afterwards, so the segment's bytes are still there for the caller.
			aConnBuffer.mark(wStreamLen);
			do {

				wContentSize = CBytesFacilities.bytesToInt(readByte(aConnBuffer, SEGREPLY_PROPERTIES_BASE_SIZE), 0x01);
				hasMoreProperty = wContentSize > 0;
				wOffsetNextProperty += SEGREPLY_PROPERTIES_BASE_SIZE
						+ wContentSize;

				wNbProperties++;

				// Anticipate exception for complete the infos (nb of
				// properties)
				if (hasMoreProperty) {

					if (wStreamLen - wOffsetNextProperty < SEGREPLY_PROPERTIES_BASE_SIZE)
						throwNotEnougthBytes(wNbProperties, wStreamLen);
					aConnBuffer.skipNBytes(wContentSize);

				}

			} while (hasMoreProperty);
			aConnBuffer.reset();

			int wSegmentSize = wOffsetNextProperty;

			return new CSegmentReplyProperties(pTracer, aTraceThisConnOn,
					wSegmentSize);
		} catch (Exception e) {
			// The not-enough-bytes exception thrown inside this block is caught too and rewrapped
			// with code 5, like any I/O or runtime failure.
			throw new CCommException(5, e);
		}
	}

	/**
	 * Always throws code 12, so callers carry on only when the bytes are sufficient.
	 */
	private void throwNotEnougthBytes(int aNbProperties, int aStreamLen)
			throws CCommException {
		String wMess = String
				.format(" Not enoutgh bytes: property not complete (less than %d bytes). [%d] properties already detected in the stream of [%d] bytes.",
						SEGREPLY_PROPERTIES_BASE_SIZE, aNbProperties,
						aStreamLen);
		throw new CCommException(CCommException.LENGTH_ERROR, wMess);

	}

}
