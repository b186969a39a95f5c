package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Class of segment that manage SEGREPLY_BYTE
 * <p>
 * - Use SEGREPLY_BYTE
 * <p>
 * - Management of pByte
 * <p>
 * - Describer
 */
public class CSegmentReplyBinByte extends CSegmentBinary implements ITraceDescriber {
    /**
     * The same label is used by both describer methods.
     */
    static final String LABEL_REPLY_BIN = "BinByte";

    //
    // Instance VARIABLES
    //
    private byte pByte;

    //
    // CONSTRUTORS & INITIALIZATION
    //

    private static byte[] newByteArray(byte aByte) {
        // Wraps the value as the 1-byte binary payload.
        byte[] wByteArray = new byte[1];
        wByteArray[0] = aByte;
        return wByteArray;
    }

    /**
     * Instantiates a new CSegmentReplyBinByte.
     * 
     * @param aTracer
     * @param aTraceThisConnOn 
     * @throws CCommException
     */
    public CSegmentReplyBinByte(ITracer aTracer, boolean aTraceThisConnOn) throws CCommException {
        // Sized for one byte to be read later. pByte keeps its default 0, because only the valued
        // constructor sets it.
        super(aTracer, aTraceThisConnOn, CBytesFacilities.LEN_OF_BYTE, ESegmentKind.SEGREPLY_BYTE);

    }

    /**
     * Instantiates a new CSegmentReplyBinByte with a byte value
     * 
     * @param aTracer
     * @param aTraceThisConnOn 
     * @param aByte
     * @throws CCommException
     */
    public CSegmentReplyBinByte(ITracer aTracer, boolean aTraceThisConnOn, byte aByte) throws CCommException {
        // The payload must be built inline because the superclass constructor must run first.
        // pByte is set afterwards.
        super(aTracer, aTraceThisConnOn, newByteArray(aByte), ESegmentKind.SEGREPLY_BYTE);
        pByte = aByte;
    }

    //
    // ITraceDescriber override methods
    //

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // This segment's value is written before the superclass description.
        CStringFacilities.addInStringDescr(aSB, LABEL_REPLY_BIN, pByte);
        super.addDescrInSB(aSB);
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_REPLY_BIN, pByte);
        super.addDescrInTB(aTB);
        return aTB;
    }

}
