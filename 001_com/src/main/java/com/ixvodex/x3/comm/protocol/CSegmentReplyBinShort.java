package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Class of segment that manage SEGREPLY_SHORT
 * <p>
 * - Use SEGREPLY_SHORT
 * <p>
 * - Management of pShort
 * <p>
 * - Describer
 */
public class CSegmentReplyBinShort extends CSegmentBinary implements ITraceDescriber {
    /**
     * The same label is used by both describer methods.
     */
    static final String LABEL_REPLY_BIN = "BinShort";

    //
    // Instance VARIABLES
    //
    private short pShort;

    //
    // CONSTRUTORS & INITIALIZATION
    //

    // Big endian encoding of the short
    private static byte[] newByteArray(short aShort) {
        // Big-endian encoding: 0x1234 gives {0x12, 0x34}, and -2 (0xFFFE) gives {0xFF, 0xFE}.
        byte[] wByteArray = new byte[2];
        wByteArray[0] = (byte) ((aShort & 0xFF00) >> 8);
        wByteArray[1] = (byte) (aShort & 0xFF);
        return wByteArray;
    }

    /**
     * Instantiates a new CSegmentReplyBinShort.
     * 
     * @param aTracer
     * @param aTraceThisConnOn 
     * @throws CCommException
     */
    public CSegmentReplyBinShort(ITracer aTracer, boolean aTraceThisConnOn) throws CCommException {
        // Sized for two bytes to be read later. pShort keeps its default 0, because only the
        // valued constructor sets it.
        super(aTracer, aTraceThisConnOn, CBytesFacilities.LEN_OF_SHORT, ESegmentKind.SEGREPLY_SHORT);

    }

    /**
     * Instantiates a new CSegmentReplyBinShort with a short value
     * 
     * @param aTracer
     * @param aTraceThisConnOn 
     * @param aShort
     * @throws CCommException
     */
    public CSegmentReplyBinShort(ITracer aTracer, boolean aTraceThisConnOn, short aShort) throws CCommException {
        // The payload must be built inline because the superclass constructor must run first.
        // pShort is set afterwards.
        super(aTracer, aTraceThisConnOn, newByteArray(aShort), ESegmentKind.SEGREPLY_SHORT);
        pShort = aShort;
    }

    //
    // ITraceDescriber override methods
    //

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // This segment's value is written before the superclass description.
        CStringFacilities.addInStringDescr(aSB, LABEL_REPLY_BIN, pShort);
        super.addDescrInSB(aSB);
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_REPLY_BIN, pShort);
        super.addDescrInTB(aTB);
        return aTB;
    }

}
