package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Extend whose value is a raw byte array. On the stream it is a 4-byte length followed by that
 * many content bytes.
 */
public class CNodeExtendBinary extends CNodeExtend implements IDescriber, ITraceDescriber {

	//********************************************************************************************************************

	CNodeExtendBinary(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aNodeDefinitionExtend) {
		super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend);
	}

	//********************************************************************************************************************

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "val", getValue());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr("val", new String[]{getValue()});
		return aTB;
	}

	// Get the length of the content.
	@Override
	int getLength() {
		// Without a value this returns -1, not 0, so an absent value can be told apart from an
		// empty one.
		if (!hasValue()) {
			return -1;
		}
		return ((byte[]) pValue).length;
	}

	// Get an estimated length used for descriptions.
	@Override
	public int getLengthOfDescr() {
		// For example, 10 bytes give an estimate of 62 characters. Without a value, -1 gives 29.
		return 32 + getLength() * 3; // Length : an estimate
	}

	// Get the length of the part of the stream containing the protocol-defined value(s).
	@Override
	int getSerializedLength() {
		if (!hasValue()) {
			return -1;
		}
		return getLength() + 4; // length(int) (ie 4) plus content
	}

	// To view the value as a string in descriptions
	@Override
	String getValue() {
		if (!hasValue()) {
			return null;
		}
		return CBytesFacilities.byteBufferBin2Hexa((byte[]) pValue);
	}

	// Get the value (to serialize or deserialize)
	byte[] getValueBin() {
		return (byte[]) pValue;
	}

	// Convert protocol-specific text into a specific object...
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= 4) { // Enough data available for header ?
			final int wSizeOfParam; // Length of parameter part...
			int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
			// A negative length, or one that would overflow once the 4 header bytes are added,
			// returns the offset unchanged, so nothing is consumed.
			if (wSizeOfContent < 0 || wSizeOfContent > Integer.MAX_VALUE - 4) { // Not a valid length ?
				return aOffset;
			}
			// For example, a content length of 10 gives a parameter part of 14 bytes.
			wSizeOfParam = wSizeOfContent + 4; // ... plus length(int) (ie 4)
			// Informs parent segment at the same level
			if (getParentSegmentArgs() instanceof CSegmentNodeExtended) {
				((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfParam);
			}
			// With too few bytes, nothing is stored and the offset comes back unchanged. The
			// parent has still been given the full size.
			if (aAvailable >= wSizeOfParam) { // Enough data for the value ?
				if (isTraceCallsOn()) {
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfParam);
				}
				// A zero length still gives an empty, loaded array, which is distinct from having
				// no value.
				pValue = new byte[wSizeOfContent];
				if (wSizeOfContent > 0) { // Not zero length ?
					// Do not store length.
					System.arraycopy(aStream, aOffset + 4, pValue, 0, wSizeOfContent);
				}
				setLoaded(); // Contains a value
				aOffset += wSizeOfParam; // Next item to parse is here
			}
		}
		return aOffset;
	}

	// Convert an object into protocol-specific data
	@Override
	int serialize(byte[] aStream, int aOffset) {
		// The 4-byte length is written first, then the content bytes. This matches
		// getSerializedLength.
		final byte[] wBuffer = getValueBin();
		int wLen = wBuffer.length;
		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, wLen);
		System.arraycopy(wBuffer, 0, aStream, aOffset, wLen);
		return aOffset + wLen;
	}

	// Update value from an object : accessible from the outside, without having to know the type
	@Override
	void setExtendValue(Object aValue) {
		try {
			if (!(aValue instanceof byte[])) { // Not the expected type ?
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
						aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			// The array reference is stored as given. Any other type, null included, is only
			// traced, and the previous value is kept.
			pValue = aValue;
		} catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}

	//********************************************************************************************************************

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	//********************************************************************************************************************

}
