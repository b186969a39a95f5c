package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;

/**
 * Same stream layout as the parent, but the value is held as a CStructProperty2.
 */
public class CNodeExtendProperty2 extends CNodeExtendProperty implements IDescriber, ITraceDescriber {

	//********************************************************************************************************************

	// 4 bytes for length
	private final static int STREAM_LENGTH_MINI = 5; // Size at least : 1 + 4

	//********************************************************************************************************************

	CNodeExtendProperty2(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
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
		if (!hasValue()) {
			return -1;
		}
		// Requires the value to be a CStructProperty2, as set by this class. A plain
		// CStructProperty set through setProperty fails this cast.
		return ((CStructProperty2) pValue).getLength();
	}

	// Get an estimated length used for descriptions.
	@Override
	public int getLengthOfDescr() {
		return 32 + getLength() * 3; // Length : an estimate
	}

	// Get the length of the part of the stream containing the protocol-defined value(s).
	@Override
	int getSerializedLength() {
		if (!hasValue()) {
			return -1;
		}
		return ((CStructProperty2) pValue).getSerializedLength();
	}

	// To view the value as a string in descriptions
	@Override
	String getValue() {
		if (!hasValue()) {
			return null;
		}
		// The CStructProperty cast holds because CStructProperty2 is passed where a
		// CStructProperty is expected.
		return ((CStructProperty) pValue).getSerializedString();
	}

	CStructProperty2 getProperty2() {
		return (CStructProperty2) pValue;
	}

	// Convert protocol-specific text into a specific object...
	// Same as parent class but the value in the stream is not a list of parameters, 
	// It is a simple reading of a sequence, then split by class CStructProperty2
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= STREAM_LENGTH_MINI) { // Enough data for header ?
			final int wSizeOfParam; // Length of parameter part...
			int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset + 1);
			// A negative or overflowing length returns the offset unchanged, so nothing is
			// consumed.
			if (wSizeOfContent < 0 || wSizeOfContent > Integer.MAX_VALUE - STREAM_LENGTH_MINI) { // Not a valid length ?
				return aOffset;
			}
			// For example, content length 12 gives 17 bytes consumed.
			wSizeOfParam = wSizeOfContent + STREAM_LENGTH_MINI;// ... plus the first Byte (ie 1) + length(int) (ie 4)
			String wStringedProperty;
			// In this variant the parent segment is not told the size.
			if (aAvailable >= wSizeOfParam) { // Enough data for the value ?
				if (isTraceCallsOn()) {
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfParam);
				}
				try {
					final int wRealParamLen; // Take care of the existence of one terminating 0x0A
					// When the last byte of the content is 0x0A, one byte fewer is decoded. The
					// bounds test keeps that check inside the array.
					wRealParamLen = (wSizeOfContent > 0 && aOffset + 4 + wSizeOfContent < aStream.length
							&& aStream[aOffset + 4 + wSizeOfContent] == 0x0A) ? wSizeOfContent - 1 : wSizeOfContent;
					// Get the value.
					wStringedProperty = new String(aStream, aOffset + 5, wRealParamLen, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					wStringedProperty = "Exception=" + CException.eMiniInString(e);
				}
				// Replaces any previous value.
				pValue = new CStructProperty2(pTracer, pTraceThisExtendOn, wStringedProperty);
				setLoaded(); // Contains a value
				aOffset += wSizeOfParam; // Next item to parse is here
			}
		}
		return aOffset;
	}

	@Override
	int serialize(byte[] aStream, int aOffset) {
		// Precondition: a CStructProperty2 value is set.
		aOffset = getProperty2().serialize(aStream, aOffset);
		return aOffset;
	}

	// Update value from an object : accessible from the outside, without having to know the type
	@Override
	void setExtendValue(Object aValue) {
		try {
			if (!(aValue instanceof String)) { // Not the expected type ?
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
						aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			// Other types, null included, are only traced, and the previous value is kept.
			setProperty2((String) aValue);
		} catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}

	public void setProperty2(String aStringedProperty) {
		pValue = new CStructProperty2(pTracer, pTraceThisExtendOn, aStringedProperty);
	}

	//********************************************************************************************************************

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	//********************************************************************************************************************

}
