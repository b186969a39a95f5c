package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Variant where each stream item is one length byte followed by that many UTF-8 bytes. A zero byte
 * followed by a 4-byte field ends the list. Each load call reads a single item.
 */
public class CNodeExtendProperties2 extends CNodeExtendProperties implements IDescriber, ITraceDescriber {

	//********************************************************************************************************************

	private final static int STREAM_LENGTH_MINI = 1; // Size at least : 1(content) 

	//********************************************************************************************************************

	CNodeExtendProperties2(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aNodeDefinitionExtend) {
		super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend);
	}

	//********************************************************************************************************************

	// Same as the super class, but each item is stored as a CStructProperty2
	@Override
	public void addStringedProperties(ArrayList<?> aStringedProperties) {
		// Unlike the parent, a null list raises NullPointerException and nothing is traced. Items
		// become CStructProperty2.
		final int wMax = aStringedProperties.size(); // Number of properties
		for (int wI = 0; wI < wMax; wI++) { // For each property
			addProperty(new CStructProperty2(pTracer, pTraceThisExtendOn, (String) aStringedProperties.get(wI)));
		}
	}

	// Same, but for one value
	@Override
	public void addStringedProperty(String aStringedProperty) {
		addProperty(new CStructProperty2(pTracer, pTraceThisExtendOn, aStringedProperty));
	}

	// Convert protocol-specific text into a specific object...
	// Same as parent class but the value in the stream is not a list of parameters,
	// It is a simple reading of a sequence, then split by class CStructProperty2
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		if (aAvailable >= STREAM_LENGTH_MINI) { // Enough content to check the header ?
			// The length byte is read unsigned, so content is 1 to 255 bytes. For example, 0x05
			// makes 6 bytes consumed.
			final int wSizeOfContent = CBytesFacilities.unsignedByteToInt(aStream[aOffset]); // Size of parameter part, or 0x00
			final int wSizeOfExtend; // Length of the extend part
			// Either Byte(0x00)+Long32, or Byte(size)+chars
			if (wSizeOfContent == 0) { // No content ?
				// The end marker consumes 1 + 4 = 5 bytes. The 4-byte field itself is not read.
				wSizeOfExtend = STREAM_LENGTH_MINI + 4; // Length of Byte+Long32
			} else {
				wSizeOfExtend = STREAM_LENGTH_MINI + wSizeOfContent; // Length of Byte+chars
			}

			// With too few bytes, nothing is added and the offset comes back unchanged.
			if (aAvailable >= wSizeOfExtend) { // All available data used ?
				if (isTraceCallsOn()) {
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
				}
				if (wSizeOfContent > 0) {
					try {
						final int wRealParamLen; // Length of the value
						wRealParamLen = wSizeOfContent;
						final int wRealOffset = aOffset + STREAM_LENGTH_MINI; // Take care that the first Byte counts
						// Get the value.
						addStringedProperty(new String(aStream, wRealOffset, wRealParamLen, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						// On a decoding failure the error text is stored as a property, and the
						// item's bytes are still consumed.
						addStringedProperty("Exception=" + CException.eMiniInString(e));
					}
				} else { // wSizeOfContent == 0 : end of the list
					// Only the end marker sets loaded. Items on their own do not.
					setLoaded(); // Contains a value
				}
				aOffset += wSizeOfExtend; // Next item to parse is here
			}
		}
		return aOffset;
	}

	//********************************************************************************************************************

}
