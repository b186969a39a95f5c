/*
 * Builds action segments from bytes already in a connection buffer, from an input stream, or from
 * scratch for a given action id. Parsing reads the Resu block, then a length field and the action
 * id after it, works out header and complete sizes, and looks the action up in the definitions of
 * the remote protocol. The lookup picks the class: an action whose definition declares extends
 * gets CSegmentActionExtended; any other action, including one with no definition, gets a plain
 * CSegmentAction. The two newSegment overrides are the entry points for a connection buffer and
 * for a stream.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

public class CSegmentActionFactory extends CSegmentFactory {

	static CSegmentAction buildSegmentAction(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			byte[] aBuffer, //
			int aOffset, //
			int aLong) throws CCommException {

		try {

			// Enough bytes are needed to work out the Resu size; with too few, LENGTH_ERROR is
			// raised.
			if (aLong < SEGACT_HEADER_BASE_SIZE) {
				throw new CCommException(CCommException.LENGTH_ERROR,
						"StreamLen [" + aLong + "] < SEGACT_HEADER_BASE_SIZE [" + SEGACT_HEADER_BASE_SIZE + "]");
			}

			// search the size of the Resu
			int wSizeOfResu = CStructIstDatas.getStreamSize(aBuffer, aOffset, aLong, aRemoteProtocolNum);
			// A negative size from getStreamSize means the Resu itself is not yet fully in the
			// buffer.
			if (wSizeOfResu < 0) {
				// Not enough bytes : Resu is not complete
				throw new CCommException(CCommException.LENGTH_ERROR, " Not enoutgh bytes: resu not complete");
			}

			// Layout from aOffset: the Resu, then a length field of SEGACT_HEADER_LONG_SIZE bytes,
			// then the action id, where the header ends. This check guarantees that both shorts
			// read below are present.
			int wHeaderSize = wSizeOfResu + SEGACT_HEADER_LONG_SIZE + SEGACT_HEADER_ACTION_SIZE;
			if (aLong < wHeaderSize) {
				throw new CCommException(CCommException.LENGTH_ERROR, " Not enoutgh bytes: miss lg and actionid, only resu");
			}

			// extract the ActionId
			int wActionId = CBytesFacilities.bytesToShort(aBuffer, aOffset + wSizeOfResu + SEGACT_HEADER_LONG_SIZE);

			if (aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("newSegment");
				wTB.appendDescr("HeaderSize", wHeaderSize);
				wTB.appendDescr("SizeOfResu", wSizeOfResu);
				wTB.appendDescr("ActionId", wActionId);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}

			CStructIstDatas wResu = new CStructIstDatas(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aBuffer, aOffset,
					wSizeOfResu);

			// Analyse the body of the segment
			CSegmentAction wSegmentAction = null;
			// skip Resu
			int wActionSegDataSize = CBytesFacilities.bytesToShort(aBuffer, aOffset + wSizeOfResu);

			int wCompleteSize = wSizeOfResu + SEGACT_HEADER_LONG_SIZE + wActionSegDataSize;

			if (aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("newSegment");
				wTB.appendDescr("ActionSegDataSize", wActionSegDataSize);
				wTB.appendDescr("wCompleteSize", wCompleteSize);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}

			// findAction may return null for an action the definitions do not know; that case
			// falls to the plain segment below.
			CDefAction wDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum)
					.findAction(aTracer, wActionId);

			// We choose the type of segment according to the fact that it has additional data
			if (wDefAction != null && wDefAction.hasDefinitionExtends()) {
				wSegmentAction = new CSegmentActionExtended(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wActionId,
						wDefAction, wResu, wHeaderSize, wCompleteSize);
			} else {
				wSegmentAction = new CSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wActionId, wDefAction,
						wResu, wHeaderSize, wCompleteSize);
			}

			return wSegmentAction;

		} catch (CCommException e) {
			// Rethrown unchanged, so a not-enough-bytes code 12 lets the caller wait for more bytes.
			throw e;
		} catch (Throwable e) {
			// Any other failure, such as an error in the definitions lookup, is wrapped with code
			// 5, so callers see only CCommException.
			throw new CCommException(5, e, "Can't build segmentAction.");
		}

	}

	public static CSegmentAction buildSegmentAction(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			int aActionId) {
		// Builds a segment to send, with an empty CStructIstDatas and no header or complete size.
		return buildSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId,
				new CStructIstDatas(aTracer, aTraceThisConnOn));
	}

	public static CSegmentAction buildSegmentAction(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			int aActionId, //
			CStructIstDatas aIstDatas) {

		if (aTraceThisConnOn && aTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
			wTB.appendDescr("ActionId", aActionId);
			wTB.appendDescr("DefsIsLoaded", CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum)
					.isLoaded());
			aIstDatas.addDescrInTB(wTB);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}

		// The same extends-based choice as for parsed segments, but the constructors without sizes
		// are used here.
		CDefAction wDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(aTracer,
				aActionId);

		if (aTraceThisConnOn && aTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDSEGACT);
			wTB.appendDescr("ActionId", aActionId);
			wTB.appendDescr("HasDef", wDefAction != null);
			aTracer.trace(CFactoryOfSegment.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}

		if (wDefAction != null && wDefAction.hasDefinitionExtends()) {
			return new CSegmentActionExtended(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, wDefAction,
					aIstDatas);
		} else {
			return new CSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, wDefAction, aIstDatas);
		}
	}

	static CSegmentAction buildSegmentActionBlocked(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			InputStream aBuffer) throws CCommException {

		try {
			byte[] aReadedbyte = new byte[SEGACT_HEADER_BASE_SIZE];
			// Reads the fixed base part first, because the Resu size, and so the length of the
			// rest of the header, is known only from it.
			aReadedbyte = readByte(aBuffer, SEGACT_HEADER_BASE_SIZE);

			// search the size of the Resu
			int wSizeOfResu = CStructIstDatas.getStreamSize(aReadedbyte, 0, SEGACT_HEADER_BASE_SIZE, aRemoteProtocolNum);
			if (wSizeOfResu < 0) {
				// Not enough bytes : Resu is not complete
				throw new CCommException(CCommException.LENGTH_ERROR, " Not enoutgh bytes: resu not complete");
			}

			int wHeaderSize = wSizeOfResu + SEGACT_HEADER_LONG_SIZE + SEGACT_HEADER_ACTION_SIZE;

			// The header is put back together in one array starting at 0, so the offsets of the
			// buffer parser apply with an offset of 0.
			byte[] wBaseBytes = aReadedbyte;
			aReadedbyte = new byte[wHeaderSize];
			System.arraycopy(wBaseBytes, 0, aReadedbyte, 0, SEGACT_HEADER_BASE_SIZE);
			// Only the remaining header bytes are read; the segment data after the action id stays
			// in the stream.
			byte[] wRestBytes = readByte(aBuffer, wHeaderSize - SEGACT_HEADER_BASE_SIZE);
			System.arraycopy(wRestBytes, 0, aReadedbyte, SEGACT_HEADER_BASE_SIZE, wHeaderSize - SEGACT_HEADER_BASE_SIZE);

			// extract the ActionId
			int wActionId = CBytesFacilities.bytesToShort(aReadedbyte, wSizeOfResu + SEGACT_HEADER_LONG_SIZE);

			if (aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("newSegment");
				wTB.appendDescr("HeaderSize", wHeaderSize);
				wTB.appendDescr("SizeOfResu", wSizeOfResu);
				wTB.appendDescr("ActionId", wActionId);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}

			CStructIstDatas wResu = new CStructIstDatas(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aReadedbyte, 0,
					wSizeOfResu);

			// Analyse the body of the segment
			CSegmentAction wSegmentAction = null;
			// skip Resu
			int wActionSegDataSize = CBytesFacilities.bytesToShort(aReadedbyte, 0 + wSizeOfResu);

			int wCompleteSize = wSizeOfResu + SEGACT_HEADER_LONG_SIZE + wActionSegDataSize;

			if (aTraceThisConnOn && aTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("newSegment");
				wTB.appendDescr("ActionSegDataSize", wActionSegDataSize);
				wTB.appendDescr("wCompleteSize", wCompleteSize);
				aTracer.trace(CFactoryOfSegment.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}

			CDefAction wDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum)
					.findAction(aTracer, wActionId);

			if (wDefAction != null && wDefAction.hasDefinitionExtends()) {
				wSegmentAction = new CSegmentActionExtended(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wActionId,
						wDefAction, wResu, wHeaderSize, wCompleteSize);
			} else {
				wSegmentAction = new CSegmentAction(aTracer, aTraceThisConnOn, aRemoteProtocolNum, wActionId, wDefAction,
						wResu, wHeaderSize, wCompleteSize);
			}

			return wSegmentAction;

		} catch (Throwable e) {
			// Any failure here, including LENGTH_ERROR, yields null instead of an exception, and
			// newSegment passes that null on to its caller.
			return null;
		}
	}

	public CSegmentActionFactory(ITracer aTracer) {
		super(aTracer);
	}

	@Override
	public CSegment newSegment(boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			CConnectionBuffer aConnBuffer, //
			int aSizeOfReadSeg, //
			long aNumPreviousSeg) throws CCommException {
		if (aTraceThisConnOn) {
			traceNewSegment(aRemoteProtocolNum, aConnBuffer, aSizeOfReadSeg, aNumPreviousSeg);
		}
		// Parsing starts at the buffer's read offset and may use only the bytes still available;
		// too few raise LENGTH_ERROR, which reaches the caller unchanged.
		return buildSegmentAction(pTracer, aTraceThisConnOn, aRemoteProtocolNum, aConnBuffer.getBuffer(), aConnBuffer
				.getReadOffset(), aConnBuffer.getAvailableBytes());
	}

	@Override
	public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum, InputStream aConnBuffer,
			int aSizeOfReadSeg) throws CCommException {
		try {
			if (aTraceThisConnOn) {
				// available() can throw IOException, which is wrapped with code 5 like any other
				// exception here; parse failures inside buildSegmentActionBlocked return null and
				// never reach this catch.
				traceNewSegment(aRemoteProtocolNum, aConnBuffer.available());
			}
			return buildSegmentActionBlocked(pTracer, aTraceThisConnOn, aRemoteProtocolNum, aConnBuffer);

		} catch (Exception e) {
			throw new CCommException(5, e);
		}
	}
}
