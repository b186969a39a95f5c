package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Class of segment that manage SEGREPLY_PROPERTIES
 * <p>
 * - Use SEGREPLY_PROPERTIES
 * <p>
 * - Uses CStructProperty
 * <p>
 * - Describer
 */
public class CSegmentReplyProperties extends CSegment implements ITraceDescriber {
    //
    // Instance VARIABLES
    //
    private CStructProperties pProperties;

    //
    // CONSTRUTORS & INITIALIZATION
    //

    /**
     * Instantiates a new CSegmentReplyProperties
     * 
     * @param aTracer
     * @param aTraceThisSegmentOn 
     */
    public CSegmentReplyProperties(ITracer aTracer, boolean aTraceThisSegmentOn) {
        super(aTracer, aTraceThisSegmentOn, ESegmentKind.SEGREPLY_PROPERTIES);
        pProperties = new CStructProperties(aTracer, aTraceThisSegmentOn);
    }

    /**
     * Instantiates a new CSegmentReplyProperties with a list of values
     * 
     * @param aTracer
     * @param aTraceThisSegmentOn  
     * @param aStringList
     */
    public CSegmentReplyProperties(ITracer aTracer, boolean aTraceThisSegmentOn, ArrayList<String> aStringList) {
        // Values are added as id-less properties in list order. A null list throws.
        this(aTracer, aTraceThisSegmentOn); // Begin with a plain new instance
        // Iteration on properties
        int wMax = aStringList.size();
        for (int wI = 0; wI < wMax; wI = wI + 1) {
            addValue(aStringList.get(wI));
        } // end for
    }

    /**
     * Instantiates a new CSegmentReplyProperties with a stream length
     * 
     * @param aTracer
     * @param aTraceThisSegmentOn 
     * @param aLength
     */
    public CSegmentReplyProperties(ITracer aTracer, boolean aTraceThisSegmentOn, int aLength) {
        this(aTracer, aTraceThisSegmentOn); // Begin with a plain new instance
        // Pre-sizes the stream to aLength before any properties are loaded.
        initStream(aLength);
    }

    /**
     * Instantiates a new CSegmentReplyProperties with a value
     * 
     * @param aTracer
     * @param aTraceThisSegmentOn 
     * @param aString
     */
    public CSegmentReplyProperties(ITracer aTracer, boolean aTraceThisSegmentOn, String aString) {
        this(aTracer, aTraceThisSegmentOn);
        addValue(aString);
    }

    /**
     * Instantiates a new CSegmentReplyProperties with a property
     * 
     * @param aTracer
     * @param aTraceThisSegmentOn 
     * @param aId
     * @param aValue
     */
    public CSegmentReplyProperties(ITracer aTracer, boolean aTraceThisSegmentOn, String aId, String aValue) {
        this(aTracer, aTraceThisSegmentOn);
        addProperty(aId, aValue);
    }

    //
    // ITraceDescriber override methods
    //

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        pProperties.addDescrInSB(aSB);
        super.addDescrInSB(aSB);
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        pProperties.addDescrInTB(aTB);
        super.addDescrInTB(aTB);
        return aTB;
    }

    //
    // public methods
    //

    /**
     * Add a property to properties
     * 
     * @param aId
     * @param aValue
     */
    public void addProperty(String aId, String aValue) {
        pProperties.add(new CStructProperty(pTracer, pTraceThisSegmentOn, aId, aValue));
    }

    /**
     * The properties parse the bytes first, and only the bytes they consumed are copied into this
     * segment's stream. The return value is that count and may be 0. The ready state ends at 2
     * once the properties report being loaded, and at 1 otherwise, even when no bytes were used.
     */
    @Override
    int addStream(byte[] aStream, int aOffset, int aLen) throws CCommException {
        int wNbUsedBytes = 0;

        // Load properties
        int wNewOffset = pProperties.load(aStream, aOffset, aLen);

        // Add in stream the nb of read bytes
        int wNbBytesReadInStream = wNewOffset - aOffset;
        if (wNbBytesReadInStream > 0) {
            super.addStream(aStream, aOffset, wNbBytesReadInStream);
            wNbUsedBytes = wNbUsedBytes + wNbBytesReadInStream;

            // TRACE
            if (pTraceThisSegmentOn && pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("addStream");
                wTB.append(wNbBytesReadInStream > 0 ? "BYTES USED" : "NO BYTES USED");
                wTB.appendDescr("NbReadBytes", wNbBytesReadInStream);
                pProperties.addDescrInTB(wTB);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }

            // Some bytes were used: at least partially ready
            setReadyState(1);
        }

        // Defined ReadyState to PARTIAL / COMPLETED according to properties isLoaded
        if (pProperties.isLoaded()) {
            setReadyState(2);
        } else {
            setReadyState(1);
        }

        return wNbUsedBytes;
    }

    /**
     * Add a single value (ie with no id) to properties
     * 
     * @param aValue
     */
    public void addValue(String aValue) {
        pProperties.add(new CStructProperty(pTracer, pTraceThisSegmentOn, aValue));
    }

    /**
     * Getter for properties
     * 
     * @return properties
     */
    public CStructProperties getProperties() {
        return pProperties;
    }

    /**
     * Return the serialised length of the properties. Length of pStream.
     * 
     * @return length
     */
    private int getSerializedLength() {

        // First iteration on properties
        int wLength = 0;
        // Two properties of 7 and 9 bytes give 7 + 9 + 5 = 21 bytes.
        int wMax = pProperties.size();
        for (int wI = 0; wI < wMax; wI = wI + 1) {
            CStructProperty wStructProperty = pProperties.get(wI);
            wLength = wLength + wStructProperty.getSerializedLength();
        }

        // Add one byte for string terminal EOS and 4 bytes for field offset
        return wLength + 5;
    }

    /**
     * Return a direct REFERENCE on pStream, serialising the properties first if needed
     * 
     * @return pStream REFERENCE
     */
    @Override
    public byte[] getStream() {
        // Serialises only when no stream exists yet. Properties added after a stream exists are
        // not written by this call.
        if (!hasStream()) {
            serialise();
        }
        return pStream;
    }

    //
    // private methods
    //

    /**
     * Serialise the properties into the stream
     */
    private void serialise() {
        // initStream must come first: each getStream() call below runs serialise() again whenever
        // hasStream() is false.
        initStream(getSerializedLength());

        // Iteration on properties
        int wOffset = 0;
        int wMax = pProperties.size();
        for (int wI = 0; wI < wMax; wI = wI + 1) {
            CStructProperty wStructProperty = pProperties.get(wI);
            // serialize writes at wOffset and returns the offset just past what it wrote.
            wOffset = wStructProperty.serialize(getStream(), wOffset);
        }

        // Add terminal string EOS and offset field
        wOffset = CBytesFacilities.appendByteInBuffer(getStream(), wOffset, 0);
        // These 1 + 4 bytes are the 5 extra bytes counted by getSerializedLength, so the buffer is
        // filled exactly.
        wOffset = CBytesFacilities.appendIntInBuffer(getStream(), wOffset, 0);
    }

}
