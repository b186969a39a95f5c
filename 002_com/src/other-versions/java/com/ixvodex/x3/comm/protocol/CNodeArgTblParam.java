/*
 * Reads and writes a table of CStructParam entries in a byte stream, and builds text descriptions
 * of it for logs and traces. load reads a size short, then a count whose width depends on the
 * protocol version. It then cuts each entry out by asking CStructParam for its stream size and
 * advancing past it. serialize writes the same layout, choosing the count width from
 * pRemoteProtocolNum, and getSerializedLength gives the byte count to reserve beforehand. The
 * element count kept by the CNodeArgTbl base and the pValues array are set together by load and
 * setArgValue, and the accessors check both before indexing.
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
	 * Entries in stream order; null until load or setArgValue runs, and an empty array after an
	 * empty value is loaded.
	 */
	private CStructParam[] pValues = null;

	CNodeArgTblParam(final ITracer aTracer, final boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg, int protocolNumber) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolNumber);
	}

	@Override
	int load(final byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
		// Returns the offset just past this argument, or aOffset unchanged when the bytes cannot
		// hold the size short or the whole argument, leaving the object unloaded.
		if (aAvailable>=CNodeArgShort.STREAM_LENGTH) {
			final int wSizeOfData = CBytesFacilities.bytesToShort(aStream, aOffset);
			// The size short does not count itself: a size of 14 means 16 bytes are consumed from
			// aOffset.
			final int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfData;
			// An empty value has no count field, so only the size short is consumed.
			if (wSizeOfData==0) { // valeur vide
				razNbElement();
				pValues = new CStructParam[0];
				setLoaded();
				aOffset+=wSizeOfArg;			
			} else if (aAvailable>=wSizeOfArg) {
				int wMax;
				int wTblParamHeaderSize;
				// Below protocol 150069 the count is a short and the header is two shorts. From
				// 150069 on, the count is read as an int and the header is a short then an int.
				if (protocolVersion < 150069) {
					wMax = CBytesFacilities.bytesToShort(aStream, aOffset + CNodeArgShort.STREAM_LENGTH);
					wTblParamHeaderSize = 2 * CNodeArgShort.STREAM_LENGTH;
				} else {
					wMax = CBytesFacilities.bytesToInt(aStream, aOffset + CNodeArgShort.STREAM_LENGTH);
					wTblParamHeaderSize = CNodeArgShort.STREAM_LENGTH + CNodeArgInt.STREAM_LENGTH;
				}
				// A negative count, or one above the data size, is rejected before it is used to
				// allocate the array.
				if (wMax < 0 || wMax > wSizeOfData) throw new CCommException(12, "invalid number of elements to load CNodeArgTblParam");
			
				setNbElement(wMax);
				pValues = new CStructParam[wMax];
				// wAvailable shrinks by each entry's size, so CStructParam.getStreamSize only sees
				// the bytes that remain.
				int wOffsetOfCurrentArgParam = aOffset + wTblParamHeaderSize;
				int wAvailable = aAvailable - wTblParamHeaderSize;
				int wSizeOfCurrentParam = 0;
				for (int wI = 0; wI < wMax; wI++) {
					wSizeOfCurrentParam = CStructParam.getStreamSize(aStream, wOffsetOfCurrentArgParam, wAvailable, pRemoteProtocolNum);
					pValues[wI] = new CStructParam(pTracer, pTraceThisArgOn, aStream, wOffsetOfCurrentArgParam, wSizeOfCurrentParam, protocolVersion);
					// Null-byte tallies of all entries are added into the counter kept by the base
					// class.
					pNbNullBytes+=pValues[wI].getNbNullBytes();
					wOffsetOfCurrentArgParam += wSizeOfCurrentParam;
					wAvailable -= wSizeOfCurrentParam;
				}
				setLoaded();
				// Traces with the argument's starting offset, so the offset must not be advanced
				// before this call.
				if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
				aOffset+=wSizeOfArg;			
			}
		}
		return aOffset;
	}
	
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		CStringFacilities.addInStringDescr(aSB, LIB_NB_PARAMS, getNbElement());
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				if (wI>0) aSB.append(';');
				addDescrInSB(aSB, wI);
			}
		}
		aSB.append(']');
		return aSB;
	}

	private StringBuilder addDescrInSB(final StringBuilder aSB, final int aIdx) {
		pValues[aIdx].addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		aTB.appendDescr(LIB_NB_PARAMS, getNbElement());
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				if (wI>0) aTB.append(';');
				addDescrInTB(aTB, wI);
			}
		}
		aTB.append(']');
		return aTB;
	}

	private CTraceBuffer addDescrInTB(final CTraceBuffer aTB, final int aIdx) {
		pValues[aIdx].addDescrInTB(aTB);
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// A fixed 32-character allowance for the id and count, plus each entry's own estimate.
		int wLen=32;
		if (hasElement()) {
			final int wMax=getNbElement();
			for(int wI=0; wI<wMax; wI++) {
				wLen+=getLengthOfDescr(wI);
			}
		}
		return wLen;
	}

	private int getLengthOfDescr(final int aIdx) {
		return pValues[aIdx].getLengthOfDescr();
	}

	static final String LIB_NB_PARAMS="nbParams"; 

	public CStructParam getParam(final int aIdx) {
		// Returns null when no values are loaded or the index is at or past the element count.
		return hasParam(aIdx) ? pValues[aIdx] : null;
	}
	
	public CStructParam[] getParams() {
		return pValues;
	}

	int getSerializedLength() {
		// The count after the size short is a short before 150069 and an int from it on, as in serialize.
		return CNodeArgShort.STREAM_LENGTH + (pRemoteProtocolNum<150069 ? CNodeArgShort.STREAM_LENGTH : CNodeArgInt.STREAM_LENGTH) + getSerializedContentLength();
	}

	int getSerializedContentLength() {
		int wLen=0;
		final int wMax=pValues.length;
		for (int wI=0; wI<wMax; wI++) {
			wLen+=pValues[wI].getSerializedLength();
		}
		return wLen;
	}

	public String getStringValue(int aIdx) {
		return hasParam(aIdx)?pValues[aIdx].getValue():null;
  }
	
	boolean hasParam(final int aIdx) {
		// Needs both an element count and an allocated array, since they are set at different
		// steps.
		return hasParam() && aIdx<getNbElement(); 
	}
	
	boolean hasParam() {
		return hasElement() && pValues!=null; 
	}

	int serialize(final byte[] aStream, int aOffset) {
		// The size field counts the content plus the width of the count. For example, 10 bytes of
		// parameters with a short count make it 12.
		aOffset=CBytesFacilities.appendShortInBuffer(aStream, aOffset, getSerializedContentLength()+(pRemoteProtocolNum<150069 ? CBytesFacilities.LEN_OF_SHORT : CNodeArgInt.STREAM_LENGTH));
		final int wMax=pValues.length;
		if (pRemoteProtocolNum<150069) {
			aOffset=CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);
		} else {
			aOffset=CBytesFacilities.appendIntInBuffer(aStream, aOffset, wMax);
		}
		aOffset=serializeContent(aStream, aOffset);
		return aOffset;
	}

	int serializeContent(final byte[] aStream, int aOffset) {
		final int wMax=pValues.length;
		for (int wI=0; wI<wMax; wI++) {
			aOffset=pValues[wI].serialize(aStream, aOffset);
		}
		return aOffset;
	}

  void setArgValue(final Object aValue) throws Throwable {
    try {
      // Only an ArrayList is accepted; the array is sized from it and each item is checked on its
      // own.
      if (aValue instanceof ArrayList) {
				final ArrayList<?> wListOfArg=(ArrayList<?>)aValue;
				final int wMax=wListOfArg.size();
				setNbElement(wMax);
				pValues = new CStructParam[wMax];
				for(int wI=0; wI<wMax; wI++) {
					setOneArgValue(wI, wListOfArg.get(wI));
				}
      } else {
      	// The catch below traces this error and rethrows it to the caller.
      	throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
      }
    } catch (Throwable e) {
    	pTracer.trace(this, "setArgValue", e);
      throw e;
    }
  }

  /**
   * A non-CStructParam item is traced but not rethrown, so setArgValue goes on and that slot stays
   * null.
   */
  private void setOneArgValue(final int aIdx, final Object aValue) {
    try {
      if (aValue instanceof CStructParam) {
				pValues[aIdx] = (CStructParam) aValue;
      } else {
      	throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
      }
    } catch (Throwable e) { 
    	pTracer.trace(this, "setArgValue", e);
    }
  }

}// end of code
