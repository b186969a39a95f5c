/*
 * Carries an extension whose value is a raw byte array. load reads a four-byte int content size
 * and then copies that many bytes. serialize writes only the stored bytes with no prefix, so
 * getSerializedLength equals getLength. The text views show the bytes in hexadecimal.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeExtendBinary extends CNodeExtend implements IDescriber, ITraceDescriber {

	CNodeExtendBinary(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs, CDefNodeExtend aNodeDefinitionExtend, int aProtocolVersion) {
		super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, aProtocolVersion);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "val", getValue());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		super.addDescrInTB(aTB);
		aTB.appendDescr("val", new String[]{getValue()});
		return aTB;
	}

	int getLength() {
		// -1 marks that no value is set.
		return !hasValue() ? -1 : getValueBin().length; 
	}

	public int getLengthOfDescr() {

		return 32 + getLength() * 3;  
	}                                                      

	int getSerializedLength() {                  
		return getLength();
	}   	
	
	String getValue() {
		return !hasValue() ? null : CBytesFacilities.byteBufferBin2Hexa(getValueBin());
	}

	byte[] getValueBin() {
		return (byte[])pValue;		
	}

	int load(byte[] aStream, int aOffset, int aAvailable, int aProtocolVersion) throws CCommException {
		if (aAvailable >= CNodeExtend.STREAM_LENGTH_MINI) {
			int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
			// Rejects a negative size, and any size that would overflow once the four-byte prefix
			// is added, as CCommException 51.
			if (wSizeOfContent < 0 || wSizeOfContent > Integer.MAX_VALUE - CNodeExtend.STREAM_LENGTH_MINI) {
				throw new CCommException(51, "can't load binary extend. Invalid size: " + wSizeOfContent);
			}
			int wSizeOfExtend = wSizeOfContent + CNodeExtend.STREAM_LENGTH_MINI;  
			
			// The parent learns the full size before the availability check, so it gets it even
			// when the bytes are incomplete: content of 10 gives 14, and with only 12 bytes
			// available the offset comes back unchanged.
			if (getParentSegmentArgs() instanceof CSegmentNodeExtended){
				((CSegmentNodeExtended)getParentSegmentArgs()).setSizeExtends(wSizeOfExtend);
			}
			
			if (aAvailable >= wSizeOfExtend) {                                                              
				// The trace runs before the copy and setLoaded, so it shows the loaded flag as it
				// stood before this load.
				if (isTraceCallsOn()) {
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
				} 
				// A zero size yields an empty array, which still counts as a value for hasValue.
				pValue = new byte[wSizeOfContent]; 
				if (wSizeOfContent > 0) {
					System.arraycopy(aStream, aOffset + CNodeExtend.STREAM_LENGTH_MINI, pValue, 0, wSizeOfContent);                 				
				}
				setLoaded();
				aOffset += wSizeOfExtend;                                                    
			}                                                      
		}                                             
    return aOffset;		
	}

	int serialize(byte[] aStream, int aOffset) {
		// Needs a value: with none, getValueBin yields null and reading its length fails.
		byte[] wBuffer = getValueBin();
		int wLen = wBuffer.length;
		System.arraycopy(wBuffer, 0, aStream, aOffset, wLen);
		return aOffset + wLen;		
	}

	/**
	 * Only a byte[] is accepted, and it is stored by reference without a copy. Other types and
	 * null are traced and ignored, which leaves the earlier value in place. The protocol version
	 * is ignored.
	 */
	void setExtendValue(Object aValue, int aProtocolVersion) {
		try {
			if (!(aValue instanceof byte[])) {
				throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID, aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			else {
				pValue = aValue; 
			}
		}
		catch(Throwable e){
			pTracer.trace(this, LIB_METHOD_SETEXTVALUE, e);
		}
		
	}
	
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}	
}
