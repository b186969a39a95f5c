package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * An arg of a node in a X3 segment.</br> There are different subclasses :</br> <UL>
 * <LI>CNodeArgByte</LI> <LI>CNodeArgBooleans</LI> <LI>CNodeArgBytes</LI> </UL> The difference between these classes is in fact a formatting of the arg in memory.
 * 
 */
public abstract class CNodeArg implements IDescriber, ITraceDescriber {
    protected ITracer           pTracer;
    protected boolean           pTraceThisArgOn;
    protected CDefNodeArg       pNodeDefinitionArg;
    protected int               pType;

    protected String            pStringValue       = null;
    static final String         EMPTY              = "";
    protected boolean           pLoaded            = false;// L'argument est charge.
    protected int               pNbNullBytes       = 0;    // Utile dans le cas des strings (eventuels octets null a la fin)

    static final int            LEN_OF_DESCR       = 32;

    static final String         MESS_CLASS_NOT_VALID = "[%s] is not a valid class to set a [%s] argument.";
    static final String         METHOD_LOAD_LIB    = "load";
    static final String         OFFSET_LIB         = "Offset";
    static final String         AVAILABLE_LIB      = "Available";
    static final String         LIB_METHOD_SETARGVALUE = "setArgValue";
    static final String         LIB_METHOD_SETONEARGVALUE  = "setOneArgValue";

    static final String         LOADED_LIB         = "Loaded";
    static final String         LIB_ARG            = "ARG BUFFFER";

