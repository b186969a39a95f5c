/*
 * Base for factories that turn incoming connection data into segments. Subclasses implement
 * newSegment, and this class gives them the tracer, trace helpers and labels. Two static readByte
 * helpers read an exact number of bytes from an input stream and report every failure, including
 * an early end of stream, as CCommException code 5. The header size constants and the
 * not-enough-bytes messages are not used in this class itself and are package-visible to its
 * subclasses.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.ConnectionBuffer;

import java.io.EOFException;
import java.io.InputStream;

public abstract class CSegmentFactory implements ISegmentFactory {
    static final String LIB_PROTOCOL_NUM = "ProtocolNum";
    static final String LIB_STREAMLEN = "StreamLen";
    static final String LIB_NUM_PREV = "NumPreviousSegment";
    static final String LIB_COMPLETESIZE = "CompleteSize";
    static final String LIB_METHOD_NEWSEG = "newSegment";
    static String LIB_METHOD_BUILDSEGACT = "buildSegmentAction";
    
    static final String LIB_ACTIONID = "ActionId";
    static final String LIB_NODEID = "NodeId";
    static final String LIB_FULLNODEID = "FullNodeId";
    static final String LIB_HASDEF = "HasDef";
    static final String LIB_DEFSISLOADED = "DefsIsLoaded";
    static final String LIB_HEADERSIZE = "HeaderSize";
    static final String LIB_LENTOREAD = "LenToRead";
    static final String LIB_NOTENOUGHTBYTES_HI = " Not enoutgh bytes: node base header not complete (less than 3 bytes).";
    static final String LIB_NOTENOUGHTBYTES_HL = " Not enoutgh bytes: launch segment header is not complete (less than 2 bytes).";
    static final String LIB_NOTENOUGHTBYTES_SE = " Not enoutgh bytes: miss third byte of nodeid";
    static final String LIB_NOTENOUGHTBYTES_BH = " Not enoutgh bytes: miss nodeid, only node base header (4 or 5 bytes, but not a complete nodeid).";
    static final String LIB_NOTENOUGHTBYTES_AH = " Not enoutgh bytes: miss lg and actionid, only resu";
    static final String LIB_NOTENOUGHTBYTES_RE = " Not enoutgh bytes: resu not complete";
    /**
     * Format text with two %d slots, filled with the number of properties already found and the
     * stream length.
     */
    static final String LIB_NOTENOUGHTBYTES_PR = " Not enoutgh bytes: property not complete (less than 5 bytes). [%d] properties already detected in the stream of [%d] bytes.";
    
    
    static int SEGNLAUNCH_HEADER_BASE_SIZE = 2;
    
    static int SEGNODE_HEADER_BASE_SIZE = 3;
    
    static int SEGACT_HEADER_BASE_SIZE = 5;
    static int SEGACT_HEADER_ACTION_SIZE = 2;
    static int SEGACT_HEADER_LONG_SIZE = 2;
    

    protected ITracer pTracer;
    
    /**
     * Allocates the full array up front, so a negative aLength fails at allocation and ends as
     * CCommException code 5 like any other error; the stack trace is printed before the exception
     * is wrapped.
     */
    public static byte[] readByte(InputStream aStream, int aLength) throws CCommException {
    	try{
            byte[] wBytes = new byte[aLength];
    		// blocks until the aLength bytes are read; fewer means the stream ended
    		if (aStream.readNBytes(wBytes, 0, aLength) < aLength) throw new EOFException("Socket closed by peer");
    		return wBytes;
    	}catch (Exception e) {
    		e.printStackTrace();
			throw new CCommException(5, e);
		}
    	    	
    }
    
    /**
     * A ConnectionBuffer fills the array through its own read, which takes the purge flag. Only
     * other streams get the short-read check, and unlike the two-argument form nothing is printed
     * on failure.
     */
    public static byte[] readByte(InputStream aStream, int aLength, boolean purgebuffer) throws CCommException {
    	try{
            byte[] wBytes = new byte[aLength];
    		if(aStream instanceof ConnectionBuffer)
    			((ConnectionBuffer)aStream).read(wBytes,0, aLength, purgebuffer);
    		else if (aStream.readNBytes(wBytes, 0, aLength) < aLength)
    			throw new EOFException("Socket closed by peer");
    		return wBytes;
    	}catch (Exception e) {
			throw new CCommException(5, e);
		}
    	    	
    }

    CSegmentFactory(ITracer aTracer) {
        pTracer = aTracer;
    }

    ITracer getTracer() {
        return pTracer;
    }

    @Override
    public abstract CSegment newSegment(boolean aTraceThisConnOn, int aRemoteProtocolNum,
    		CConnectionBuffer aConnBuffer,
            int sizeOfReadSeg,
            long aNumPreviousSeg
                                       ) throws CCommException;

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Logs the request at filter 10 under the CFactoryOfSegment class rather than the concrete
     * factory, so every factory shares one trace source; the stream length is the buffer's
     * available bytes.
     */
    void traceNewSegment(int aRemoteProtocolNum, CConnectionBuffer aConnBuffer,
            int aSizeOfReadSeg,
            long aNumPreviousSeg) {

        if (pTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_NEWSEG);
            wTB.appendDescr(LIB_NUM_PREV, aNumPreviousSeg);
            wTB.appendDescr(LIB_PROTOCOL_NUM, aRemoteProtocolNum);
            wTB.appendDescr(LIB_STREAMLEN, aConnBuffer.getAvailableBytes());
            wTB.appendDescr(LIB_COMPLETESIZE, aSizeOfReadSeg);

            pTracer.trace(CFactoryOfSegment.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Shorter form for plain input streams, which have no previous segment number or announced
     * size to report.
     */
    void traceNewSegment(int aRemoteProtocolNum, int aConnBufferLength) {

        if (pTracer.traceLevelFilter(10)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();

            wTB.appendMethodName(LIB_METHOD_NEWSEG);
            wTB.appendDescr(LIB_PROTOCOL_NUM, aRemoteProtocolNum);
            wTB.appendDescr(LIB_STREAMLEN, aConnBufferLength);

            pTracer.trace(CFactoryOfSegment.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}
