/*
 * Carries a CStructResu read from a variable-length span of the stream or built from a setter
 * value. load sizes the next struct with CStructResu.getStreamSize, optionally traces the size
 * against the bytes available, and loads only when the size is valid and fully available; it then
 * copies the struct's null-byte count and advances the offset by that size. The description and
 * XML methods wrap the struct's output with this argument's id or tags, guarded by hasResu.
 * getStringValue caches the struct's value, and getStringValueLength reads that cache directly, so
 * it reports 0 until getStringValue has filled it.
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
///	@class CNodeArgResu
///	Resu node from the remote side
//
///////////////////////////////////////////////////////////////////////////////


public class CNodeArgResu extends CNodeArg implements IDescriber, ITraceDescriber
{
/**
 * Null until load or setArgValue; the description and value methods check it through hasResu,
 * while getSerializedLength and serialize use it directly and so need it set first.
 */
private CStructResu pResu = null;


///@constructor
///_______________________________________________________________________
CNodeArgResu(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg)
	{ super(aTracer, aTraceThisArgOn, aNodeDefinitionArg); }


///@addDescrInSB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public StringBuilder addDescrInSB(StringBuilder aSB)
	{
	// Writes ' <id>=[<struct description>]' using the definition's id; with no struct nothing is
	// written.
	if (hasResu())
		{ aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=["); pResu.addDescrInSB(aSB); aSB.append(']'); }
	return aSB;
	}


///@addDescrInTB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
	// The trace-buffer form follows the same rule and shape as the StringBuilder form.
	if (hasResu())
		{ aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=["); pResu.addDescrInTB(aTB); aTB.append(']'); }
	return aTB;
	}


///@addXmlViewInSB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public StringBuilder addXmlViewInSB(StringBuilder aSB)
	{
	// Tags always enclose the struct's XML, so an unset argument still produces an empty element.
	addXmlTagStartInSB(aSB);
	if (hasResu()) pResu.addXmlViewInSB(aSB);
	addXmlTagEndInSB(aSB);
	return aSB;
	}


///@getLengthOfDescr
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public int getLengthOfDescr()
	{
	// Example: a struct estimating 40 characters gives 72; no struct gives 32.
	return 32+
		(hasResu() ? pResu.getLengthOfDescr() : 0);
	}


///@getResu
///_______________________________________________________________________
///_______________________________________________________________________
public CStructResu getResu()
	{ return pResu; }


///@getSerializedLength
///_______________________________________________________________________
///_______________________________________________________________________
int getSerializedLength()
	{ return pResu.getSerializedLength(); }


///@getStringValue
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public String getStringValue()
	{
	// Text comes from the struct's value on first use and is then kept; with no struct the field
	// stays null and the check repeats.
	if (pStringValue == null && hasResu())
		pStringValue = pResu.getValue();
	return pStringValue;
	}


///@getStringValueLength
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public int getStringValueLength()
	{ return (pStringValue == null ? 0 : pStringValue.length()); }


///@getXmlValue
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public String getXmlValue()
	{ return (hasResu() ? pResu.getXmlValue() : null); }


///@hasResu
///_______________________________________________________________________
///_______________________________________________________________________
boolean hasResu()
	{ return pResu != null; }


///@load
///_______________________________________________________________________
///_______________________________________________________________________
int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException
	{
	// getStreamSize sizes the next struct at aOffset within aAvailable bytes; a result of -1 or
	// lower means nothing is loaded here.
	int wArgSize = CStructResu.getStreamSize(aStream, aOffset, aAvailable);
	// The size and available byte count are traced when this argument's tracing is on and the
	// tracer's filter accepts level 10.
	if (pTraceThisArgOn && pTracer.traceLevelFilter(10))
		{
		// The buffer taken with popTraceBuffer is handed back with pushTraceBuffer right after the
		// trace call.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName("load");
		wTB.appendDescr("wArgSize", wArgSize);
		wTB.appendDescr("aAvailable", aAvailable);
		pTracer.trace(this, 9, wTB); pTracer.pushTraceBuffer(wTB);
		}
	// Both checks must pass, a valid size and at least that many bytes left; otherwise the
	// argument stays unloaded and the offset comes back unchanged.
	if (wArgSize > -1 && aAvailable >= wArgSize)
		{
		pResu = new CStructResu(pTracer, pTraceThisArgOn, aStream, aOffset, wArgSize);
		// Copies the struct's null-byte count into the inherited field.
		pNbNullBytes = pResu.getNbNullBytes();
		setLoaded();
		if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, wArgSize);
		// Example: offset 8, size 16 and 30 bytes available return 24; with only 10 bytes
		// available they return 8.
		aOffset += wArgSize;
		}
	return aOffset;
	}


///@serialize
///_______________________________________________________________________
///_______________________________________________________________________
int serialize(byte[] aStream, int aOffset)
	{ return pResu.serialize(aStream, aOffset); }


///@setArgValue
///_______________________________________________________________________
///_______________________________________________________________________
void setArgValue(Object aValue) throws Throwable
	{
	try
		{
		// Test order matters: anything CStructResu.isAcceptedObject accepts is wrapped in a new
		// CStructResu, and only objects it rejects are checked for being a CStructResu stored by
		// reference; any failure is traced and rethrown.
		if (CStructResu.isAcceptedObject(aValue)) pResu = new CStructResu(pTracer, pTraceThisArgOn, aValue);
		else if (aValue instanceof CStructResu) pResu = (CStructResu)aValue;
		else throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
			aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
		}
	catch (Throwable wThrowable)
		{ pTracer.trace(this, "setArgValue", wThrowable); throw wThrowable; }
	}
}
