/*
 * Fetches a report's result for a report id as a chain of length-prefixed binary chunks.
 * buildBuffer140B sends a fixed protocol node with the id in its extended property.
 * getWaitedLength and readReply are paired by pNumReply. Step 0 reads a four-byte total length and
 * stores it on the shared X3ImpReply. Step 1 then reads each chunk together with the four-byte
 * length of the next chunk, appends the chunk to the reply value and rewinds the counter, so it
 * repeats until a zero length arrives.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperty2;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

class CX3ImpRequestGETRESULT extends CX3ImpRequest
{
    /**
     * Kept with its concrete type so that getX3ImpReply is reachable.
     */
    CSequenceX3Imp pSequenceX3Imp;

    private int pLenResult = 0;
    /**
     * Length of the chunk awaited next; it is 0 before the first chunk length has been read.
     */
    private int pLenReplyBinary = 0;

    private String pReportId;

    CX3ImpRequestGETRESULT(ITracer aTracer, CSequenceX3Imp aSeq, String aReportId) {
        super(aTracer, aSeq, R_GETRESULT);
        this.pSequenceX3Imp = aSeq;
        this.pReportId = aReportId;
    }

    public byte[] buildBuffer140B() {
        int wProtocolNum = pSequenceX3Imp.getCommClient().getRemoteProtocolNum();
        CDefNode wDefNode =	CProtocolDefs.getProtocoleDefs().getProtocolDef( wProtocolNum).findNode( pTracer, 1211392);
        
        CSegmentNodeExtended wSegment = new CSegmentNodeExtended( pTracer, wDefNode);

        CNodeExtendProperty2 wExtendProperty2 = (CNodeExtendProperty2) wSegment.getNodeExtend(0);
        wExtendProperty2.setProperty2( pReportId);
        byte[] wBuffer =  wSegment.getStream();
        if( pTracer.isTraceDebugOn()) 
        {
        	CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "buildBuffer140B");
            wSegment.addDescrFullInTB( wTB, pTracer.getLevel());
            pTracer.trace( this, 9, wTB);
            pTracer.pushTraceBuffer( wTB);
        }
        
        return wBuffer;
    }


    public int getWaitedLength()  throws CCommException
    {
    	pNumReply++;
    	switch( pNumReply) 
    	{
    	case 0: 
    		return CBytesFacilities.LEN_OF_INT;
    	// While pLenReplyBinary is still 0, this step waits only four bytes, which hold the first
    	// chunk's length. For example, a 10-byte chunk then waits 14 bytes.
    	case 1:   
    		// data chunk followed by the length of the next chunk
    		return pLenReplyBinary + 4;
    	default: return super.getWaitedLength();
    	}
    }    


    public int readReply(byte[] aBuffer) throws CCommException 	
    {
	switch( pNumReply) {
	case 0:  return readReply0( aBuffer);
	case 1:  return readReplyA( aBuffer);
	default: throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
	}
    }

    int readReply0(byte[] aBuffer)  throws CCommException
    {
	pLenResult = CBytesFacilities.bytesToInt( aBuffer, 0);
	pSequenceX3Imp.getX3ImpReply().setReportLength(pLenResult);
	// A zero total length ends the request without any chunk steps.
	if( pLenResult == 0) setComplete();
	else setNotComplete();
	if( pTracer.isTraceDebugOn()) 
	{
	    CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName( "readReply0");
	    wTB.appendDescr( "Result :  X3ImpReply.getReportLength", pSequenceX3Imp.getX3ImpReply().getReportLength());
	    wTB.appendDescr( "Status", new String[]{ statusToString()});
            pTracer.trace( this, 9, wTB);
            pTracer.pushTraceBuffer( wTB);
	}
	return getStatus();	
    }


  int readReplyA(byte[] aBuffer) throws CCommException
  {	
	  // Skipped on the first pass through step 1, when only the length int was received.
	  if( pLenReplyBinary > 0)
	  {
		  pSequenceX3Imp.getX3ImpReply().addBinValue(aBuffer, 0, pLenReplyBinary);
		  if( pTracer.isTraceDebugOn()) 
		  {
			  CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName( "readReplyA");
			  wTB.appendDescr( "AddedLength", pLenReplyBinary);
			  wTB.appendDescr( "BufferLength", pSequenceX3Imp.getX3ImpReply().getValueLength());
	          pTracer.trace( this, 9, wTB);
	          pTracer.pushTraceBuffer( wTB);
	  }
	 }
     // The next length sits right after the chunk bytes, so its offset is the chunk length just
     // consumed. For example, with a 10-byte chunk the int is read at offset 10, and a 0 there
     // completes the request.
     pLenReplyBinary = CBytesFacilities.bytesToInt( aBuffer, pLenReplyBinary);
	  if( pLenReplyBinary == 0)  setComplete();
	  else 
	  {
	    // Rewinds the reply counter so the chunk step runs again for the next chunk.
	    reinitNumReply( 0);
		setNotComplete();
	  }
	  if( pTracer.isTraceDebugOn()) 
	  {
			  CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName( "readReplyA");
			  wTB.appendDescr( "LenReplyBinary", pLenReplyBinary);
			  wTB.appendDescr( "Status", new String[]{ statusToString()});
	          pTracer.trace( this, 9, wTB);
	          pTracer.pushTraceBuffer( wTB);
    }
    return getStatus();	
  }


}
