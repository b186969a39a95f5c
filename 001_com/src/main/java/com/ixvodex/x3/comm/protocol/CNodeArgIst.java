/*
 * Wraps a CStructIst as a node argument occupying a fixed six-byte field. load builds the struct
 * from that slice of the stream and advances the offset, setArgValue builds it from a String or
 * takes a ready struct, and serialize hands the writing back to the struct. The description, XML
 * and string views each check hasIst first, so an unset argument yields no description and null
 * values rather than touching pAdxid. getStringValue computes its text lazily from the struct and
 * caches it in pStringValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

///////////////////////////////////////////////////////////////////////////////
///
///	@class CNodeArgIst
/// @group Xtenso Argument
/// X3 msg node argument, with a structure id field
//
///////////////////////////////////////////////////////////////////////////////

public class CNodeArgIst extends CNodeArg implements IDescriber, ITraceDescriber
{
/////////////////////////////// Static variable(s) ////////////////////////////
public static int STREAM_LENGTH = 6;


/**
 * Null until load or setArgValue succeeds; hasIst tests exactly this, and serialize calls it
 * without that check, so a value must be set or loaded before serializing.
 */
private CStructIst pAdxid;


///@constructor
///_______________________________________________________________________
///_______________________________________________________________________
CNodeArgIst(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg)
	{ super(aTracer, aTraceThisArgOn, aNodeDefinitionArg); }


///@addDescrInSB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public StringBuilder addDescrInSB(StringBuilder aSB)
	{
	// With no struct nothing is appended and the same builder is returned, so callers can chain
	// appends either way.
	if (hasIst()) getStructIst().addDescrInSB(aSB);
	return aSB;
	}


///@addDescrInTB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
	// Same rule as the StringBuilder form: the trace buffer is left untouched when no struct is
	// present.
	if (hasIst()) getStructIst().addDescrInTB(aTB);
	return aTB;
	}


///@getStructIst
///_______________________________________________________________________
///_______________________________________________________________________
public CStructIst getStructIst()
	{ return pAdxid; }


///@getSerializedLength
///_______________________________________________________________________
///_______________________________________________________________________
int getSerializedLength()
	{ return STREAM_LENGTH; }


///@getStringValue
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public String getStringValue()
	{
	// Cached after the first non-null result; while pAdxid is null the field stays null and the
	// check repeats on each call.
	if (pStringValue == null && hasIst()) pStringValue = pAdxid.toStringDescr();
	return pStringValue;
	}


///@getXmlValue
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public String getXmlValue()
	{ return hasIst() ? pAdxid.getXmlValue() : null; }


///@hasIst
///_______________________________________________________________________
///_______________________________________________________________________
boolean hasIst()
	{ return pAdxid != null; }


///@load
///_______________________________________________________________________
///_______________________________________________________________________
int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException
	{
	// With fewer than six bytes available no struct is built, the argument stays unloaded and the
	// offset is returned as given.
	if (aAvailable >= STREAM_LENGTH)
		{
		// The struct is handed this field's bounds: start at aOffset and length STREAM_LENGTH.
		pAdxid = new CStructIst(pTracer, pTraceThisArgOn, aStream, aOffset, STREAM_LENGTH);
		setLoaded();
		if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, STREAM_LENGTH);
		// Example: offset 4 with enough bytes returns 10.
		aOffset += STREAM_LENGTH;
		}
	return aOffset;
	}


///@serialize
///_______________________________________________________________________
///_______________________________________________________________________
int serialize(byte[] aStream, int aOffset)
	{ return pAdxid.serialize(aStream, aOffset); }


///@setArgValue
///_______________________________________________________________________
///_______________________________________________________________________
void setArgValue(Object aValue) throws Throwable
	{
	// Failures from parsing or from the type check are traced against this argument and rethrown.
	try
		{
		// A String is parsed by the CStructIst constructor, while a CStructIst is stored by
		// reference, so later changes to that object show through this argument.
		if (aValue instanceof String) pAdxid = new CStructIst(pTracer, pTraceThisArgOn, (String)aValue);
		else if (aValue instanceof CStructIst) pAdxid = (CStructIst)aValue;
		else throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
			aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
		}
	catch (Throwable wThrowable)
		{ pTracer.trace(this, "setArgValue", wThrowable); throw wThrowable; }
	}
}
