/*
 * Base for one typed argument of a protocol node: it holds the argument's definition (id and
 * type), its trace settings, a cached string form of its value and a loaded flag. Each concrete
 * subclass supplies serialize, getSerializedLength, getStringValue, setArgValue and the
 * four-argument load. getSerializedLength and serialize must agree, because getSerialized
 * allocates exactly that many bytes and writes into them. The XML view wraps getXmlValue in an arg
 * element with id and typ attributes. traceLoad is the shared hex-dump trace that subclasses call
 * after reading their bytes.
 */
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

abstract public class CNodeArg implements IDescriber, ITraceDescriber {

    @Deprecated
    abstract int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException;

    protected ITracer pTracer;
    protected boolean pTraceThisArgOn;
    protected CDefNodeArg pNodeDefinitionArg;
    /**
     * Copied once from the definition in the constructor, so isType and getType never go back to
     * the definition.
     */
    protected int pType;
    /**
     * Stays null until a subclass fills it, either eagerly on load and set or lazily in
     * getStringValue.
     */
    protected String pStringValue = null;

    static final String EMPTY = "";

    protected boolean pLoaded = false;
    protected int pNbNullBytes = 0;

    protected int pRemoteProtocolNum;

    final static int LEN_OF_DESCR = 32;

    final static String MESS_CLASS_NOT_VALID = "[%s] is not a valid class to set a [%s] argument.";

