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

/**
 * A CNodeExtend is an extend of a segment of arguments.
 * <p>
 * This is the abstract class of any specific extend. <br>
 * It is a container of a value.
 * It is defined in application Xml grammar.
 */
public abstract class CNodeExtend implements IDescriber, ITraceDescriber {

	/** Trace label of the extend buffer dump. */
	static final String LIB_EXTEND = "EXTEND BUFFER";

	/**
	 * The labels and message format below are shared by subclasses for their traces.
	 */
	static final String AVAILABLE_LIB = "Available";
	static final String LIB_METHOD_SETEXTVALUE = "setExtendValue";

	static final String LIB_SIZE_AVAILABLE = "SizeAvailable";
	static final String LIB_SIZE_OF_EXTEND = "SizeOfExtend";

	static final String LIB_METHOD_LOAD = "load";
	static final String LOADED_LIB = "Loaded";
	static final String METHOD_LOAD_LIB = "load";
	static final String METHOD_SETLOADED_LIB = "setLoaded";
	static final String MESS_CLASS_NOT_VALID = "[%s] is not a valid class to set a [%s] argument.";
	static final String OFFSET_LIB = "Offset";

	/**
	 * Minimum size of a stream of information to describe any extend.
	 */
	public static final int STREAM_LENGTH_MINI = 4;

	/** index of arg in array of CNodeArg. */
	int pIdx = 0;
	/** true once this extend is loaded. */
	boolean pLoaded = false;

	/**
	 * Number of null bytes received from server inside this arg (for a table for example)
	 * so cumulative value of children.
	 */
	int pNbNullBytes = 0;
	/** Value of this extend. */
	Object pValue = null;

	/** No sense to load an arg when we have no definition. */
	protected CDefNodeExtend pNodeDefinitionExtend;

	/** Parent segment arg. */
	CSegmentArgs pParentSegmentArgs;

	/** For trace buffer. */
	ITracer pTracer;

	/**
	 * To know if trace is ON for this Node Extend.
	 */
	boolean pTraceThisExtendOn;

	/**
	 * Initialisation of tracer.
	 * 
	 * @param aTracer for trace.
	 * @param aTraceThisExtendOn to trace or not.
	 * @param aIdx index of this extend arg.
	 * @param aSegmentArgs parent segment of this extend.
	 * @param aNodeDefinitionExtend definition of this extend.
	 */
	CNodeExtend(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx,
			CSegmentArgs aSegmentArgs, CDefNodeExtend aNodeDefinitionExtend) {
		// Tracer initialise, code of call, TraceLevel, debug ON
		pTracer = aTracer;
		// Trace output needs both this per-extend flag and the tracer's level filter to be on.
		pTraceThisExtendOn = aTraceThisExtendOn;
		pIdx = aIdx;
		pParentSegmentArgs = aSegmentArgs;
		pNodeDefinitionExtend = aNodeDefinitionExtend;
	}

