package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgByte extends CNodeArg implements IDescriber, ITraceDescriber {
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
    CNodeArgByte(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    /**
     * Returns the byte value of this arg.
     * 
     * @return Byte value of this arg.
     */
    public byte getByteValue() {
        return pValue;
    }

    /**
     * Returns de value of the node as an unsigned int.
     * 
     * @return The value of the node as an unsigned int.
     */
    public int getIntValue() {
        // Masks off sign extension. For example, byte -1 gives 255.
        return (0xFF & pValue);
    }

    @Override
    int getSerializedLength() {
        return STREAM_LENGTH;
    }

    /**
     * Returns the string representation of this arg.
     * 
     * @return Content of the field in the string format.
     */
    public String getStringValue() {
        return pStringValue;
    }

    /**
     * Loads the data of the arg which are in the buffer,
     * 
     * @param aStream : Buffer which contains the information concerning the arg to load.
     * @param aOffset : Offset direct position in aStream.
     * @return Updated aOffset.
     */
    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // With no byte available nothing is loaded and the offset is returned unchanged.
        if (aAvailable >= STREAM_LENGTH) {
            pValue = aStream[aOffset];// La valeur de l'octet...
            // The hex string is set here on load, and by setArgValue.
            pStringValue = CBytesFacilities.byte2Hexa(pValue);// La representation de l'octet en String (hexa)...
            setLoaded();// l'argument est charge
            if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, STREAM_LENGTH);
            aOffset += STREAM_LENGTH;
        }
        return aOffset;
    }

    int serialize(byte[] aStream, int aOffset) {
        aStream[aOffset] = pValue;
        return aOffset + STREAM_LENGTH;
    }

    /**
     * Sets the internal values (immediate and not in the serialized memory) of the arg.
     * 
     * @param aValue : Value to incorporate in the node (by cast).
     * @throws Throwable
     */
    @Override
    void setArgValue(Object aValue) throws Throwable {
        try {
            // Strings are parsed as signed decimal from -128 to 127, so "255" throws
            // NumberFormatException. Numbers keep only their low 8 bits, so Integer 300 becomes
            // 44. A Double is truncated toward zero first, so 3.7 becomes 3. A null value reaches
            // the last branch and throws NullPointerException.
            if (aValue instanceof String) pValue = Byte.parseByte((String) aValue);
            else if (aValue instanceof Byte) pValue = ((Byte) aValue).byteValue();
            else if (aValue instanceof Short) pValue = ((Short) aValue).byteValue();
            else if (aValue instanceof Integer) pValue = ((Integer) aValue).byteValue();
            else if (aValue instanceof Long) pValue = ((Long) aValue).byteValue();
            else if (aValue instanceof Double) pValue = ((Double) aValue).byteValue();
            else throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID, aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
            pStringValue = CBytesFacilities.byte2Hexa(pValue);
        } catch (Throwable e) {
            // Any failure is traced and then rethrown unchanged.
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, e);
            throw e;
        }
    }
}
