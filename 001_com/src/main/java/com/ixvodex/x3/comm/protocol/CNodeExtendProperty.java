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
 * Extend holding one property. On the stream: one leading byte, a 4-byte length at offset+1, then
 * the content.
 */
public class CNodeExtendProperty extends CNodeExtend implements IDescriber, ITraceDescriber {

	//********************************************************************************************************************

	private final static int STREAM_LENGTH_MINI = 5; // Size at least : 1(content), 4(length)

	//********************************************************************************************************************

	CNodeExtendProperty(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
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
		// Returns -1 when there is no value.
		return ((CStructProperty) pValue).getLength();
	}

	// Get an estimated length used for descriptions.
	@Override
	public int getLengthOfDescr() {
		// For example, length 10 gives 62. Without a value, -1 gives 29.
		return 32 + getLength() * 3; // Length : an estimate
	}

	/**
	 * Returns null when no value is set.
	 */
	CStructProperty getProperty() {
		return (CStructProperty) pValue;
	}

	// Get the length of the part of the stream containing the protocol-defined value(s).
	@Override
	int getSerializedLength() {
		if (!hasValue()) {
			return -1;
		}
		return ((CStructProperty) pValue).getSerializedLength();
	}

	// To view the value as a string in descriptions
	@Override
	String getValue() {
		if (!hasValue()) {
			return null;
		}
		return ((CStructProperty) pValue).getSerializedString();
	}

	// Convert protocol-specific text into a specific object...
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
			// Informs parent segment at the same level
			if (getParentSegmentArgs() instanceof CSegmentNodeExtended) {
				((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfParam);
			}
			// The parent has been told the size even when the content is not yet all available.
			if (aAvailable >= wSizeOfParam) { // Enough data for the value ?
				if (isTraceCallsOn()) {
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfParam);
				}
				String wStringedProperty;
				try {
					final int wRealParamLen; // Take care of the existence of one terminating 0x0A
					// When the last content byte is 0x0A, the string is built from one
					// byte fewer. The bounds test keeps that check inside the array.
					// wSizeOfParam is consumed either way.
					wRealParamLen = (wSizeOfContent > 0 && aOffset + 4 + wSizeOfContent < aStream.length
							&& aStream[aOffset + 4 + wSizeOfContent] == 0x0A) ? wSizeOfContent - 1 : wSizeOfContent;
					// Get the value.
					wStringedProperty = new String(aStream, aOffset + 5, wRealParamLen, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// On a decoding failure the error text becomes the property value.
					wStringedProperty = "Exception=" + CException.eMiniInString(e);
				}
				pValue = new CStructProperty(pTracer, pTraceThisExtendOn, wStringedProperty);
				setLoaded(); // Contains a value
				aOffset += wSizeOfParam; // Next item to parse is here
			}
		}
		return aOffset;
	}

	// Convert an object into protocol-specific data
	@Override
	int serialize(byte[] aStream, int aOffset) {
		// Precondition: a value is set.
		aOffset = getProperty().serialize(aStream, aOffset);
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
			// Replaces any previous value. Other types, null included, are only traced.
			setProperty((String) aValue);
		} catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}

	public void setProperty(String aStringedProperty) {
		pValue = new CStructProperty(pTracer, pTraceThisExtendOn, aStringedProperty);
	}

	//********************************************************************************************************************

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	//********************************************************************************************************************

}
