package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * One byte holding 8 independent booleans. Serialized as a single byte.
 */
public class CNodeArgBooleans extends CNodeArg implements IDescriber, ITraceDescriber {
    /**
     * Length in bytes of the serialized arg.
     */
    public static int STREAM_LENGTH = 1;

    private byte      pValue;

    /**
     * Creates a new arg.
     * 
     * @param aTracer : Tracer used on the class instances.
     * @param aTraceThisArgOn : Value to force the calls to the tracer (or not).
     * @param aNodeDefinitionArg : Node definition (fields).
     * 
     */
    CNodeArgBooleans(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    StringBuilder addValueInSB(StringBuilder aSB) {
        for (int wI = 0; wI < 8; wI++) {
            if (wI > 0) aSB.append(';');
            aSB.append(getStringValue(wI));
        }
        return aSB;
    }

    @Override
    StringBuilder addXmlViewInSB(StringBuilder aSB) {
        addXmlTagStartInSB(aSB);
        for (int wI = 0; wI < 8; wI++) {
            aSB.append('<').append("argelem").append('>');
            aSB.append(getXmlValue(wI));
            aSB.append('<').append('/').append("argelem").append('>');
        }
        addXmlTagEndInSB(aSB);
        return aSB;
    }

    @Override
    boolean canHaveMultipleValues() {
        return true;
    }

    /**
     * Returns the first boolean of this arg.
     * 
     * @return First boolean of this arg.
     */
    public boolean getBooleanValue() {
        return getBooleanValue(0);
    }

    public boolean getBooleanValue(int aIdx) {
        // Bit aIdx counts from the least significant bit. For example, with pValue 0x80, index 7
        // is true and index 0 is false.
        return (((1 << aIdx) & pValue) != 0);
    }

    @Override
    int getSerializedLength() {
        return STREAM_LENGTH;// Un byte = 8 boolean = 1 arg
    }

    /**
     * The 8 booleans of this byte are displayed in the string separated by ';'.
     * 
     * @see com.ixvodex.x3.comm.protocol.CNodeArg#getStringValue()
     */
    @Override
    public String getStringValue() {
        // The string is built on the first call and then reused.
        if (pStringValue == null) {
            StringBuilder wSB = new StringBuilder(64);
            // Gives 8 values from index 0 to 7, for example
            // "true;false;false;false;false;false;false;false" for pValue 0x01.
            addValueInSB(wSB);
            pStringValue = wSB.toString();
        }
        return pStringValue;
    }

    /**
     * Returns the string value of one of the booleans in the byte. In fact the byte contains 8 booleans which can be used independantly.
     * 
     * @return String value of one of the booleans in the byte.
     */
    public String getStringValue(int aIdx) {
        return String.valueOf(getBooleanValue(aIdx));
    }

    public String getXmlValue(int aIdx) {
        return CXmlFacilities.stringToXmlValue(getStringValue(aIdx));
    }

    /**
     * @return Returns the loaded.
     */
    boolean isLoaded() {
        return pLoaded;
    }

    /**
     * Loads the data of the arg which are in the buffer,
     * 
     * @param aStream : Buffer which contains the information concerning the arg to load.
     * @param aOffset : Offset direct position in aStream.
     * @return Updated aOffset.
     */
    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // With no byte available nothing is loaded, isLoaded() stays false and the offset is
        // returned unchanged.
        if (aAvailable >= STREAM_LENGTH) {
            pValue = aStream[aOffset];// La valeur de l'octet...
            pStringValue = null;
            setLoaded();
            if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, STREAM_LENGTH);
            aOffset += STREAM_LENGTH;
        }
        return aOffset;
    }

    /**
     * Puts the value of the arg in the buffer aStream.
     * 
     * @param aStream : Buffer where is put the serialized definition of the node field.
     * @param aOffset : Offset in aStream where is put the serialized definition of the node.
     * @return Offset in aStream after the serialized definition of the node.
     */
    int serialize(byte[] aStream, int aOffset) {
        aStream[aOffset] = pValue;
        return aOffset + STREAM_LENGTH;
    }

    /**
     * Sets the internal values (immediate and not in the serialized memory) of the arg based on the booleans passed (many field node).
     * 
     * @param aValue : String of up to 8 characters, any character other than '0' sets the corresponding boolean.
     */
    @Override
    void setArgValue(Object aValue) throws Throwable {
        try {
            String wValue = (String) aValue;
            // Reset first, so a null value leaves all 8 booleans false. A non-String value fails
            // the cast above with ClassCastException.
            pValue = (byte) 0;
            pStringValue = null;
            if (aValue != null) {
                // Characters after the eighth are ignored. A shorter string leaves the remaining
                // bits clear.
                int wMax = (wValue.length() > 8) ? 8 : wValue.length();
                for (int wI = 0; wI < wMax; wI++) {
                    // Character 0 maps to bit 7, which is index 7 of getBooleanValue. Each bit is
                    // added at most once, so the sum equals an OR. For example, "101" gives 0x80 +
                    // 0x20 = 0xA0, and the byte cast keeps that bit pattern.
                    if (wValue.charAt(wI) != '0') pValue += (1 << (7 - wI));
                }
            }
        } catch (Throwable e) {
            // The failure is traced and then rethrown unchanged.
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, e);
            throw e;
        }
    }
}