    CNodeArg(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
        pTracer = aTracer;
        pTraceThisArgOn = aTraceThisArgOn;
        pNodeDefinitionArg = aNodeDefinitionArg;
        // The type is copied once at construction, so the definition must be non-null.
        pType = pNodeDefinitionArg.getType();
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "id", pNodeDefinitionArg.getId());
        CStringFacilities.addInStringDescr(aSB, "typ", pNodeDefinitionArg.getTypeInString());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        // The trace uses the argument id as the label and the string value as the content.
        aTB.appendDescr(pNodeDefinitionArg.getId(), new String[] { getStringValue() });
        return aTB;
    }

    StringBuilder addXmlViewInSB(StringBuilder aSB) {
        addXmlTagStartInSB(aSB);
        // Only the value goes through XML escaping. The id and type are appended to the attributes
        // as they are.
        aSB.append(getXmlValue());
        addXmlTagEndInSB(aSB);
        return aSB;
    }

    StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
        return aSB.append('<').append('/').append("arg").append('>');
    }

    StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
        aSB.append('<').append("arg");
        aSB.append(' ').append("id").append('=').append('"').append(pNodeDefinitionArg.getId()).append('"');
        aSB.append(' ').append("typ").append('=').append('"').append(pNodeDefinitionArg.getTypeInString()).append('"');
        aSB.append('>');
        return aSB;
    }

    public String getId() {
        return pNodeDefinitionArg.getId();
    }

    /**
     * Returns the initial length of the string returned by toStringDescr().
     * 
     * @return Initial length of the string returned by toStringDescr().
     */
    public int getLengthOfDescr() {
        return LEN_OF_DESCR;
    }

    /**
     * Returns the number of null bytes at the end of a a string, if the arg is a string and if there are null bytes at at the end.
     * 
     * @return int
     */
    int getNbNullBytes() {
        return pNbNullBytes;
    }

    /**
     * This may be called :</br> <UL> <LI>to have the serialize definition of the node.</LI> </UL> This method calls the serialize() method.
     * 
     * @return The definition of the node in the serialized form.
     */
    byte[] getSerialized() {
        // The buffer is sized by getSerializedLength(), so serialize must write exactly that many
        // bytes starting at offset 0.
        byte[] wBuffer = new byte[getSerializedLength()];
        serialize(wBuffer, 0);
        return wBuffer;
    }

    byte[] getSerializedContent() {
        // For an argument the content is the whole serialized form. Subclasses may override these
        // two methods together.
        return getSerialized();
    }

    int getSerializedContentLength() {
        return getSerializedLength();
    }

    /**
     * Returns the length of the node definition in the serialized form.
     * 
     * @return The length of the node definition in the serialized form.
     */
    abstract int getSerializedLength();

    /**
     * Returns the value of the arg in a String (available only after the load).
     * 
     * @return The value in the String.
     */
    abstract public String getStringValue();

    public int getStringValueLength() {
        // getStringValue() must be non-null here, otherwise this throws NullPointerException.
        return getStringValue().length();
    }

    public String getXmlValue() {
        return CXmlFacilities.stringToXmlValue(getStringValue());
    }

    /**
     * Can return true if the arg has a representation through several values available.
     * 
     * @return True if the arg can have several values.
     */
    boolean canHaveMultipleValues() {
        return false;
    }

    /**
     * Tells if the node is loaded or not.
     * 
     * @return True if the node is loaded.
     */
    boolean isLoaded() {
        return pLoaded;
    }

    /**
     * Tells if the type of this arg is the aType.
     * 
     * @param aType : Value type of the arg.
     * @return True if the type of this arg is the aType.
     */
    boolean isType(int aType) {
        return pType == aType;
    }

    int getType() {
        return pType;
    }

    String getTypeInString() {
        return pNodeDefinitionArg.getTypeInString();
    }

    /**
     * Returns True if the trace of method calls is put on, taking into account the trace parameters and the trace attributes of this class.
     */
    boolean isTraceCallsOn() {
        return isTraceOn(1);
    }

    /**
     * Returns True if the trace debug is put on, taking into account the trace parameters and the trace attributes of this class.
     */
    boolean isTraceDebugOn() {
        return isTraceOn(9);
    }

    /**
     * Returns True if aLevel is enabled for tracing.
     */
    boolean isTraceOn(int aLevel) {
        // Both the per-argument flag and the tracer level filter must allow the level. Level 1 is
        // calls, level 9 is debug.
        return pTraceThisArgOn && pTracer.traceLevelFilter(aLevel);
    }

    /**
     * Loads the data of the node which are in the buffer,
     * 
     * @param aStream : Buffer which contains the information concerning the arg to load.
     * @param aOffset : Offset direct position in aStream.
     * @param aAvailable : Number of available bytes in aStream
     * @throws CCommException
     * @return Updated aOffset.
     */
    abstract int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException;

    /**
     * Puts the node value in the buffer aStream.
     * 
     * @param aStream : Buffer where is put the serialized definition of the node.
     * @param aOffset : Offset in aStream where is put the serialized definition of the node.
     * @return Offset in aStream after the serialized definition of the node.
     */
    abstract int serialize(byte[] aStream, int aOffset);

    /**
     * Marks the arg as loaded.
     */
    void setLoaded() {
        pLoaded = true;
    }

    /**
     * Sets the value of the arg. The concrete class calculates the corresponding values.
     * 
     * @param aValue : New value of the arg
     * @throws Throwable
     */
    abstract void setArgValue(Object aValue) throws Throwable;

    /**
     * Returns describing information in a String in the form : {Name of field}{Connector}{field value}{Separator}...
     * 
     * @return Describing information in a String in the form : {Name of field}{Connector}{field value}{Separator}...
     */
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    void traceLoad(CTraceBuffer aTB, byte[] aStream, int aOffset, int aAvailable, int aArgSize) throws CCommException {
        // The load trace needs level 10, which is stricter than the debug check its callers make
        // first.
        if (pTracer.traceLevelFilter(10)) {
            // An external buffer belongs to the caller and is not returned to the tracer. Only a
            // buffer popped here is pushed back.
            boolean wWithTB = (aTB != null);// External trace buffer or not.
            if (!wWithTB) aTB = pTracer.popTraceBuffer();

            aTB.appendMethodName(METHOD_LOAD_LIB);
            aTB.appendDescr(OFFSET_LIB, aOffset);
            aTB.appendDescr(AVAILABLE_LIB, aAvailable);
            aTB.appendDescr(LOADED_LIB, isLoaded());
            aTB.appendDescr("typ", new String[] { pNodeDefinitionArg.getTypeInString() });
            aTB.appendDescr("sz", aArgSize);
            addDescrInTB(aTB);

            pTracer.trace(this, 9, aTB);

            if (pTracer.traceLevelFilter(10)) {
                // delete() empties the buffer so the hex dump goes out as its own trace entry.
                // This also discards whatever an external buffer held.
                aTB.delete();
                aTB.appendMethodName(LIB_ARG);
                // Dumps aArgSize bytes from aOffset, so aOffset + aArgSize must lie within
                // aStream.
                aTB.append(CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, aArgSize));
                pTracer.trace(this, 9, aTB);
            }

            if (!wWithTB) pTracer.pushTraceBuffer(aTB);
        }
    }
}
