/*
 * Decodes a node segment header and builds the matching node segment, either from a connection
 * buffer or by reading bytes one at a time from an input stream. Both paths read a 2-byte content
 * length after the first byte, then decode a node id of 2 or 3 bytes by chaining
 * CDefNode.validExtend_1, _2 and _3, where a negative reply from one step, negated, is the index
 * passed to the next. The id is looked up in the definitions for the remote protocol number, with
 * a fallback id when it is absent. The definition then selects CSegmentNodeExtended or
 * CSegmentNode. Header size is the base size plus the id's byte count, and complete size is the
 * base size plus the content length.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CIntFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class CSegmentNodeFactory.
 * <p>
 * Node parser and factory
 * <p>
 * Traces the creation when the node definition is not found, whatever the trace level.
 */
public class CSegmentNodeFactory extends CSegmentFactory {

    /**
     * Instantiates a new node segment factory.
     * 
     * @param aTracer the tracer
     */
    public CSegmentNodeFactory(ITracer aTracer) {
        super(aTracer);
    }

    /**
     * Reads header fields at fixed positions after the buffer's read offset: the length at 1 and
     * the id bytes at 3, 4 and 5. Throws LENGTH_ERROR when the base header or a 2-byte id is
     * incomplete, but returns null when only a third id byte is missing.
     */
    @Override
    public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum, CConnectionBuffer aConnBuffer,
            int aSizeOfReadSeg, long aNumPreviousSeg) throws CCommException {
        int wStreamLen = aConnBuffer.getAvailableBytes();
        if (aTraceThisConnOn && pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("newSegment");
            wTB.appendDescr("NumPreviousSegment", aNumPreviousSeg);
            wTB.appendDescr("StreamLen", wStreamLen);
            pTracer.trace(CFactoryOfSegment.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        // Not enough bytes for the node base header
        if (wStreamLen < SEGNODE_HEADER_BASE_SIZE) {
            throw new CCommException(CCommException.LENGTH_ERROR,
                    " Not enoutgh bytes: node base header not complete (less than 3 bytes).");
        }

        // Complete Size of the segment. FIRST, seek out size
        int wHeaderSize = SEGNODE_HEADER_BASE_SIZE;
        // The content length read here sets the complete size; for example, a length of 10 gives
        // the base size plus 10.
        int wNodeContentSize = aConnBuffer.getShortAfterReadOffset(1);
        int wCompleteSize = wHeaderSize + wNodeContentSize;
        // wLenToRead is what the id checks compare against: 5 bytes cover offsets 3 and 4, and 6
        // bytes cover offset 5. The 5-byte check is skipped when the complete size is only the
        // base header, that is, when the content length is 0.
        int wLenToRead = aConnBuffer.limitLenToRead(wCompleteSize);

        // Not enough bytes to read at least a 2 bytes nodeId
        if (wLenToRead < 5 && wCompleteSize > SEGNODE_HEADER_BASE_SIZE) {
            if (aTraceThisConnOn && pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("newSegment");
                wTB.append(
                        " Not enoutgh bytes: miss nodeid, only node base header (4 or 5 bytes, but not a complete nodeid).");
                wTB.appendDescr("CompleteSize", wCompleteSize);
                wTB.appendDescr("LenToRead", wLenToRead);
                pTracer.trace(CFactoryOfSegment.class, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            throw new CCommException(CCommException.LENGTH_ERROR,
                    " Not enoutgh bytes: miss nodeid, only node base header (4 or 5 bytes, but not a complete nodeid).");
        }

        // SECOND, read the nodeId (2 or 3 bytes)
        int wFullNodeId = 0;
        // A negative reply from validExtend_1 becomes wExt2Idx, used to check the second byte; any
        // other reply leaves wExt2Idx at 0.
        byte wExt1Id = aConnBuffer.getByteAfterReadOffset(3);
        int wReply = CDefNode.validExtend_1(pTracer, aTraceThisConnOn, wExt1Id);
        int wExt2Idx = 0;
        if (wReply < 0) {
            wExt2Idx = wReply * -1;
        }

        byte wExt2Id = aConnBuffer.getByteAfterReadOffset(4);
        // A non-negative reply is the full 2-byte id. A negative one means a third byte follows
        // and, negated, is its index; for example, -4 gives wExt3Idx 4.
        wReply = CDefNode.validExtend_2(pTracer, aTraceThisConnOn, wExt1Id, wExt2Idx, wExt2Id);
        int wExt3Idx = 0; // non zero when the nodeId has a third byte
        if (wReply < 0) {
            wExt3Idx = wReply * -1;
        }
        if (wExt3Idx == 0) {
            wFullNodeId = wReply;
            wHeaderSize = wHeaderSize + 2;
        } else {
            // Only this shortfall returns null instead of throwing.
            if (wLenToRead < 6) {
                if (aTraceThisConnOn && pTracer.traceLevelFilter(10)) {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("newSegment");
                    wTB.append(" Not enoutgh bytes: miss third byte of nodeid");
                    wTB.appendDescr("CompleteSize", wCompleteSize);
                    wTB.appendDescr("LenToRead", wLenToRead);
                    pTracer.trace(CFactoryOfSegment.class, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
                return null;
            }

            byte wExt3Id = aConnBuffer.getByteAfterReadOffset(5);
            wFullNodeId = CDefNode.validExtend_3(pTracer, aTraceThisConnOn, wExt1Id, wExt2Id, wExt3Idx, wExt3Id);
            wHeaderSize = wHeaderSize + 3;
        }

        // THIRD, try to find a nodeDef and create a node segment.
        CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).
                findNode(pTracer, wFullNodeId);
        // Traces at level 10 or, while tracing is on for this connection, whenever the definition
        // is missing, in which case the available bytes are dumped too.
        if (aTraceThisConnOn && (pTracer.traceLevelFilter(10) || wDefNode == null)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("newSegment");
            wTB.appendDescr("StreamLen", wStreamLen);
            wTB.appendDescr("FullNodeId", new String[] {CIntFacilities.int2HexaInString(wFullNodeId)});
            wTB.appendDescr("NodeId",
                    new String[] {wDefNode != null ? wDefNode.getIdInString() : "DefNode not avalaible ???"});
            wTB.appendDescr("HeaderSize", wHeaderSize);
            wTB.appendDescr("CompleteSize", wCompleteSize);
            wTB.appendDescr("LenToRead", wLenToRead);
            pTracer.trace(CFactoryOfSegment.class, 9, wTB);
            if (wDefNode == null) {
                pTracer.trace(CFactoryOfSegment.class, 9, aConnBuffer.dumpAvailableBytes());
            }
            pTracer.pushTraceBuffer(wTB);
        }
        // Any Throwable from the fallback lookup or from segment construction is wrapped in a
        // CCommException with code 5.
        try {
            if (wDefNode == null) {
                // fall back on the "node not found" definition
                wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).
                        findNode(pTracer, 16777215);

            }
            // The definition's extends flag alone decides the segment class; both classes receive
            // the same header and complete sizes.
            if (wDefNode.hasDefinitionExtends()) {
                return new CSegmentNodeExtended(pTracer, aTraceThisConnOn, aRemoteProtocolNum, wDefNode, wHeaderSize,
                        wCompleteSize);
            }
            return new CSegmentNode(pTracer, aTraceThisConnOn, aRemoteProtocolNum, wDefNode, wHeaderSize,
                    wCompleteSize);
        } catch (Throwable e) {
            throw new CCommException(5, e, "Can't build segmentNode.");
        }
    }

    /**
     * Bytes are consumed from the stream as they are decoded, so every byte read is collected in
     * listbytereaded and handed to the segment at the end; otherwise the segment would lack its
     * header bytes. No available-length checks are made here, so a short stream is left to
     * readByte.
     */
    @Override
    public CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum, InputStream aConnBuffer,
            int aSizeOfReadSeg) throws CCommException {
        try {
            // 0 initiate every variable we need.
            List<Byte> listbytereaded = new ArrayList<Byte>();
            int wHeaderSize = SEGNODE_HEADER_BASE_SIZE;

            // 1 Complete Size of the segment. FIRST, seek out size
            listbytereaded.add(readByte(aConnBuffer, 1)[0]);
            byte[] wSize = readByte(aConnBuffer, 2);
            for (byte item : wSize) {
                listbytereaded.add(item);
            }

            // The content length is decoded from index 0 of the 2 length bytes and added to the
            // base header size.
            int wNodeContentSize = CBytesFacilities.bytesToShort(wSize, 0);
            int wCompleteSize = wHeaderSize + wNodeContentSize;
            int wFullNodeId = 0;

            // 2. read the nodeId (2 or 3 bytes), keeping every read byte
            // ext1
            byte wExt1Id = readByte(aConnBuffer, 1)[0];
            listbytereaded.add(wExt1Id);
            int wReply = CDefNode.validExtend_1(pTracer, aTraceThisConnOn, wExt1Id);
            int wExt2Idx = 0;
            if (wReply < 0) {
                wExt2Idx = wReply * -1;
            }

            // ext2
            byte wExt2Id = readByte(aConnBuffer, 1)[0];
            listbytereaded.add(wExt2Id);
            wReply = CDefNode.validExtend_2(pTracer, aTraceThisConnOn, wExt1Id, wExt2Idx, wExt2Id);
            int wExt3Idx = 0; // non zero when the nodeId has a third byte
            if (wReply < 0) {
                wExt3Idx = wReply * -1;
            }

            // The same choice as in the buffer path: a third byte is read only when validExtend_2
            // replied with a negative index.
            if (wExt3Idx == 0) {
                wFullNodeId = wReply;
                wHeaderSize = wHeaderSize + 2;
            } else {
                // ext3
                byte wExt4Idx = readByte(aConnBuffer, 1)[0];
                // This third id byte is recorded before validation so the segment receives it even
                // though it ends the id.
                listbytereaded.add(wExt4Idx);

                wFullNodeId = CDefNode.validExtend_3(pTracer, aTraceThisConnOn, wExt1Id, wExt2Id, wExt3Idx, wExt4Idx);
                wHeaderSize = wHeaderSize + 3;
            }

            // 3. try to find a nodeDef and create a node segment.
            CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).
                    findNode(pTracer, wFullNodeId);

            try {
                if (wDefNode == null) {
                    // fall back on the "node not found" definition
                    wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).
                            findNode(pTracer, 16777215);

                }
                CSegment segment = null;
                if (wDefNode.hasDefinitionExtends()) {
                    segment = new CSegmentNodeExtended(pTracer, aTraceThisConnOn, aRemoteProtocolNum, wDefNode,
                            wHeaderSize, wCompleteSize);
                } else {
                    segment = new CSegmentNode(pTracer, aTraceThisConnOn, aRemoteProtocolNum, wDefNode, wHeaderSize,
                            wCompleteSize);
                }

                // Hands over the header bytes already pulled from the stream.
                segment.addStream(listbytereaded); // Add bytes already read

                return segment;
            } catch (Throwable e) {
                throw new CCommException(5, e, "Can't build segmentNode.");
            }
        } catch (Exception e) {
            // Any other Exception raised while reading is wrapped with code 5.
            throw new CCommException(5, e);
        }
    }
}
