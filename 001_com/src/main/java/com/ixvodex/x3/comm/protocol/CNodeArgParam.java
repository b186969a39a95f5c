/*
 * Carries a CStructParam parsed from a variable-length span of the stream. load asks
 * CStructParam.getStreamSize how many bytes the next struct takes, builds the struct over exactly
 * that span and copies its null-byte count into the inherited pNbNullBytes. The description and
 * XML methods wrap the struct's own output with this argument's id or tags, and skip the inner
 * part when hasResu reports no struct. String and XML values come from the struct, and setArgValue
 * accepts only a ready CStructParam.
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
///	@class CNodeArgParam
///	Param string for own node on the remote side
//
///////////////////////////////////////////////////////////////////////////////


public class CNodeArgParam extends CNodeArg implements IDescriber, ITraceDescriber
{
/**
 * Null until load or setArgValue; hasResu reports whether it is set.
 */
private CStructParam pParam = null;


///@constructor
///_______________________________________________________________________
CNodeArgParam(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg)
	{ super(aTracer, aTraceThisArgOn, aNodeDefinitionArg); }


///@addDescrInSB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public StringBuilder addDescrInSB(StringBuilder aSB)
	{
	// Output shape is ' <id>=[<struct description>]' using the definition's id; with no struct
	// nothing at all is written, not even the id.
	if (hasResu())
		{ aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=["); pParam.addDescrInSB(aSB); aSB.append(']'); }
	return aSB;
	}


///@addDescrInTB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
	// Same shape for the trace buffer: id and brackets appear only around an existing struct.
	if (hasResu())
		{ aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=["); pParam.addDescrInTB(aTB); aTB.append(']'); }
	return aTB;
	}


///@addXmlViewInSB
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public StringBuilder addXmlViewInSB(StringBuilder aSB)
	{
	// Start and end tags are written even when no struct exists, giving an empty element, unlike
	// the text descriptions, which are skipped entirely.
	addXmlTagStartInSB(aSB);
	if (hasResu()) pParam.addXmlViewInSB(aSB);
	addXmlTagEndInSB(aSB);
	return aSB;
	}


///@getLengthOfDescr
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public int getLengthOfDescr()
	{
	// Size estimate is a fixed 32 plus the struct's own estimate, so an empty argument reports 32
	// and one whose struct estimates 50 reports 82.
	return 32+
		(hasResu() ? pParam.getLengthOfDescr() : 0);
	}


///@getParam
///_______________________________________________________________________
///_______________________________________________________________________
public CStructParam getParam()
	{ return pParam; }


///@getSerializedLength
///_______________________________________________________________________
///_______________________________________________________________________
int getSerializedLength()
	{ return pParam.getSerializedLength(); }


///@getStringValue
///_______________________________________________________________________
///_______________________________________________________________________
@Override
public String getStringValue()
	{ 
	// When no struct exists the null result is not treated as cached, so a later call after load
	// fills it from the struct.
	if (pStringValue == null)
		pStringValue = (hasResu() ? pParam.getValue() : null);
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
	{ return (hasResu() ? pParam.getXmlValue() : null); }


///@hasResu
///_______________________________________________________________________
///_______________________________________________________________________
boolean hasResu()
	{ return pParam != null; }


///@load
///_______________________________________________________________________
///_______________________________________________________________________
int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException
	{
	// Only a size of zero or more leads to loading; a size of -1 or lower leaves the argument
	// unloaded and the offset as given.
	int wArgSize = CStructParam.getStreamSize(aStream, aOffset, aAvailable);
	if (wArgSize > -1)
		{
		// The struct is built over exactly wArgSize bytes, and the offset later moves by the same
		// amount, so the next argument starts right after it.
		pParam = new CStructParam(pTracer, pTraceThisArgOn, aStream, aOffset, wArgSize);
		// Copied so the inherited null-byte count matches what the struct reports for this span.
		pNbNullBytes = pParam.getNbNullBytes();
		setLoaded();
		if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, wArgSize);
		aOffset += wArgSize;
		}
	// Example: offset 20 with a reported size of 12 returns 32; a reported size of -1 returns 20.
	return aOffset;
	}


///@serialize
///_______________________________________________________________________
///_______________________________________________________________________
int serialize(byte[] aStream, int aOffset)
	{ return aOffset; }


///@setArgValue
///_______________________________________________________________________
///_______________________________________________________________________
void setArgValue(Object aValue) throws Throwable
	{
	try {
		// Only a ready CStructParam is accepted and it is stored by reference; Strings and other
		// types reach the ClassCastException branch, which is traced and rethrown.
		if (aValue instanceof CStructParam) pParam = (CStructParam)aValue;
		else throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.",
			aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
		}
	catch (Throwable wThrowable)
		{ pTracer.trace(this, "setArgValue", wThrowable); throw wThrowable; }
	}
}
