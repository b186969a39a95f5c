/*
 * Holds a protocol argument whose value is a CStructParam. The value comes either from parsing a
 * received byte stream in load or from an existing CStructParam passed to setArgValue. Text, trace
 * and XML views and the string value all come from that structure, and are empty or null while
 * none is held; hasResu is the test of that state.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgParam extends CNodeArg implements IDescriber, ITraceDescriber {
	
	private CStructParam pParam = null;

	CNodeArgParam(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int protocolVersion) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolVersion);

	} // CNodeArgParam

	
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		// Writes nothing when no structure is held, so an unset argument leaves the builder
		// unchanged rather than adding an empty id=[] pair.
		if (hasResu()) {
			aSB.append(' ').append(pNodeDefinitionArg.getId()).append('=').append('[');
			pParam.addDescrInSB(aSB);
			aSB.append(']');
		}
		return aSB;
		
	} //addDescrInSB


	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		
		if (hasResu()) {
			aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
			pParam.addDescrInTB(aTB);
			aTB.append(']');
		}
		
		return aTB;
		
	} //addDescrInTB


	
	@Override
	public StringBuilder addXmlViewInSB(StringBuilder aSB) {

		// The start and end helpers run whether or not a structure is held; only the nested
		// content depends on it.
		addXmlTagStartInSB(aSB);

		if (hasResu()) 
			pParam.addXmlViewInSB(aSB);

		addXmlTagEndInSB(aSB);

		return aSB;
		
	} //addXmlViewInSB

	
	
	@Override
	public int getLengthOfDescr() {
		// Adds a fixed 32 to the nested structure's own figure; with no structure the result is
		// just 32.
		return 32 + (hasResu() ? pParam.getLengthOfDescr() : 0);
	}

  
	/** 
	 * @return the parameter structure, or null if none was set or loaded
	 */
	public CStructParam getParam() {
		return pParam;

	} // getParam


	@Override
	int getSerializedLength() {
		return pParam.getSerializedLength();
		
	} // getSerializedLength

  
	@Override
	public String getStringValue() {
		// No Difference between Value and StringValue
		if (pStringValue == null)  
			pStringValue = hasResu() ? pParam.getValue() : null;
		return pStringValue;

	} // getStringValue


	@Override
	public int getStringValueLength() {
		// Reads only the cached field, so it gives 0 until getStringValue has filled it.
		return pStringValue != null ? pStringValue.length() : 0;

	} // getStringValueLength

  
	@Override
	public String getXmlValue() {
		return hasResu() ? pParam.getXmlValue() : null;

	} // getXmlValue

  
	boolean hasResu() {
		return pParam != null;
	}


	@Deprecated
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

		// Delegates with a fixed protocol version constant instead of one supplied by the caller.
		return load(aStream, aOffset, aAvailable, 150068);
	} //load
	
	
  @Override
  @Deprecated
  int serialize(byte[] pStream, int aOffset) {
  
    return aOffset;
  } // serialize

  
	/**
	 * The value must be a CStructParam
	 * 
	 */
	@Override
	void setArgValue(Object aValue) throws Throwable {

		try {
			if (!(aValue instanceof CStructParam))
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
		
			pParam = (CStructParam) aValue;

		} // try
		catch (Throwable e) {
			pTracer.trace(this, "setArgValue", e);
			throw e;

		} // catch

	} // setArgValue

	/**
	 * Loads the parameter structure, built with the given protocol version
	 * 
	 */
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {

		// The size is measured with pRemoteProtocolNum, while the structure is built with the
		// caller's protocolVersion. A negative size leaves the offset unchanged; otherwise, for
		// example, offset 40 with size 18 returns 58.
		int wArgSize = CStructParam.getStreamSize(aStream, aOffset, aAvailable, pRemoteProtocolNum);
		if (wArgSize > -1) {
			pParam = new CStructParam(pTracer, pTraceThisArgOn, aStream, aOffset, wArgSize, protocolVersion);
			pNbNullBytes = pParam.getNbNullBytes();
			setLoaded();
			if (isTraceDebugOn()) 
				traceLoad(null, aStream, aOffset, aAvailable, wArgSize);
			aOffset += wArgSize;
		} // if
		
		return aOffset;
		
	} //load


} // CNodeArgParam
