/*
 * Reads and writes a table of result structures in an older layout: a short holding the size of
 * what follows, then a single byte with the element count, then each CStructResu back to back.
 * load fills the inherited value array and null-byte counter from a stream. serialize and
 * getSerializedLength rebuild the same header around the inherited content writer and length.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgTblResuOld extends CNodeArgTblResu implements IDescriber, ITraceDescriber {

	CNodeArgTblResuOld(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int aProtocolVersion) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, aProtocolVersion);
	}
	
	@Override
	int getSerializedLength() {
		// The total is the size short, the count byte and the element bytes.
		return CNodeArgShort.STREAM_LENGTH + CBytesFacilities.LEN_OF_BYTE + getSerializedContentLength();
	}

	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
			// The stored size leaves out its own short, so that short is added back to get the
			// whole argument's extent; if fewer bytes are available, nothing is read and aOffset
			// comes back unchanged.
			int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset) + CNodeArgShort.STREAM_LENGTH;
			if (aAvailable >= wSizeOfArg) {
				int wMax = CBytesFacilities.oneByteToInt(aStream, aOffset + CNodeArgShort.STREAM_LENGTH);
				setNbElement(wMax);
				pValues = new CStructResu[wMax];
				int wTblResuOldHeaderSize = CNodeArgShort.STREAM_LENGTH + CBytesFacilities.LEN_OF_BYTE;
				int wOffsetOfCurrentArgResu = aOffset + wTblResuOldHeaderSize;
				int wSizeOfCurrentResu = 0;
				int wI = 0;
				// The loop ends after the announced count or when the bytes after the header run
				// out, whichever comes first, and each element's size is read from the stream
				// itself.
				for (int wAvailable = aAvailable - wTblResuOldHeaderSize; wI < wMax && wAvailable > 0; wAvailable -= wSizeOfCurrentResu, wI++) {
					wSizeOfCurrentResu = CStructResu.getStreamSize(aStream, wOffsetOfCurrentArgResu, wAvailable);
					pValues[wI] = new CStructResu(pTracer, pTraceThisArgOn, aStream, wOffsetOfCurrentArgResu, wSizeOfCurrentResu);
					pNbNullBytes += pValues[wI].getNbNullBytes();
					wOffsetOfCurrentArgResu += wSizeOfCurrentResu;
				}				
				setLoaded();			
				// Records how many elements were actually parsed, which can be fewer than the
				// announced count.
				setNbReceivedElements(wI);				
				if (isTraceDebugOn()) {
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
				}
				// Advances by the declared size, not by the sum of the parsed element sizes.
				aOffset += wSizeOfArg;
			}
		}
		return aOffset;		
	}

	@Override
	int serialize(byte[] aStream,int aOffset) {
		// The size short counts the count byte plus the content, but not itself.
		int wLen = CBytesFacilities.LEN_OF_BYTE + getSerializedContentLength();
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wLen);
		int wMax = getNbElement();
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wMax);
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}
}