	/**
	 * Construction of a string describing this extend.
	 * 
	 * @param aSB receive string to add this description.
	 * @return aSB
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// string description
		CStringFacilities.addInStringDescr(aSB, "len", getLength());
		// Reads the definition, so an extend without pNodeDefinitionExtend cannot be described.
		CStringFacilities.addInStringDescr(aSB, "typ", pNodeDefinitionExtend.getTypeInString());
		return aSB;
	}

	/**
	 * Add description of this object in a given trace buffer.
	 * 
	 * @param aTB where to add description
	 * @return same trace buffer enriched with description of object
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("len", getLength());
		aTB.appendDescr("typ", new String[] { pNodeDefinitionExtend.getTypeInString() });
		return aTB;
	}

	/**
	 * Add end tag of XML representation of arg.
	 * 
	 * @param aSB where to add.
	 * @return same aSB, enriched.
	 */
	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append("ext").append('>');
		return aSB;
	}

	/**
	 * Add start tag of XML representation of arg.
	 * 
	 * @param aSB where to add.
	 * @return same aSB, enriched.
	 */
	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<').append("ext");
		CStringFacilities.addInStringAttributs(aSB, "len", getLength());
		aSB.append('>');
		return aSB;
	}

	/**
	 * Add Value definition of arg in XML representation.
	 * <p> 
	 * Can be called by sons when specific definition of value.
	 * 
	 * @param aSB where to add.
	 * @return same aSB, enriched.
	 */
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		aSB.append(getXmlValue());
		return aSB;
	}

	/**
	 * Add Xml value of this arg.
	 * 
	 * @param aSB where to add.
	 * @return same aSB, enriched.
	 */
	StringBuilder addXmlViewInSB(StringBuilder aSB) {
		addXmlTagStartInSB(aSB);
		aSB = addXmlValueInSB(aSB);
		addXmlTagEndInSB(aSB);
		return aSB;
	}

	/**
	 * Retrieve index of this extend arg (for debug mainly).
	 * 
	 * @return index
	 */
	int getIdx() {
		return pIdx;
	}

	/**
	 * Standard method to help long traces show the informations on an extend.
	 * <code>pNodeDefinitionExtend</code> is the definition of extend.
	 * 
	 * @return information read from XML definition.
	 */
	String getInfo() {
		return pNodeDefinitionExtend.getInfo();
	}

	/**
	 * Recall sons's method to get length of this arg according to it's type.
	 * 
	 * @return length in bytes
	 */
	abstract int getLength();

	/**
	 * Determine max number of characters needed to handle description in a StringBuilder.
	 * 
	 * @return number of characters.
	 */
	@Override
	public int getLengthOfDescr() {
		// 32 fixed characters plus 3 per byte. A 10-byte extend gives 62.
		return 32 + 3 * getLength(); // three characters per byte in hexa
	}

	/**
	 * Retrieve parent segment of this extend.
	 * 
	 * @return reference to CSegmentArgs
	 */
	public CSegmentArgs getParentSegmentArgs() {
		return pParentSegmentArgs;
	}

	/**
	 * Recall specific method to get length of java object in serialize buffer of this arg.
	 * 
	 * @return length in bytes.
	 */
	abstract int getSerializedLength();

	/**
	 * Retrieve string identifier of the type of this extend arg from xml definition.
	 * 
	 * @return the the definition type of this arg as defined ( Xml ) in grammar file.
	 */
	String getTypeInString() {
		return pNodeDefinitionExtend.getTypeInString();
	}

	/**
	 * Retrieve the value of this extend as a string.
	 * 
	 * @return value of this extend.
	 */
	abstract String getValue();

	/**
	 * Retrieve xml representation of getValue.
	 * 
	 * @return xml value.
	 */
	public String getXmlValue() {
		return CXmlFacilities.stringToXmlValue(getValue());
	}

	/**
	 * To know if we have put at least one value on this argument.
	 * 
	 * @return true if value is known.
	 */
	boolean hasValue() {
		// Only shows that a value was set. Whether the extend was loaded is kept separately in
		// pLoaded.
		return (pValue != null);
	}

	/**
	 * To know if this extend is loaded.
	 * 
	 * @return true if loaded.
	 */
	boolean isLoaded() {
		return pLoaded;
	}

	/**
	 * To know if Buffer Traces are ON for this Node Extend.
	 * 
	 * @return true if buffer traces are activated.
	 */
	boolean isTraceBufferOn() {
		// Level 10 is the buffer dump, level 9 is debug, and level 1 is call traces.
		return isTraceOn(10);
	}

	/**
	 * To know if Functional Trace is ON for this Node Extend.
	 * 
	 * @return true if Function Traces are in progress.
	 */
	boolean isTraceCallsOn() {
		return isTraceOn(1);
	}

	/**
	 * To know if Debug Traces is ON for this Node Extend.
	 * 
	 * @return true if debug Traces are in progress.
	 */
	boolean isTraceDebugOn() {
		return isTraceOn(9);
	}

	/**
	 * To know if Traces are ON for this Node Extend at a given level.
	 * 
	 * @param aLevel minimum trace level to trace.
	 * @return true if traces on.
	 */
	private boolean isTraceOn(int aLevel) {
		// Inactivate of trace on this object or at tracer level.
		return pTraceThisExtendOn && pTracer.traceLevelFilter(aLevel);
	}

	/**
	 * Load this extend from the stream.
	 * 
	 * @param aStream contains bytes to load.
	 * @param aOffset position of the extend in stream.
	 * @param aAvailable max bytes dedicated to this extend.
	 * @return aOffset new position to read next arg.
	 * @throws CCommException if problem (for ex not enough data).
	 */
	abstract int load(byte[] aStream, int aOffset, int aAvailable)
			throws CCommException;

	/**
	 * Define content of serive buffer for this extend object.
	 * 
	 * @param aStream where to write data
	 * @param aOffset position of writing
	 * @return new offset to write next argument.
	 */
	abstract int serialize(byte[] aStream, int aOffset);

	/**
	 * To write value of this basic type in a object input argument.
	 * 
	 * @param aValue value to set to this arg.
	 */
	abstract void setExtendValue(Object aValue);

	/**
	 * To inform the arg is correctly loaded.
	 * <p> 
	 * Generic method at this level.
	 */
	void setLoaded() {
		// mark as loaded
		pLoaded = true;

		// trace debug
		if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
			// A popped buffer must be pushed back after use, as done below.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(METHOD_SETLOADED_LIB);
			wTB.appendDescr(LOADED_LIB, pLoaded);
			wTB.appendDescr("typ", new String[] { pNodeDefinitionExtend.getTypeInString() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Update parent segment arg.
	 * 
	 * @param aArgs new parent segment to set to this child extend object.
	 */
	public void setParentSegmentArgs(CSegmentArgs aArgs) {
		pParentSegmentArgs = aArgs;
	}

	/**
	 * Call long description of this arg.
	 * 
	 * @return strof definition.
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Called after load to generate a trace buffer if trace argument is ON.
	 * <p>
	 * Can be called by each child object which has specific values.
	 * 
	 * @param aTB buffer containing part of information to add to, or null.
	 * @param aStream contains the loaded bytes.
	 * @param aOffset first byte logged.
	 * @param aAvailable bytes available for the load.
	 * @param aExtendSize is size of logged extend object.
	 * @exception CCommException if problem (for ex not enough data).
	 */
	void traceLoad(CTraceBuffer aTB, byte[] aStream, int aOffset,
			int aAvailable, int aExtendSize) throws CCommException {
		// A buffer passed in by the caller is written into but not pushed back here; only a buffer
		// popped here is returned to the tracer.
		boolean wWithTB = (aTB != null);
		if (!wWithTB)
			aTB = pTracer.popTraceBuffer();

		// call trace
		aTB.appendMethodName(METHOD_LOAD_LIB);
		aTB.appendDescr(OFFSET_LIB, aOffset);
		aTB.appendDescr(AVAILABLE_LIB, aAvailable);
		aTB.appendDescr(LOADED_LIB, isLoaded());
		aTB.appendDescr("typ", new String[] { pNodeDefinitionExtend.getTypeInString() });
		aTB.appendDescr("len", aExtendSize);
		addDescrInTB(aTB);
		// The summary is traced at level 1, even though callers only call this when debug is on.
		pTracer.trace(this, 1, aTB);

		// trace buffer
		if (pTracer.traceLevelFilter(10)) {
			// Clearing the buffer drops the summary just traced, including anything the caller put
			// in a buffer passed in.
			aTB.delete(); // to reuse buffer
			aTB.appendMethodName(LIB_EXTEND);
			// trace buffer byte in hexa ASCI
			aTB.append(CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, aExtendSize));
			pTracer.trace(this, 9, aTB);
		}

		// Returns the buffer only if this method popped it, so a caller's buffer stays with the
		// caller.
		if (!wWithTB)
			pTracer.pushTraceBuffer(aTB);

	}
}
