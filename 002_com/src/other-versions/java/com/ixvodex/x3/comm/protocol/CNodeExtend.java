/*
 * Base for the extension buffers attached to a segment's arguments. Each instance keeps its
 * definition, its index, the owning CSegmentArgs, a value object and a loaded flag, while
 * subclasses supply the wire format through load, serialize, getLength and getValue. The text,
 * trace and XML views are all built from getLength and getValue. Tracing is allowed only when
 * pTraceThisExtendOn is set and the tracer's level filter passes. Trace buffers are borrowed with
 * popTraceBuffer and given back with pushTraceBuffer.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

public abstract class CNodeExtend implements IDescriber, ITraceDescriber {

	static final String AVAILABLE_LIB = "Available";

	static final String LIB_EXTEND = "EXTEND BUFFER";

	static final String LIB_METHOD_LOAD = "load";

	static final String LIB_METHOD_SETEXTVALUE = "setExtendValue";

	static final String LIB_SIZE_AVAILABLE = "SizeAvailable";

	static final String LIB_SIZE_OF_EXTEND = "SizeOfExtend";

	static final String LOADED_LIB = "Loaded";

	static final String MESS_CLASS_NOT_VALID = "[%s] is not a valid class to set a [%s] argument.";

	static final String METHOD_LOAD_LIB = "load";

	static final String METHOD_SETLOADED_LIB = "setLoaded";

	static final String OFFSET_LIB = "Offset";

	/**
	 * Size of the int length prefix that the binary extend reads before its content; a load needs
	 * at least this many bytes to begin.
	 */
	public static final int STREAM_LENGTH_MINI = 4;

	int pIdx = 0;

	boolean pLoaded = false;

	int pNbNullBytes = 0;

	protected CDefNodeExtend pNodeDefinitionExtend;

	CSegmentArgs pParentSegmentArgs;

	ITracer pTracer;

	boolean pTraceThisExtendOn;

	/**
	 * The protocol version passed at construction.
	 */
	protected int pRemoteProtocolNum;

	/**
	 * The value in the subclass's own type; hasValue looks only at this, apart from pLoaded.
	 */
	Object pValue = null;

	CNodeExtend(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs, CDefNodeExtend aNodeDefinitionExtend, int aProtocolVersion) {
		pRemoteProtocolNum = aProtocolVersion;
		pTracer = aTracer;
		pTraceThisExtendOn = aTraceThisExtendOn;
		pIdx = aIdx;
		pParentSegmentArgs = aSegmentArgs;
		pNodeDefinitionExtend = aNodeDefinitionExtend;								
	}	

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "len", getLength());
		CStringFacilities.addInStringDescr(aSB, "typ", pNodeDefinitionExtend.getTypeInString());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		aTB.appendDescr("len", getLength());
		aTB.appendDescr("typ", new String[]{pNodeDefinitionExtend.getTypeInString()});
		return aTB;
	}

	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append("ext").append('>');
		return aSB;
	}

	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<').append("ext");
		CStringFacilities.addInStringAttributs(aSB, "len", getLength());
		aSB.append('>');
		return aSB;
	}

	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		aSB.append(getXmlValue());
		return aSB;
	}

	/**
	 * Produces an ext element carrying a len attribute, with the XML-escaped value between the
	 * start and end tags.
	 */
	StringBuilder addXmlViewInSB(StringBuilder aSB) {
		addXmlTagStartInSB(aSB);
		aSB = addXmlValueInSB(aSB);
		addXmlTagEndInSB(aSB);
		return aSB;
	}	

	int getIdx() {
		return pIdx;
	}
         	
	String getInfo() {
		return pNodeDefinitionExtend.getInfo();
	}   	

	abstract int getLength();
	
	public int getLengthOfDescr() {

		// Initial capacity for the builder in toStringDescr: 32 plus three per unit of length, so
		// 62 for a length of 10 and 29 when a subclass reports -1.
		return 32 + getLength() * 3;
	}

	public CSegmentArgs getParentSegmentArgs() {
		return pParentSegmentArgs;
	}

	abstract int getSerializedLength(); 

	String getTypeInString(){
		return pNodeDefinitionExtend.getTypeInString();
	}

	abstract String getValue();

	public String getXmlValue() {
		return CXmlFacilities.stringToXmlValue(getValue());
	}

	boolean hasValue() {
		return pValue != null;
	}

	boolean isLoaded() {
		return pLoaded;
	}

	/**
	 * The raw buffer dump uses level 10, debug uses level 9 and call tracing uses level 1.
	 */
	boolean isTraceBufferOn() {
		return isTraceOn(10);
	}

	boolean isTraceCallsOn() {            	
		return isTraceOn(1);
	}         	   

	boolean isTraceDebugOn() {            	
		return isTraceOn(9);
	}       

	/**
	 * The instance flag and the tracer's level filter must both allow it.
	 */
	private boolean isTraceOn(int aLevel){
		return pTraceThisExtendOn && pTracer.traceLevelFilter(aLevel);
	}

	abstract int load(byte[] aStream, int aOffset, int aAvailable, int aProtocolVersion) throws CCommException;

	abstract int serialize(byte[] aStream, int aOffset);

	abstract void setExtendValue(Object aValue, int aProtocolVersion);

	void setLoaded() {
		pLoaded = true;
		// Traced at debug level 9 on a borrowed buffer, which is pushed back after use.
		if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(METHOD_SETLOADED_LIB);
		    wTB.appendDescr(LOADED_LIB, pLoaded);
		    wTB.appendDescr("typ", new String[]{pNodeDefinitionExtend.getTypeInString()});   	
		    pTracer.trace(this, 9, wTB);         		          		    
		    pTracer.pushTraceBuffer(wTB);
		}
	}   
	
	public void setParentSegmentArgs(CSegmentArgs aParentSegmentArgs) {
		pParentSegmentArgs = aParentSegmentArgs;
	}

	
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	void traceLoad(CTraceBuffer aTB, byte aStream[], int aOffset, int aAvailable, int aExtendSize) throws CCommException{
		// A buffer passed in is used and stays with the caller; with null, one is borrowed here
		// and returned at the end.
		boolean wWithTB = aTB != null;
		if (!wWithTB) {
			aTB = pTracer.popTraceBuffer();
		}
		aTB.appendMethodName(LIB_METHOD_LOAD);
		aTB.appendDescr(OFFSET_LIB, aOffset);
		aTB.appendDescr(AVAILABLE_LIB, aAvailable);
		aTB.appendDescr(LOADED_LIB, isLoaded());   	
		aTB.appendDescr("typ", new String[]{pNodeDefinitionExtend.getTypeInString()});
		aTB.appendDescr("len", aExtendSize);
		addDescrInTB(aTB);		                 
	 	pTracer.trace(this, 1, aTB);          	
	 	// The hex dump of aExtendSize bytes from aOffset depends only on the tracer's level-10
	 	// filter, not on the instance flag; the buffer is cleared first and the dump is written at
	 	// level 9.
	 	if (pTracer.traceLevelFilter(10)) {
	 		aTB.delete();
	 		aTB.appendMethodName(LIB_EXTEND);
	 		aTB.append(CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, aExtendSize));
			pTracer.trace(this, 9, aTB);			
	 	}              	 		      	
	 	if (!wWithTB) {
	 		pTracer.pushTraceBuffer(aTB);
	 	}
	}                               	        	
}
