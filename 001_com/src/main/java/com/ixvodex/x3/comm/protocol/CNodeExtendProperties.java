package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Extend holding a list of properties. The list container is created on the first add or load.
 */
public class CNodeExtendProperties extends CNodeExtend implements IDescriber, ITraceDescriber {

	//********************************************************************************************************************

	static final String LIB_METHOD_AP = "addProperty";
	static final String LIB_METHOD_ASP = "addStringedProperties";
	static final String LIB_NB_PROPS = "NbProperties";
	static final String LIB_NB_VALUES = "NbValues";
	static final String LIB_PROP_ID = "PropertieId";
	static final String LIB_PROP_IDX = "PropertieIdx";

	private CStructProperties pProperties; // The extend value

	//********************************************************************************************************************

	CNodeExtendProperties(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs,
			CDefNodeExtend aNodeDefinitionExtend) {
		super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend);
	}

	//********************************************************************************************************************

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// getSize is -1 when there is no container, so "nb" shows -1 and the loop does not run.
		final int wMax = getSize(); // Number of properties
		CStringFacilities.addInStringDescr(aSB, "nb", wMax);
		int wI = 0;
		// An exception from one property stops the listing and is shown at that index, so
		// describing never throws.
		try { // Catch exceptions, even for tracing...
			while (wI < wMax) { // For each property
				final CStructProperty wParam = getOneProperty(wI);
				CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), wParam);
				wI++;
			}
		} catch (Throwable e) { // Display the exception as the last value
			CStringFacilities.addInStringDescr(aSB, String.valueOf(wI),
					CStringFacilities.getClasseName(e.getClass()) + " : " + e.getMessage());
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		final int wMax = getSize(); // Number of properties
		aTB.appendDescr("nb", wMax);
		int wI = 0;
		try { // Catch exceptions, even for tracing...
			while (wI < wMax) { // For each property
				final CStructProperty wParam = getOneProperty(wI);
				aTB.appendDescr(String.valueOf(wI), wParam);
				wI++;
			}
		} catch (Throwable e) { // Display the exception as the last value
			aTB.appendDescr(String.valueOf(wI),
					new String[]{CStringFacilities.getClasseName(e.getClass()) + " : " + e.getMessage()});
		}
		return aTB;
	}

	public void addProperty(CStructProperty aProperty) {
		if (!hasProperties()) { // First property ?
			initProperties(); // .. creates container
		}
		getProperties().addProperty(aProperty); // Add in the list
	}

	public void addProperty(String aId, String aValue) {
		addProperty(new CStructProperty(pTracer, pTraceThisExtendOn, aId, aValue));
	}

	// Adds each stringed property of the list
	public void addStringedProperties(ArrayList<?> aStringedProperties) {
		// A null list is treated as empty.
		final int wMax = aStringedProperties != null ? aStringedProperties.size() : 0;
		if (isTraceBufferOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ASP);
			wTB.appendDescr(LIB_NB_VALUES, wMax);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (wMax > 0) {
			for (int wI = 0; wI < wMax; wI++) {
				// Each element must be a String, or a ClassCastException is raised.
				addStringedProperty((String) aStringedProperties.get(wI));
			}
		}
	}

	// Same, but for one value
	public void addStringedProperty(String aStringedProperty) {
		addProperty(new CStructProperty(pTracer, pTraceThisExtendOn, aStringedProperty));
	}

	@Override
	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append("extprops").append('>'); // End tag
		return aSB;
	}

	@Override
	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<').append("extprops"); // Opening a start tag
		CStringFacilities.addInStringAttributs(aSB, "nb", getSize());
		aSB.append('>');
		return aSB;
	}

	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		final int wMax = getSize(); // Number of properties
		for (int wI = 0; wI < wMax; wI++) {
			// getOneProperty is non-null here because wMax is at least 0 only when the container
			// exists.
			aSB = getOneProperty(wI).addXmlViewInSB(aSB);
		}
		return aSB;
	}

	// Get the length of the content.
	@Override
	int getLength() {
		int wLength = 0;
		final int wMax = getSize(); // Number of properties
		for (int wI = 0; wI < wMax; wI++) { // For each property
			wLength += getOneProperty(wI).getLength();
		}
		return wLength;
	}

	// Get an estimated length used for descriptions.
	@Override
	public int getLengthOfDescr() {
		return getLength() + getSize() * 6 + 64; // Length : an estimate
	}

	// Get the nth value of properties
	public CStructProperty getOneProperty(int aIdx) {
		// Returns null when no container exists.
		return hasProperties() ? getProperties().get(aIdx) : null;
	}

	// Search for a property by its identifier
	public CStructProperty getOneProperty(String aId) {
		CStructProperty wProperty;
		final int wMax = getSize();
		for (int wI = 0; wI < wMax; wI++) {
			wProperty = getOneProperty(wI);
			if ((wProperty != null) && wProperty.hasId(aId)) {
				return wProperty;
			}
		}
		return null; // No value has been found
	}

	// Get the value of a property from its id
	public String getOnePropertyValue(String aId) {
		CStructProperty wProperty = getOneProperty(aId);
		return wProperty != null ? wProperty.getStrValue() : null;
	}

	// Get the structure itself...
	public CStructProperties getProperties() {
		return pProperties;
	}

	// Get the length of the part of the stream containing the protocol-defined value(s).
	@Override
	int getSerializedLength() {
		int wLength = 0;
		final int wMax = getSize(); // Number of properties
		for (int wI = 0; wI < wMax; wI++) { // For each property
			wLength += getOneProperty(wI).getSerializedLength();
		}
		// The 5 bytes are the closing byte and int written by serialize. For example, properties
		// of 7 and 9 serialized bytes give 21.
		wLength += 5; // Trailing byte & int
		return wLength;
	}

	// Get the number of properties
	public int getSize() {
		// Returns -1 rather than 0 when there is no container, which tells "never created" apart
		// from "empty". Loops bounded by it run zero times.
		return hasProperties() ? getProperties().size() : -1;
	}

	// To view the value as a string in descriptions
	@Override
	String getValue() {
		// Property values are joined with newlines. The result is an empty string when there is no
		// container.
		final StringBuilder wSB = new StringBuilder(getLength());
		final int wMax = getSize(); // Number of items in the list
		for (int wI = 0; wI < wMax; wI++) {
			final CStructProperty wNodeExtendProperty = getOneProperty(wI);
			if (wI > 0) {
				wSB.append('\n');
			}
			wSB.append(wNodeExtendProperty.getStrValue());
		}
		return wSB.toString();
	}

	// To get the value, as a string, of an item from its index.
	public String getValue(int aIdx) {
		// Precondition: a property exists at aIdx.
		return getOneProperty(aIdx).getStrValue();
	}

	boolean hasProperties() {
		return hasValue();
	}

	@Override
	boolean hasValue() {
		return pProperties != null;
	}

	void initProperties() { // Created on demand
		pProperties = new CStructProperties(pTracer, pTraceThisExtendOn);
	}

	// Convert protocol-specific text into a specific object...
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		// The container is created before any header check, so the property load below always has
		// a target, even on short input.
		if (!hasProperties()) { // First valid call ?
			initProperties(); // Creates container
		}
		// Without knowing the number of values in advance, the size of the containing part is given to the parent.
		if (aAvailable >= 1 + 4) { // Enough data for header ?
			final int wSizeOfParam; // Length of parameter part...
			int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset + 1);
			wSizeOfParam = wSizeOfContent + 4 + 1; // ... plus the first byte (ie 1) + length(int) (ie 4)
			// Informs parent segment at the same level
			if (wSizeOfContent >= 0 && wSizeOfContent <= Integer.MAX_VALUE - 6
					&& getParentSegmentArgs() instanceof CSegmentNodeExtended) {
				((CSegmentNodeExtended) getParentSegmentArgs()).setSizeExtends(wSizeOfParam + 1);
			}
		}
		// Structure of values, optional
		aOffset = getProperties().load(aStream, aOffset, aAvailable);
		// This extend is marked loaded only when the container reports itself loaded. The returned
		// offset is passed on either way.
		if (getProperties().isLoaded()) { // Contains properties ?
			setLoaded(); // Contains a value
		}
		return aOffset;
	}

	// Convert an object into protocol-specific data
	@Override
	int serialize(byte[] aStream, int aOffset) {
		final int wMax = getSize(); // Number of properties
		for (int wI = 0; wI < wMax; wI++) {
			aOffset = getOneProperty(wI).serialize(aStream, aOffset);
		}
		// An empty item closes the list of properties on the binary stream side
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0); // Dummy trailing character
		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, 0); // Dummy zero length
		return aOffset;
	}

	// Update value from an object : accessible from the outside, without having to know the type
	@Override
	void setExtendValue(Object aValue) {
		try {
			if (!(aValue instanceof ArrayList)) { // Not the expected type ?
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
						aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
			}
			// New properties are appended after any existing ones rather than replacing them.
			addStringedProperties((ArrayList<?>) aValue);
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
