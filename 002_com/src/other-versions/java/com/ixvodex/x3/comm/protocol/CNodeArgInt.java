/*
 * Holds one int, read with CBytesFacilities.bytesToInt and written with appendIntInBuffer, so the
 * width and byte order are set there. The string form is the decimal text of the value, refreshed
 * on load, setValue and setArgValue. setArgValue accepts a decimal String, Integer, Long or
 * Double. setValue is the typed setter for the same field.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgInt extends CNodeArg implements IDescriber, ITraceDescriber {

    @Override
    int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
        // The protocol version plays no part in this layout.
        return load(aStream, aOffset, aAvailable);
    }

    CNodeArgInt(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int remoteProtocolNum) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, remoteProtocolNum);
    }

    /**
     * @return Returns the intValue.
     */
    public int getIntValue() {
        return pValue;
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
        return pStringValue;
    }

    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // If fewer than STREAM_LENGTH bytes are available, nothing is read and the offset is
        // returned unchanged.
        if (aAvailable >= STREAM_LENGTH) {
            // The string value is refreshed here and in the setters.
            pValue = CBytesFacilities.bytesToInt(aStream, aOffset);
            pStringValue = String.valueOf(pValue);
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
        // The offset reported by appendIntInBuffer is passed through as this argument's end
        // position.
        return CBytesFacilities.appendIntInBuffer(aStream, aOffset, pValue);
    }

    public void setValue(int aValue) {
        pValue = aValue;
        pStringValue = String.valueOf(pValue);
    }

    /**
     * sprintf("[%s] is not a valid class to set a [%s] argument.", Class name of aValue,Argument class name);
     * 
     * @param aValue
     * @see com.ixvodex.x3.comm.protocol.CNodeArg#setArgValue(java.lang.Object)
     */
    @Override
    void setArgValue(Object aValue) throws Throwable {
        try {
            if (aValue instanceof String) {
                // Decimal text is parsed by Integer.parseInt; bad input raises
                // NumberFormatException, which is traced and rethrown with the old value kept.
                pValue = Integer.parseInt((String) aValue);
            } else if (aValue instanceof Integer) {
                pValue = ((Integer) aValue).intValue();
            } else if (aValue instanceof Long) {
                // Keeps the low 32 bits: 4294967297L becomes 1.
                pValue = ((Long) aValue).intValue();
            } else if (aValue instanceof Double) {
                // Truncates toward zero; NaN gives 0, and values out of int range clamp to
                // Integer.MIN_VALUE or MAX_VALUE.
                pValue = ((Double) aValue).intValue();
            } else {
                // Short and Byte are not accepted here and raise ClassCastException.
                throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID,
                                                     aValue.getClass().getName(),
                                                     CStringFacilities.getClasseName(getClass())));
            }
            pStringValue = String.valueOf(pValue);
        } catch (Throwable wThr) {
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, wThr);
            throw wThr;
        }
    }

    /**
     * Length of the stream of a Java int primitive value.
     */
    public static int STREAM_LENGTH = CBytesFacilities.LEN_OF_INT;

    /**
     * int value.
     */
    private int pValue;

}
