/*
 * Holds a single byte. Its string form is the byte in hex from CBytesFacilities.byte2Hexa,
 * refreshed on both load and setArgValue. getIntValue reads the byte as unsigned, so -1 gives 255.
 * setArgValue narrows any accepted number to its low eight bits.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgByte extends CNodeArg implements IDescriber, ITraceDescriber {

    @Override
    int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
        // The protocol version plays no part in this layout.
        return load(aStream, aOffset, aAvailable);
    }

    CNodeArgByte(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int remoteProtocolNum) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, remoteProtocolNum);
    }

    /**
     * @return Returns the byteValue.
     */
    public byte getByteValue() {
        return pValue;
    }

    /**
     * @return Returns the byte value as an unsigned int.
     */
    public int getIntValue() {
        // Masking with 0xFF removes the sign extension, giving a range of 0 to 255.
        return 0xFF & (int) pValue;
    }

    @Override
    int getSerializedLength() {
        return STREAM_LENGTH;
    }

    /**
     * @return Returns the stringValue.
     */
    @Override
    public String getStringValue() {
        // Null until load or setArgValue has run.
        return pStringValue;
    }

    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // With no byte available, nothing is read and the offset comes back unchanged.
        if (aAvailable >= STREAM_LENGTH) {
            pValue = aStream[aOffset];

            pStringValue = CBytesFacilities.byte2Hexa(pValue);

            setLoaded();
            if (isTraceDebugOn()) {
                traceLoad(null, aStream, aOffset, aAvailable, STREAM_LENGTH);
            }
            aOffset += STREAM_LENGTH;
        }
        return aOffset;
    }

    @Override
    int serialize(byte[] aStream, int aOffset) {
        aStream[aOffset] = pValue;
        return aOffset + STREAM_LENGTH;
    }

    /**
     * sprintf("[%s] is not a valid class to set a [%s] argument.", Class name of aValue,Argument class name);
     * */
    @Override
    void setArgValue(Object aValue) throws Throwable {
        try {
            if (aValue instanceof String) {
                // The text is parsed as a signed decimal, so only -128 to 127 are accepted;
                // anything else raises NumberFormatException, which is traced and rethrown.
                pValue = Byte.parseByte((String) aValue);
            } else if (aValue instanceof Byte) {
                pValue = ((Byte) aValue).byteValue();
            } else if (aValue instanceof Short) {
                pValue = ((Short) aValue).byteValue();
            } else if (aValue instanceof Integer) {
                // Keeps the low eight bits: Integer 300 becomes 44. A Double is first truncated to
                // an int, so 300.7 also gives 44.
                pValue = ((Integer) aValue).byteValue();
            } else if (aValue instanceof Long) {
                pValue = ((Long) aValue).byteValue();
            } else if (aValue instanceof Double) {
                pValue = ((Double) aValue).byteValue();
            } else {
                // Any other type, Float included, ends here.
                throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID,
                                                     aValue.getClass().getName(),
                                                     CStringFacilities.getClasseName(getClass())));
            }
            // Reached only after a successful assignment, so on any exception the old value and
            // its string both stay as they were.
            pStringValue = CBytesFacilities.byte2Hexa(pValue);
        } catch (Throwable wThr) {
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, wThr);
            throw wThr;
        }
    }

    /**
     * Length of the stream of a Java byte primitive value.
     */
    public static int STREAM_LENGTH = 1;

    /**
     * byte value.
     */
    private byte pValue;

}
