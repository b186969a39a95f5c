/*
 * Packs eight flags into one byte, with index 0 on the most significant bit. load copies one byte
 * from the stream and serialize writes it back. setArgValue builds the byte from a string in which
 * each character other than '0' sets a bit. The semicolon-joined string form is built on the first
 * request and kept in pStringValue.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Argument holding 8 booleans packed in one byte.
 * 
 * String Value = "false;false;false;false;false;false;false;false" or "true;false;true;...".
 */
public class CNodeArgBooleans extends CNodeArg implements IDescriber, ITraceDescriber {

    CNodeArgBooleans(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int remoteProtocolNum) {
        super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, remoteProtocolNum);
    }

    StringBuilder addValueInSB(StringBuilder aSB) {
        // Produces exactly eight entries from the byte, whatever string was used to set it.
        for (int wI = 0; wI < 8; wI++) {
            if (wI > 0)
                aSB.append(';');
            aSB.append(getStringValue(wI));
        }
        return aSB;
    }

    @Override
    StringBuilder addXmlViewInSB(StringBuilder aSB) {
        addXmlTagStartInSB(aSB);

        // One argelem element per flag, eight in all, in index order inside the arg element.
        for (int wI = 0; wI < 8; wI++) {
            aSB.append('<').append("argelem").append('>');
            aSB.append(getXmlValue(wI));
            aSB.append('<')
               .append('/')
               .append("argelem")
               .append('>');
        }

        addXmlTagEndInSB(aSB);
        return aSB;
    }

    @Override
    boolean canHaveMultipleValues() {
        // True, so the XML view lists each flag separately.
        return true;
    }

    public boolean getBooleanValue() {
        return getBooleanValue(0);
    }

    /**
     * aIdx is expected to be 0 to 7; for example aIdx 0 tests mask 0x80 and aIdx 7 tests mask
     * 0x01.
     */
    public boolean getBooleanValue(int aIdx) {
        // index 0 is the most significant bit, as written by setArgValue
        return (pValue & (1 << (7 - aIdx))) != 0 ? true : false;
    }

    @Override
    int getSerializedLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String getStringValue() {
        // Computed on the first call, then returned from pStringValue on later calls.
        if (pStringValue == null) {
            StringBuilder wSB = new StringBuilder(64);
            addValueInSB(wSB);
            pStringValue = wSB.toString();
        }
        return pStringValue;
    }

    public String getStringValue(int aIdx) {
        return String.valueOf(getBooleanValue(aIdx));
    }

    public String getXmlValue(int aIdx) {
        return CXmlFacilities.stringToXmlValue(getStringValue(aIdx));
    }

    @Override
    boolean isLoaded() {
        return pLoaded;
    }

    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        // With no byte available, nothing is read and the loaded flag is left unset. The offset is
        // returned unchanged, so the caller can see that nothing was consumed.
        if (aAvailable >= STREAM_LENGTH) {
            pValue = aStream[aOffset];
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
     * Each char of the string (at most 8) other than '0' sets the matching bit, first char on the high bit.
     * 
     * @param aValue
     * @see com.ixvodex.x3.comm.protocol.CNodeArg#setArgValue(java.lang.Object)
     */
    @Override
    void setArgValue(Object aValue) throws Throwable {
        try {
            // A non-String value fails this cast with ClassCastException, which the catch traces
            // and rethrows. A null value passes the cast and leaves all bits cleared.
            String wValue = (String) aValue;
            
            // Cleared first, so bits from an earlier value never carry over.
            pValue = 0;            
            if (aValue != null) {
                int wMax = wValue.length();
                // Characters after the eighth are ignored.
                if (wMax > 8)
                    wMax = 8;

                for (int wI = 0; wI < wMax; wI++) {
                    if (wValue.charAt(wI) != '0') {
                        // Each bit is added at most once, so the sum works like OR. For example,
                        // "101" adds 128 and 32, giving 160, which is stored as byte -96; the
                        // flags read back as true;false;true followed by five false.
                        pValue += (1 << (7 - wI));
                    }
                }
            }
        } catch (Throwable wThr) {
            pTracer.trace(this, LIB_METHOD_SETARGVALUE, wThr);
            throw wThr;
        }
    }


    @Override
    int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
        // The protocol version plays no part in this layout.
        return load(aStream, aOffset, aAvailable);
    }

    /**
     * Length of the stream of the packed booleans.
     */
    public static int STREAM_LENGTH = 1;

    /**
     * packed booleans value.
     */
    private byte pValue;

}