    /**
     * The definition must not be null, since its type is read right away.
     */
    CNodeArg(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int remoteProtocolNum) {
        pTracer = aTracer;
        pTraceThisArgOn = aTraceThisArgOn;
        pNodeDefinitionArg = aNodeDefinitionArg;
        pType = pNodeDefinitionArg.getType();
        pRemoteProtocolNum = remoteProtocolNum;
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "id", pNodeDefinitionArg.getId());
        CStringFacilities.addInStringDescr(aSB, "typ", pNodeDefinitionArg.getTypeInString());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        // The trace entry uses the argument id as its label and the current string value as its
        // content, which may be null before load or set.
        aTB.appendDescr(pNodeDefinitionArg.getId(), new String[] { getStringValue() });
        return aTB;
    }

    /**
     * For example, id "X1", type "INT" and value 5 give <arg id="X1" typ="INT">5</arg>;
     * multi-valued subclasses override this to emit one element per value.
     */
    StringBuilder addXmlViewInSB(StringBuilder aSB) {
        addXmlTagStartInSB(aSB);
        aSB.append(getXmlValue());
        addXmlTagEndInSB(aSB);
        return aSB;
    }

    StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
        //@formatter:off
        return aSB
                .append('<')
                    .append('/')
                    .append("arg")
               .append('>');
        //@formatter:on
    }

    /**
     * The id and type strings are appended as they are, without going through CXmlFacilities.
     */
    StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
    	//@formatter:off
        aSB
            .append('<')
            .append("arg");
            
        aSB.append(' ');
        aSB.append("id");
        aSB.append('=');
        aSB.append('"');
        aSB.append(pNodeDefinitionArg.getId());
        aSB.append('"');
        
        aSB.append(' ');
        aSB.append("typ");
        aSB.append('=');
        aSB.append('"');
        aSB.append(pNodeDefinitionArg.getTypeInString());
        aSB.append('"');
        
        aSB.append('>');
        //@formatter:on
        return aSB;
    }

    public String getId() {
        return pNodeDefinitionArg.getId();
    }

    /*
     * (non-Javadoc)
     * @see com.ixvodex.util.ITraceDescriber#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr() {
        return LEN_OF_DESCR;
    }

    /**
     * @return Returns the nbNullBytes.
     */
    int getNbNullBytes() {
        return pNbNullBytes;
    }

    /**
     * @return Returns the argSerialized.
     */
    byte[] getSerialized() {
        // serialize must write exactly getSerializedLength bytes from offset 0, or the write
        // overruns this buffer.
        byte[] wBuffer = new byte[getSerializedLength()];
        serialize(wBuffer, 0);
        return wBuffer;
    }

    /**
     * In this class the content and its length are the full serialized form; subclasses may
     * override them separately.
     */
    byte[] getSerializedContent() {
        return getSerialized();
    }

    int getSerializedContentLength() {
        return getSerializedLength();
    }

    /**
     * @return Returns the argSerializedLen.
     */
    abstract int getSerializedLength();

    public abstract String getStringValue();

    public int getStringValueLength() {
        // Needs a non-null string value, so it should be called only after load or set.
        return getStringValue().length();
    }

    public String getXmlValue() {
        // The value is escaped for XML by CXmlFacilities; the tag attributes are not.
        return CXmlFacilities.stringToXmlValue(getStringValue());
    }

    /**
     * Only CNodeArgBooleans overrides this with true, to get one XML element per packed value.
     */
    boolean canHaveMultipleValues() {
        return false;
    }

    boolean isLoaded() {
        return pLoaded;
    }

    boolean isType(int aType) {
        return pType == aType;

    }

    int getType() {
        return pType;
    }

    String getTypeInString() {
        return pNodeDefinitionArg.getTypeInString();
    }

    boolean isTraceCallsOn() {
        return isTraceOn(1);
    }

    boolean isTraceDebugOn() {
        return isTraceOn(9);
    }

    boolean isTraceOn(int aLevel) {
        // Both the per-argument flag and the tracer's own level filter must allow the level, so a
        // tracer at full detail still stays silent for arguments built with tracing off.
        return pTraceThisArgOn && pTracer.traceLevelFilter(aLevel);
    }

    abstract int serialize(byte[] aStream, int aOffset);

    void setLoaded() {
        pLoaded = true;
    }

    /**
     * Set the value of the argument
     * 
     * @param aValue the new value
     * @throws Throwable if the value can't be set
     */
    abstract void setArgValue(Object aValue) throws Throwable;

    /**
     * Return a description section describing this node excluding any object.
     * 
     * @see com.ixvodex.util.IDescriber#toStringDescr()
     * 
     * @return the description section describing the argument
     */
    @Override
    public String toStringDescr() {
        // The builder starts with LEN_OF_DESCR (32) characters of capacity; it grows if the id and
        // type text is longer.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    /**
     * Load is traced
     */
    void traceLoad(CTraceBuffer aTB, byte[] aStream, int aOffset, int aAvailable, int aArgSize) throws CCommException {
        // Output appears only when the tracer passes level 10. Subclasses call this only when
        // isTraceDebugOn is also true.
        if (pTracer.traceLevelFilter(10)) {
            boolean wWithTB = aTB != null ? true : false;
            // With no buffer from the caller, one is borrowed from the tracer here and handed back
            // at the end.
            if (!wWithTB)
                aTB = pTracer.popTraceBuffer();

            aTB.appendMethodName(METHOD_LOAD_LIB);
            aTB.appendDescr(OFFSET_LIB, aOffset);
            aTB.appendDescr(AVAILABLE_LIB, aAvailable);
            aTB.appendDescr(LOADED_LIB, isLoaded());
            
            aTB.appendDescr("typ", new String[] { pNodeDefinitionArg.getTypeInString() });
            aTB.appendDescr("sz", aArgSize);
            addDescrInTB(aTB);
            pTracer.trace(this, 9, aTB);

            if (pTracer.traceLevelFilter(10)) {
                // The buffer is cleared so that the hex dump of the aArgSize bytes starting at
                // aOffset is traced as its own entry.
                aTB.delete();
                aTB.appendMethodName(LIB_ARG);
                aTB.append(CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, aArgSize));
                pTracer.trace(this, 9, aTB);
            }

            // Only a buffer borrowed in this method is pushed back; a caller's buffer stays with
            // the caller.
            if (!wWithTB)
                pTracer.pushTraceBuffer(aTB);
        }
    }

    /**
     * Labels written into trace output by the load and set methods.
     */
    static final String METHOD_LOAD_LIB = "load";
    static final String OFFSET_LIB = "Offset";
    static final String AVAILABLE_LIB = "Available";
    static final String LIB_METHOD_SETARGVALUE = "setArgValue";
    static final String LIB_METHOD_SETONEARGVALUE = "setOneArgValue";
    static final String LOADED_LIB = "Loaded";
    static final String LIB_ARG = "ARG BUFFFER";

}
