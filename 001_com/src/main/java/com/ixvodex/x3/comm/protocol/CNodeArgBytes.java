package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgBytes extends CNodeArg implements IDescriber, ITraceDescriber {

    /**
     * Null until load or setArgValue succeeds. getSerializedLength and serialize need it non-null.
     */
    private byte[] pValue;

    /**
     * Creates a new arg.
     * 
     * @param aTracer : Tracer used on the class instances.
     * @param aTraceThisArgOn : Value to force the calls to the tracer (or not).
     * @param aNodeDefinitionArg : Node definition (fields).
     * 
     */
    CNodeArgBytes(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
    }

    public byte[] getBytesValue() {
        // Returns the stored array itself, so changes made by the caller change this argument.
        return pValue;
    }

    /**
     * Returns the length of the node definition in the serialized form.
     * 
     * @return The length of the node definition in the serialized form.
     */
    int getSerializedLength() {
        return pValue.length;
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
     * Returns the value in string, decoded in UTF-8.
     * 
     * @return String decoded in UTF-8.
     */
    public String getUtf8StringValue() {
        try {
            return new String(pValue, "UTF-8");
        } catch (Exception e) {
            // On failure the error text is returned in place of the decoded value.
            return CException.eMiniInString(e);
        }
    }

    /**
     * Loads all the available bytes of the buffer as the value of the arg.
     * 
     * @param aStream : Buffer which contains the information concerning the arg to load.
     * @param aOffset : Offset direct position in aStream.
     * @return Updated aOffset.
     */
    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // Takes every available byte as the value. Zero gives an empty array. A negative count
        // leaves the argument unloaded and the offset unchanged. aOffset + aAvailable must not
        // pass the end of aStream, or arraycopy throws IndexOutOfBoundsException.
        if (aAvailable >= 0) {
            pValue = new byte[aAvailable];
            System.arraycopy(aStream, aOffset, pValue, 0, aAvailable);
            pStringValue = CBytesFacilities.byteBufferBin2Hexa(pValue);// La representation des octets en String (hexa)...
            setLoaded();// l'argument est charge
            if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, aAvailable);
            aOffset += aAvailable;
        }
        return aOffset;
    }

    int serialize(byte[] aStream, int aOffset) {
        System.arraycopy(pValue, 0, aStream, aOffset, pValue.length);
        return aOffset + pValue.length;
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
            // A byte[] is stored by reference, so later changes to the caller's array change this
            // argument.
            if (aValue instanceof byte[]) pValue = (byte[]) aValue;
            else if (aValue instanceof String) pValue = ((String) aValue).getBytes("UTF-8");
            else if (aValue instanceof Byte) pValue = CBytesFacilities.byteToBytes((Byte) aValue);
            else if (aValue instanceof Short) pValue = CBytesFacilities.shortToBytes(((Short) aValue).shortValue());
            else if (aValue instanceof Integer) pValue = CBytesFacilities.intToBytes(((Integer) aValue).intValue());
            else if (aValue instanceof Long) pValue = CBytesFacilities.longToBytes(((Long) aValue).longValue());
            else throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID, aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));

            // The hex string is refreshed after every successful set. A failed set leaves the
            // earlier string in place.
            pStringValue = CBytesFacilities.byteBufferBin2Hexa(pValue);// La representation hexa en String...
        } catch (Throwable e) {
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, e);
            throw e;
        }
    }
}
