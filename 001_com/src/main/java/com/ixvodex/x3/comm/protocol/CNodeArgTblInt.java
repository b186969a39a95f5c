/*
 * Holds a table of ints as one protocol argument, reusing the short-table base for the element
 * count and the pValues array. On the wire it is a short byte-length prefix followed by the ints
 * in order. load reads that layout back, serialize writes it, and setOneArgValue converts loose
 * Java values into a single slot.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;


public class CNodeArgTblInt extends CNodeArgTblShort implements IDescriber, ITraceDescriber {

	CNodeArgTblInt(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	@Override
	int getSerializedContentLength() {
		// Byte count of the ints alone, not the element count; serialize writes this value as the
		// prefix.
		return pValues.length * CNodeArgInt.STREAM_LENGTH;
	}

	@Override
	int getSerializedLength() {
		return CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}

	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH)
			try {

				// The prefix is a byte count, so the element count comes from dividing by the size
				// of one int. Bytes left over past the last whole int are skipped by the returned
				// offset but never read.
				int wSizeOfInts = CBytesFacilities.bytesToShort(aStream,aOffset);

				int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfInts;


				// When fewer bytes are available than the prefix announces, nothing is loaded and
				// the offset comes back unchanged, so the caller can tell that nothing was
				// consumed.
				if (aAvailable >= wSizeOfArg) {
					int wMax = wSizeOfInts / CNodeArgInt.STREAM_LENGTH;
					setNbElement(wMax);
					pValues = new int[wMax];

					int wOffsetOfArgs = aOffset + CNodeArgShort.STREAM_LENGTH;

					for (int wI = 0; wI < wMax; wI++)
						pValues[wI] = CBytesFacilities.bytesToInt(aStream,wOffsetOfArgs + (wI * CNodeArgInt.STREAM_LENGTH));

					setLoaded();
					if (isTraceDebugOn())
						traceLoad(null,aStream,aOffset,aAvailable,wSizeOfArg);

					aOffset += wSizeOfArg;

				}

			} catch (Throwable e) {
				// Any failure while reading, such as an index past the end of the stream, is
				// reported as CCommException code 51.
				throw new CCommException(51,"can't load table of shorts argument. " + e.getClass());
			}
		return aOffset;

	} ;

	@Override
	int serialize(byte[] aStream, int aOffset) {
		int wMax = getSerializedContentLength();
		aOffset = CBytesFacilities.appendShortInBuffer(aStream,aOffset,wMax);
		aOffset = serializeContent(aStream,aOffset);
		return aOffset;
	}

	@Override
	int serializeContent(byte[] aStream, int aOffset) {
		int wMax = pValues.length;
		for (int wI = 0; wI < wMax; wI++)
			aOffset = CBytesFacilities.appendIntInBuffer(aStream,aOffset,pValues[wI]);

		return aOffset;
	}

	@Override
	void setOneArgValue(int aIdx, Object aValue) {
		try {

			// Numeric wrappers are narrowed with intValue, so a Double 3.9 becomes 3 and a Long
			// keeps only its low 32 bits. A failure here is traced, not rethrown, and the slot
			// keeps its previous value.
			if (aValue instanceof String)
				pValues[aIdx] = Integer.parseInt((String)aValue);
			else if (aValue instanceof Byte)
				pValues[aIdx] = ((Byte)aValue).intValue();
			else if (aValue instanceof Short)
				pValues[aIdx] = ((Short)aValue).intValue();
			else if (aValue instanceof Integer)
				pValues[aIdx] = ((Integer)aValue).intValue();
			else if (aValue instanceof Long)
				pValues[aIdx] = ((Long)aValue).intValue();
			else if (aValue instanceof Double)
				pValues[aIdx] = ((Double)aValue).intValue();
			else
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument." , aValue.getClass().getName() , CStringFacilities.getClasseName(this.getClass())));
		} catch (Throwable e) {
			pTracer.trace(this,"setOneArgValue",e); ;
		}

	} ;

}
