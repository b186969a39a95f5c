/*
 * Holds a table of CStructParam records as one protocol argument and moves it between objects,
 * byte streams and text descriptions. The wire layout is a short total length, then a short record
 * count, then each record's own serialized bytes; the length covers the count field and the
 * records but not itself. load parses that layout and replaces pValues, and serialize writes the
 * same layout from pValues. setArgValue fills the table from a list of ready-made records.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeArgTblParam extends CNodeArgTbl implements IDescriber, ITraceDescriber {

	/**
	 * Records in wire order; null until load or setArgValue runs, and its length matches the
	 * element count those methods set.
	 */
	private CStructParam[] pValues = null;

	static final String LIB_NB_PARAMS = "nbParams";


	CNodeArgTblParam(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn,aNodeDefinitionArg);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Produces ' id=[nbParams...;p0;p1]', with the records separated by semicolons after the
		// count label.
		aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		CStringFacilities.addInStringDescr(aSB, LIB_NB_PARAMS, getNbElement());

		if (hasElement()) {
			int wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++) {
				if (wI > 0)
					aSB.append(';');
				addDescrInSB(aSB, wI);
			}
		}
		aSB.append(']');

		return aSB;
	}

	private StringBuilder addDescrInSB(StringBuilder aSB, int aIdx) {
		pValues[aIdx].addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		int wMax;

		aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		aTB.appendDescr(LIB_NB_PARAMS, getNbElement());

		if (hasElement()) {
			wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++) {
				if (wI > 0)
					aTB.append(';');
				addDescrInTB(aTB, wI);
			}
		}
		aTB.append(']');

		return aTB;
	}

	private CTraceBuffer addDescrInTB(CTraceBuffer aTB, int aIdx) {
		pValues[aIdx].addDescrInTB(aTB);
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		int wMax;
		int wLen;

		// Starts from a fixed 32 and adds each record's own estimate.
		wLen = 32;
		if (hasElement()) {
			wMax = getNbElement();
			for (int wI = 0; wI < wMax; wI++)
				wLen += getLengthOfDescr(wI);
		}

		return wLen;
	}

	private int getLengthOfDescr(int aIdx) {
		return pValues[aIdx].getLengthOfDescr();
	}

	public CStructParam getParam(int aIdx) {
		// Returns null rather than throwing when nothing is loaded or the index is at or beyond
		// the element count.
		return hasParam(aIdx) ? pValues[aIdx] : null;

	}

	public CStructParam[] getParams() {
		// Hands out the internal array itself, so changes made through it change this argument.
		return pValues;
	}

	@Override
	int getSerializedLength() {
		// Two shorts precede the records: the length prefix and the record count.
		return (2 * CNodeArgShort.STREAM_LENGTH) + getSerializedContentLength();
	}

	@Override
	int getSerializedContentLength() {

		int wLen = 0;
		int wMax = pValues.length;
		for (int wI = 0; wI < wMax; wI++)
			wLen += pValues[wI].getSerializedLength();

		return wLen;
	}


	@Override
	public String getStringValue(int aNumStructParam) {
		return hasParam(aNumStructParam) ? pValues[aNumStructParam].getValue() : null;

	}

	boolean hasParam(int aIdx) {
		return hasParam() && aIdx < getNbElement();
	}

	boolean hasParam() {
		return hasElement() && pValues != null;
	}

	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {

			// The prefix counts the bytes after itself: the count field plus all records.
			int wSizeOfData = CBytesFacilities.bytesToShort(aStream,aOffset);

			int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfData;

			// A zero length means an empty table with no count field, so only the prefix is
			// consumed.
			if (wSizeOfData == 0) {
				razNbElement();
				pValues = new CStructParam[0];
				setLoaded();
				aOffset += wSizeOfArg;

			} else {

				if (aAvailable >= wSizeOfArg) {

					int wMax = CBytesFacilities.bytesToShort(aStream,aOffset + CNodeArgShort.STREAM_LENGTH);
					// A count that is negative or larger than the bytes left after the count field
					// is rejected before it is used to allocate the array.
					if (wMax < 0 || wMax > wSizeOfData - CNodeArgShort.STREAM_LENGTH)
						throw new CCommException(51,"can't load table of params argument. invalid number of params: " + wMax);
					setNbElement(wMax);

					pValues = new CStructParam[wMax];

					int wTblParamHeaderSize = 2 * CNodeArgShort.STREAM_LENGTH;

					int wOffsetOfCurrentArgParam = aOffset + wTblParamHeaderSize;

					int wAvailable = aAvailable - wTblParamHeaderSize;

					int wSizeOfCurrentParam = 0;

					for (int wI = 0; wI < wMax; wI++) {

						// Each record reports its own size from the bytes at the current position,
						// and the cursor and the remaining budget move by that size, so records
						// are read back to back.
						wSizeOfCurrentParam = CStructParam.getStreamSize(aStream,wOffsetOfCurrentArgParam,wAvailable);

						pValues[wI] = new CStructParam(pTracer, pTraceThisArgOn,aStream,wOffsetOfCurrentArgParam,wSizeOfCurrentParam);

						// The null-byte counts of the records are summed into this argument's
						// pNbNullBytes.
						pNbNullBytes += pValues[wI].getNbNullBytes();


						wOffsetOfCurrentArgParam += wSizeOfCurrentParam;

						wAvailable -= wSizeOfCurrentParam;
					}
					setLoaded();
					if (isTraceDebugOn())
						traceLoad(null,aStream,aOffset,aAvailable,wSizeOfArg);

					// The returned offset moves by the declared length, not by the sum of the
					// record sizes.
					aOffset += wSizeOfArg;
				}

			}

		}

		return aOffset;
	}

	@Override
	int serialize(byte[] aStream, int aOffset) {
		// The length written adds one short for the count field, matching the layout that load
		// expects before the records.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream,aOffset,getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);

		int wMax = pValues.length;
		aOffset = CBytesFacilities.appendShortInBuffer(aStream,aOffset,wMax);

		aOffset = serializeContent(aStream,aOffset);

		return aOffset;
	}

	@Override
	int serializeContent(byte[] aStream, int aOffset) {
		int wMax = pValues.length;
		for (int wI = 0; wI < wMax; wI++)
			aOffset = pValues[wI].serialize(aStream,aOffset);

		return aOffset;
	}

	@Override
	void setArgValue(Object aValue) throws Throwable {
		try {
			// Only an ArrayList is accepted as a whole; a wrong type is traced and rethrown to the
			// caller.
			if (!(aValue instanceof ArrayList))
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument." , aValue.getClass().getName() , CStringFacilities.getClasseName(this.getClass())));

			ArrayList<?> wListOfArg = (ArrayList<?>)aValue;

			int wMax = wListOfArg.size();

			setNbElement(wMax);

			pValues = new CStructParam[wMax];

			for (int wI = 0; wI < wMax; wI++)
				setOneArgValue(wI,wListOfArg.get(wI));
		} catch (Throwable e) {
			pTracer.trace(this,"setArgValue",e);
			throw e;
		}
	}

	private void setOneArgValue(int aIdx, Object aValue) {
		try {
			// A non-record element is traced but not rethrown, which leaves that slot null while
			// the rest of the list is still copied.
			if (!(aValue instanceof CStructParam))
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument." , aValue.getClass().getName() , CStringFacilities.getClasseName(this.getClass())));

			pValues[aIdx] = (CStructParam)aValue;

		} catch (Throwable e) {
			pTracer.trace(this,"setArgValue",e);
		}

	}

}
