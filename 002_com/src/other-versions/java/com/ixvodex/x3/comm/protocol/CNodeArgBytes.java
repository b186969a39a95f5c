/*
 * Holds a raw block of bytes that is not decoded into a value. load takes every byte the caller
 * reports as available from the offset, so this argument uses up the rest of the given span.
 * setArgValue converts several value types to bytes. The string form is the hex dump of the block,
 * refreshed on load and set. getUtf8StringValue decodes the block as UTF-8 and, on failure,
 * returns a short description of the exception instead of throwing.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Argument holding a block of bytes, not deserialized into values.
 * 
 * On load, all the available bytes of the stream are taken.
 */
public class CNodeArgBytes extends CNodeArg implements IDescriber, ITraceDescriber {

    @Override
    int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
        return load(aStream, aOffset, aAvailable);
    }

    CNodeArgBytes(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int remoteProtocolNum) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, remoteProtocolNum);
    }

    /**
     * @return Returns the byteValue.
     */
    public byte[] getBytesValue() {
        return pValue;
    }

    @Override
    int getSerializedLength() {
        // Requires a value set by load or setArgValue.
        return pValue.length;
    }

    /**
     * @return Returns the stringValue.
     */
    @Override
    public String getStringValue() {
        return pStringValue;
    }

    public String getUtf8StringValue() {
        try {
            return new String(pValue, "UTF-8");
        } catch (Exception e) {
            // Returns the text from CException.eMiniInString rather than throwing, so callers get
            // a string in every case.
            return CException.eMiniInString(e);
        }
    }

    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // Zero available gives an empty array and still marks the argument loaded; a negative
        // count leaves everything unchanged.
        if (aAvailable >= 0) {
            pValue = new byte[aAvailable];
            // The stream must hold aOffset plus aAvailable bytes, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(aStream, aOffset, pValue, 0, aAvailable);

            pStringValue = CBytesFacilities.byteBufferBin2Hexa(pValue);

            setLoaded();
            if (isTraceDebugOn()) {
                traceLoad(null, aStream, aOffset, aAvailable, aAvailable);
            }
            aOffset += aAvailable;
        }
        return aOffset;
    }

    @Override
    int serialize(byte[] aStream, int aOffset) {
        System.arraycopy(pValue, 0, aStream, aOffset, pValue.length);
        return aOffset + pValue.length;
    }

    /**
     * 
     * aValue is converted to byte[] before the setting
     * 
     * */
    @Override
    void setArgValue(Object aValue) throws Throwable {
        try {
            if (aValue instanceof byte[]) {
                // The caller's array is kept, not copied, so later changes to it show up in
                // serialize while pStringValue keeps the hex of the contents at set time.
                pValue = (byte[]) aValue;
            } else if (aValue instanceof String) {
                // UTF-8 is a charset every Java platform supports, so the checked encoding
                // exception does not arise here.
                pValue = ((String) aValue).getBytes("UTF-8");
            } else if (aValue instanceof Byte) {
                // Byte, Short, Integer and Long are encoded by CBytesFacilities; Double is not
                // accepted and goes to the ClassCastException branch.
                pValue = CBytesFacilities.byteToBytes(((Byte) aValue).byteValue());
            } else if (aValue instanceof Short) {
                pValue = CBytesFacilities.shortToBytes(((Short) aValue).shortValue());
            } else if (aValue instanceof Integer) {
                pValue = CBytesFacilities.intToBytes(((Integer) aValue).intValue());
            } else if (aValue instanceof Long) {
                pValue = CBytesFacilities.longToBytes(((Long) aValue).longValue());
            } else {
                throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID,
                                                     aValue.getClass().getName(),
                                                     CStringFacilities.getClasseName(getClass())));
            }

            // Reached only after a successful conversion, so on any exception the previous bytes
            // and string are kept.
            pStringValue = CBytesFacilities.byteBufferBin2Hexa(pValue);
        } catch (Throwable wThr) {
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, wThr);
            throw wThr;
        }
    }

    /**
     * bytes value.
     */
    private byte[] pValue;

}
