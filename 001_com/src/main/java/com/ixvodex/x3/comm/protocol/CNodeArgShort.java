/*
 * Holds a node argument that travels as a short in the stream but is kept in an int field,
 * alongside its cached text form. load decodes the short at the given offset and advances by
 * STREAM_LENGTH, serialize writes pValue back through appendShortInBuffer, and both setters keep
 * pStringValue matched to pValue. getStringValue returns only the cached text, so it reflects the
 * last load or setter call.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

///////////////////////////////////////////////////////////////////////////////
///
///	@class CNodeArgShort
///	Short argument for node
//
///////////////////////////////////////////////////////////////////////////////


public class CNodeArgShort extends CNodeArg implements IDescriber, ITraceDescriber
{
/////////////////////////////// Static variable(s) ////////////////////////////
public static int STREAM_LENGTH = CBytesFacilities.LEN_OF_SHORT;


/**
 * setValue and String input store the int without narrowing, so this field can hold values outside
 * the short range; only the Short, Integer, Long and Double branches of setArgValue narrow.
 */
private int		pValue; // holds a short value


///@constructor
///_______________________________________________________________________
///_______________________________________________________________________
CNodeArgShort(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg)
	{ super(aTracer, aTraceThisArgOn, aNodeDefinitionArg); }


///@getIntValue
///_______________________________________________________________________
///_______________________________________________________________________
public int getIntValue()
	{ return pValue; }


///@getSerializedLength
///_______________________________________________________________________
///_______________________________________________________________________
int getSerializedLength()
	{ return STREAM_LENGTH; }


///@getStringValue
///_______________________________________________________________________
///_______________________________________________________________________
public String getStringValue()
	{ return pStringValue; }


///@load
///_______________________________________________________________________
///_______________________________________________________________________
int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException
	{
	// With fewer than STREAM_LENGTH bytes left nothing is decoded, the argument stays unloaded and
	// the same offset is returned.
	if (aAvailable >= STREAM_LENGTH)
		{
		// The decoded short widens into the int field, and its text is then derived from that int.
		pValue = CBytesFacilities.bytesToShort(aStream, aOffset);
		// The text form is cached here, and by the setters.
		pStringValue = String.valueOf(pValue);
		setLoaded();
		if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, STREAM_LENGTH);
		aOffset += STREAM_LENGTH;
		}
	// Example: offset 6 returns 6 + STREAM_LENGTH when enough bytes remain, otherwise 6.
	return aOffset;
	}


///@serialize
///_______________________________________________________________________
///_______________________________________________________________________
int serialize(byte[] aStream, int aOffset)
	{ return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValue); }


///@setValue
///_______________________________________________________________________
///_______________________________________________________________________
public void setValue(int aValue)
	{ pValue = aValue; pStringValue = String.valueOf(pValue); }


///@setArgValue
///_______________________________________________________________________
///_______________________________________________________________________
void setArgValue(Object aValue) throws Throwable
	{
	// Any failure, including the ClassCastException for an unsupported type, is traced with this
	// argument as context and rethrown unchanged.
	try
		{
		// Integer, Long and Double narrow to 16 bits via shortValue, so Integer 70000 becomes 4464
		// and Double 3.9 becomes 3, while a String is parsed as a full int, so "70000" stays
		// 70000.
		if (aValue instanceof String) pValue = Integer.parseInt((String)aValue);
		else if (aValue instanceof Short) pValue = (Short)aValue;
		else if (aValue instanceof Integer) pValue = ((Integer)aValue).shortValue();
		else if (aValue instanceof Long) pValue = ((Long)aValue).shortValue();
		else if (aValue instanceof Double) pValue = ((Double)aValue).shortValue();
		else throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
			aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
		// Reached only after a branch assigned pValue, so a rejected type or a failed parse keeps
		// the previous value and text.
		pStringValue = String.valueOf(pValue);
		}
	catch (Throwable wThrowable)
		{ pTracer.trace(this, "setArgValue", wThrowable); throw wThrowable; }
	}
}
