/*
 * Holds a protocol argument whose value is a CStructResu, built either by parsing a received byte
 * stream in load or through setArgValue. setArgValue takes a CStructResu or any object CStructResu
 * accepts. Descriptions, XML and the string value all come from that structure and are empty or
 * null while none is held, and load ignores the protocol version.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgResu extends CNodeArg implements IDescriber, ITraceDescriber {

	private CStructResu pResu = null;

	CNodeArgResu(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int protocolVersion) {

		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolVersion);

	} // CNodeArgResu


	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		if (hasResu()) {
			aSB.append(' ').append(pNodeDefinitionArg.getId()).append('=').append('[');
			pResu.addDescrInSB(aSB);
			aSB.append(']');

		} // if
		
		return aSB;
		
	} //addDescrInSB


	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		
		if (hasResu()) {
			aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
			pResu.addDescrInTB(aTB);
			aTB.append(']');
		}
		
		return aTB;
		
	} //addDescrInTB


	@Override
	public StringBuilder addXmlViewInSB(StringBuilder aSB) {

		addXmlTagStartInSB(aSB);
		if (hasResu()) 
			pResu.addXmlViewInSB(aSB);

		addXmlTagEndInSB(aSB);

		return aSB;

	} // addXmlViewInSB


  @Override
  public int getLengthOfDescr() {
    return 32 + (hasResu() ? pResu.getLengthOfDescr() : 0);
  } // getLengthOfDescr
  

  public CStructResu getResu() {
    return pResu;
  } // getResu


	@Override
	int getSerializedLength() {
		return pResu.getSerializedLength();

	} // getSerializedLength


	@Override
	public String getStringValue() {
		// No Difference between Value and StringValue
		if (pStringValue == null && hasResu())
			pStringValue = pResu.getValue();
		return pStringValue;

	} // getStringValue


	@Override
	public int getStringValueLength() {
		return pStringValue != null ? pStringValue.length() : 0;

	} // getStringValueLength

  
	@Override
	public String getXmlValue() {
		return hasResu() ? pResu.getXmlValue() : null;
	}


	boolean hasResu() {
		return pResu != null;
	}


	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

		// A negative size means no structure can be read, and the load also needs at least that
		// many bytes available.
		int wArgSize = CStructResu.getStreamSize(aStream, aOffset, aAvailable);

		// Traces the measured size against the bytes available when this argument's tracing is on
		// and the tracer passes level 10; the buffer is borrowed with pop and handed back with
		// push.
		if (pTraceThisArgOn && pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("load");
			wTB.appendDescr("wArgSize", wArgSize);
			wTB.appendDescr("aAvailable", aAvailable);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		// On success the offset moves past the structure, for example offset 20 with size 14 and
		// 30 available returns 34. Otherwise the offset comes back unchanged and any earlier
		// structure is kept.
		if ((wArgSize > -1) && aAvailable >= wArgSize) {
			pResu = new CStructResu(pTracer, pTraceThisArgOn, aStream, aOffset, wArgSize);
			// Carries the structure's null-byte count up to this argument.
			pNbNullBytes = pResu.getNbNullBytes();
			setLoaded();
			if (isTraceDebugOn()) 
				traceLoad(null, aStream, aOffset, aAvailable, wArgSize);
			aOffset += wArgSize;
		} // if
		
		return aOffset;
		
	} //load


	// the protocol version is not used by this class
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {

		return load(aStream, aOffset, aAvailable);
	} //load
	
	
	@Override
	@Deprecated
	int serialize(byte[] aStream, int aOffset) {

		return pResu.serialize(aStream, aOffset);
		
	} // serialize


	/**
	 * The value can be an object accepted by CStructResu or a CStructResu itself
	 * 
	 */
	@Override
	void setArgValue(Object aValue) throws Throwable {
		
		try {
			// The accepted-object check runs first, so anything it admits is wrapped in a new
			// CStructResu; a CStructResu is used as is only when that check rejects it.
			if (CStructResu.isAcceptedObject(aValue)) {
				pResu = new CStructResu(pTracer, pTraceThisArgOn, aValue);

			} // if
			else if (aValue instanceof CStructResu) {
				pResu = (CStructResu) aValue;
			}
			else {
				// Any other type ends here, and the catch traces the exception and rethrows it to
				// the caller.
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));

			} // else

		}
		catch (Throwable e) {
			pTracer.trace(this, "setArgValue", e);
			throw e;

		} // catch

	} // setArgValue


} // CNodeArgResu
