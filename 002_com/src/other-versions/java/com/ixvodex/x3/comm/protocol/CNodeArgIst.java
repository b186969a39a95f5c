/*
 * Wraps a CStructIst: load builds one from a fixed six-byte span of the stream, and setArgValue
 * builds one from a String or takes a given instance. Description, string, XML and serialization
 * all go to the struct once it exists. With no struct, the descriptions add nothing and
 * getXmlValue and getStringValue return null.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * 
 * Implementation Notes :
 * 
 * 
 * From aStream, building of a CStructIst object.
 *
 */
public class CNodeArgIst extends CNodeArg implements IDescriber, ITraceDescriber {

    @Override
    int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
        // The protocol version plays no part in this layout.
        return load(aStream, aOffset, aAvailable);
    }

    CNodeArgIst(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int remoteProtocolNum) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, remoteProtocolNum);
    }


    /*
     * (non-Javadoc)
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // Replaces the base id and typ entries with the struct's own description.
        if (hasIst()) {
            getStructIst().addDescrInSB(aSB);
        }
        return aSB;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        if (hasIst()) {
            getStructIst().addDescrInTB(aTB);
        }
        return aTB;
    }

    public CStructIst getStructIst() {
        return pAdxid;
    }

    @Override
    int getSerializedLength() {
        // Fixed at STREAM_LENGTH (6), whatever the struct holds.
        return STREAM_LENGTH;
    }

    /**
     * @return Returns the stringValue.
     */
    @Override
    public String getStringValue() {
        // Computed from the struct on the first call after one exists, then returned from the
        // cache.
        if (pStringValue == null && hasIst()) {
            pStringValue = pAdxid.toStringDescr();
        }
        return pStringValue;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvodex.x3.comm.protocol.CNodeArg#getXmlValue()
     */
    @Override
    public String getXmlValue() {
        return hasIst() ? pAdxid.getXmlValue() : null;
    }

    boolean hasIst() {
        return pAdxid != null ? true : false;
    }

    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // With fewer than six bytes available, no struct is built and the offset is returned
        // unchanged.
        if (aAvailable >= STREAM_LENGTH) {
            pAdxid = new CStructIst(pTracer, pTraceThisArgOn, aStream, aOffset, STREAM_LENGTH);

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
        // Requires a struct; the offset returned is whatever the struct's serialize reports.
        return pAdxid.serialize(aStream, aOffset);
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
                // The text is parsed by the CStructIst constructor; any exception it throws is
                // traced and rethrown.
                pAdxid = new CStructIst(pTracer, pTraceThisArgOn, (String) aValue);
            } else if (aValue instanceof CStructIst) {
                // The given instance is kept as it is, not copied.
                pAdxid = (CStructIst) aValue;
            } else {
                throw new ClassCastException(CStringFacilities.sprintf(MESS_CLASS_NOT_VALID,
                                                     aValue.getClass().getName(),
                                                     CStringFacilities.getClasseName(getClass())));
            }
        } catch (Throwable wThr) {
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, wThr);
            throw wThr;
        }
    }

    /**
     * Length of the string IST.
     */
    public static int STREAM_LENGTH = 6;

    /**
     * IST structure value
     */
    private CStructIst pAdxid;

}
