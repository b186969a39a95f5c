/*
 * Holds a table of short integers as plain ints, filled either from a received byte stream or from
 * a list of Java values, and writes it back out. load reads a short byte-size prefix and then that
 * many bytes of shorts. serialize writes a short prefix followed by each value through
 * serializeContent. setArgValue sizes the array and converts each list entry through
 * setOneArgValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeArgTblShort extends CNodeArgTbl implements IDescriber, ITraceDescriber {

	protected int[] pValues;

	CNodeArgTblShort(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int aProtocolVersion) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, aProtocolVersion);
	}

	@Override
	int load(byte[] aStream, int aOffset, int aAvailable, int aProtocolVersion) throws CCommException {
		// The protocol version is ignored, and every version goes through the three-argument load.
		return load(aStream, aOffset, aAvailable);
	}

	public int getIntValue(int aIdx) {
		return pValues[aIdx];
	}

	int getSerializedContentLength() {
		return pValues.length * CNodeArgShort.STREAM_LENGTH;
	}	

	int getSerializedLength() {
		// One prefix short plus one short per element.
		return CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}

	public String getStringValue(int aIdx){    	
		return String.valueOf(pValues[aIdx]);
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
			try {
				int wSizeOfShorts = CBytesFacilities.bytesToShort(aStream, aOffset);
				int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfShorts;
				if (aAvailable >= wSizeOfArg) {
					// The element count comes from the byte size by integer division; if
					// STREAM_LENGTH is 2, a size of 6 gives 3 values, and an odd leftover byte is
					// skipped while the offset still moves past the full size.
					int wMax = wSizeOfShorts / CNodeArgShort.STREAM_LENGTH;
					setNbElement(wMax);
					pValues = new int[wMax];	
					int wOffsetOfShorts = aOffset + CNodeArgShort.STREAM_LENGTH;
					for (int wI = 0; wI < wMax; wI++) {	
						pValues[wI] = CBytesFacilities.bytesToShort(aStream, wOffsetOfShorts + wI * CNodeArgShort.STREAM_LENGTH);
					}
					setLoaded();
					if (isTraceDebugOn()) {
						traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
					}
					aOffset += wSizeOfArg;
				}
			}
			catch (Throwable e){
				throw new CCommException(51, "can't load table of shorts argument. " + e.getClass());
			}
		}
		// An unchanged offset tells the caller that the whole argument was not yet in the buffer.
		return aOffset;
	}

	int serialize(byte[] aStream ,int aOffset) {
		int wMax = pValues.length;
		// The prefix written here is pValues.length, the element count.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}

	int serializeContent(byte[] aStream, int aOffset) {
		for (int wI = 0, wMax = pValues.length; wI < wMax; wI++) {
			aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValues[wI]);
		}
		return aOffset;
	}

	void setArgValue(Object aValue) throws Throwable {
		try {
			// A value that is not a list raises ClassCastException, which is traced and rethrown;
			// a null value fails while the message is built, with a NullPointerException that is
			// handled the same way.
			if (!(aValue instanceof ArrayList)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			else {
				ArrayList<?> wListOfArg = (ArrayList<?>)aValue;
				int wMax = wListOfArg.size();
				setNbElement(wMax);
				pValues = new int[wMax];
				for (int wI = 0; wI < wMax; wI++) {
					setOneArgValue(wI, wListOfArg.get(wI)); 
				}				
			}
		}
		catch(Throwable e){
			pTracer.trace(this, "setArgValue", e);
			throw e;
		}		
	}

	/**
	 * Numeric types are narrowed with shortValue, which wraps: Integer 70000 becomes 4464 and
	 * Double 3.9 becomes 3. Strings go through Short.parseShort, which rejects out-of-range text.
	 * Failures are only traced, so the slot keeps 0 from the fresh array and setArgValue goes on
	 * with the next entry.
	 */
	void setOneArgValue(int aIdx, Object aValue){
		try {
			if (aValue instanceof String) {
				pValues[aIdx] = Short.parseShort((String)aValue);
			}			
			else if (aValue instanceof Byte) {
				pValues[aIdx] = ((Byte)aValue).shortValue();				
			}
			else if (aValue instanceof Short){
				pValues[aIdx] = ((Short)aValue).shortValue();				
			}
			else if (aValue instanceof Integer){
				pValues[aIdx] = ((Integer)aValue).shortValue();				
			}
			else if (aValue instanceof Long){
				pValues[aIdx] = ((Long)aValue).shortValue();				
			}
			else if (aValue instanceof Double){
				pValues[aIdx] = ((Double)aValue).shortValue();				
			}	
			else {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
		}
		catch(Throwable e){
			pTracer.trace(this, "setOneArgValue", e);
		}		
	}   	
}
