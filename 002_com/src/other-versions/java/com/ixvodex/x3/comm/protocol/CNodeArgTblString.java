/*
 * Holds a table of strings filled from a byte stream or from a list, and writes it back out. The
 * stream form is a short with the size of what follows, a short element count, then each string as
 * a length-prefixed UTF-8 value. The static helpers of CNodeArgString read, write and measure
 * these values. setArgValue sizes the array and fills each slot through setOneArgValue.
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

public class CNodeArgTblString extends CNodeArgTbl implements IDescriber, ITraceDescriber {

	protected String[] pValues;

	CNodeArgTblString(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int aProtocolVersion) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, aProtocolVersion);
	}

	@Override
	int load(byte[] aStream, int aOffset, int aAvailable, int aProtocolVersion) throws CCommException {
		// The protocol version is ignored.
		return load(aStream, aOffset, aAvailable);
	}

	int getSerializedContentLength() {
		int wLen = 0;
		for (int wI = 0, wMax = pValues.length; wI < wMax; wI++) {
			wLen += CNodeArgString.getSerializedLengthUTF8(pTracer, pTraceThisArgOn, pValues[wI]);
		}
		return wLen;
	}  

	int getSerializedLength() {
		// The size short and the count short, plus the strings.
		return 2 * CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}

	public String getStringValue(int aIdx) {    	
		return pValues[aIdx];
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH)	{ 
			try {				
				// The stored size leaves out its own short, so that short is added back; if fewer
				// bytes are available, nothing is read and aOffset comes back unchanged.
				int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset) + CNodeArgShort.STREAM_LENGTH;
				if (aAvailable >= wSizeOfArg) {
					int wMax = CBytesFacilities.bytesToShort(aStream, aOffset + CNodeArgShort.STREAM_LENGTH);
					setNbElement(wMax);
					pValues = new String[wMax];					
					// The first string starts after both the size short and the count short.
					int wOffsetOfCurrentArgString = aOffset + 2 * CNodeArgShort.STREAM_LENGTH;	
					int wSizeOfCurrentString = 0;			
					for (int wI = 0; wI < wMax; wI++) {
						// Each string's own prefix gives its byte length, and the next string
						// starts that many bytes plus one prefix further on; if STREAM_LENGTH is
						// 2, a 5-byte string at offset 10 puts the next one at 17.
						wSizeOfCurrentString = CBytesFacilities.bytesToShort(aStream,wOffsetOfCurrentArgString);
						pValues[wI] = CNodeArgString.loadStringUTF8(aStream, wOffsetOfCurrentArgString, wSizeOfCurrentString);
						wOffsetOfCurrentArgString += wSizeOfCurrentString + CNodeArgShort.STREAM_LENGTH;
						// Each empty string adds 2 to the argument's null-byte count.
						pNbNullBytes += pValues[wI].length() == 0 ? 2 : 0;
					}
					setLoaded();
					if (isTraceDebugOn()) {
						traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
					}
					// Advances by the declared size, not by the sum of the string sizes.
					aOffset += wSizeOfArg; 
				}
			}
			catch(Throwable e){
				throw new CCommException(51, "can't load table of String argument. " + e.getClass());
			}
		}
		return aOffset;
	}

	int serialize(byte[] aStream,int aOffset) {
		// The size short covers the count short plus the content, which is the extent load expects
		// after the prefix.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);
		int wMax = pValues.length;
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset,wMax);
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}

	int serializeContent(byte[] aStream, int aOffset) {
		for (int wI = 0, wMax = pValues.length; wI < wMax; wI++) {
			aOffset = CNodeArgString.serializeStringUTF8(pTracer, pTraceThisArgOn, aStream, aOffset, pValues[wI]);
		}
		return aOffset;
	}	

	void setArgValue(Object aValue) throws Throwable {
		try {
			if (!(aValue instanceof ArrayList)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			else {
				ArrayList<?> wListOfArg = (ArrayList<?>)aValue;
				int wMax = wListOfArg.size();
				setNbElement(wMax);
				pValues = new String[wMax];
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
	 * Only String entries are stored. Other types and null are traced under the setArgValue name,
	 * and the slot stays null.
	 */
	private void setOneArgValue(int aIdx, Object aValue) {
		try {
			if (!(aValue instanceof String)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			pValues[aIdx] = (String)aValue;
		}
		catch(Throwable e){
			pTracer.trace(this, "setArgValue", e);
		}		
	}
}
