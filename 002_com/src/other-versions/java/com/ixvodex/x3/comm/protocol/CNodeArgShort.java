/*
 * Represents a protocol argument carrying a short integer, kept widened in an int together with
 * its decimal string form. load reads it from a received stream, setValue and setArgValue set it
 * locally, and serialize writes it back in STREAM_LENGTH bytes. The string form is refreshed
 * whenever the number changes.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgShort extends CNodeArg implements IDescriber, ITraceDescriber {

	/** Length in the Stream */
	public static int STREAM_LENGTH = CBytesFacilities.LEN_OF_SHORT;

	/** The raw information loaded recieving datas */
	private int pValue;


	CNodeArgShort(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int protocolVersion) {

		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolVersion);

	} // CNodeArgShort


	public int getIntValue() {
		return pValue;

	} //getIntValue
	

	@Override
	int getSerializedLength() {

		return STREAM_LENGTH;

	} // getSerializedLength


	@Override
	public String getStringValue() {

		return pStringValue;

	} // getStringValue

  
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

		// With fewer than STREAM_LENGTH bytes available nothing is read or marked loaded and the
		// offset comes back unchanged; otherwise it advances by exactly STREAM_LENGTH.
		if (aAvailable >= STREAM_LENGTH) {
			pValue = CBytesFacilities.bytesToShort(aStream, aOffset);
			pStringValue = String.valueOf(pValue);
			setLoaded();
			if (isTraceDebugOn()) 
				traceLoad(null, aStream, aOffset, aAvailable, STREAM_LENGTH);
			aOffset += STREAM_LENGTH;

		} // if
		
		return aOffset;

	} // load
  
  
	@Override
	int serialize(byte[] aStream, int aOffset) {

		return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValue);

	} // serialize


	public void setValue(int aValue) {
		pValue = aValue;
		pStringValue = String.valueOf(pValue);

	} //setValue

	
	/**
	 * Knowing that the ArgDefinition is a Short, the value given can be a String or a number
	 * 
	 */
	@Override
	void setArgValue(Object aValue) throws Throwable {

		try {
			// Numeric types are narrowed to short, so an Integer of 70000 becomes 4464 and a
			// Double of 3.9 becomes 3. A String is parsed as an int. A bad string or a null value
			// throws, and the exception is traced and rethrown.
			if (aValue instanceof String)
				pValue = Integer.parseInt((String) aValue);
			else if (aValue instanceof Short)
				pValue =  (Short) aValue;
			else if (aValue instanceof Integer)
				pValue = ((Integer) aValue).shortValue();
			else if (aValue instanceof Long)
				pValue = ((Long) aValue).shortValue();
			else if (aValue instanceof Double)
				pValue = ((Double) aValue).shortValue();
			else {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
			} // else
			// Reached only when a branch succeeded, so a failed call leaves both the number and
			// its string form unchanged.
			pStringValue = String.valueOf(pValue);

		} // try
		catch (Throwable e) {
			pTracer.trace(this, "setArgValue", e);
			throw e;

		} // catch

	} // setArgValue


	// the protocol version is not used by this class
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {

		return load(aStream, aOffset, aAvailable);
	} //load
	
	
} // CNodeArgShort
