/*
 * Sends the close request. buildBuffer140B looks up a fixed node in the protocol definitions for
 * the remote protocol number and streams it with no extra fields, tracing the segment at level 9.
 * Reply handling marks the request complete at the first step.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

public class CX3ImpRequestCLOSE extends CX3ImpRequest {


  CX3ImpRequestCLOSE(ITracer aTracer, CSequenceX3Imp aSeq) {
    super (aTracer,  aSeq,  R_CLOSE);
  }


  public byte[] buildBuffer140B() {

    int wProtocolNum = pSeq.getCommClient().getRemoteProtocolNum();
    // The node id is fixed; which definition is used depends on the protocol number reported by
    // the remote side.
    CDefNode wDefNode =	CProtocolDefs.getProtocoleDefs().getProtocolDef( wProtocolNum).findNode( pTracer, 1204992);
    CSegmentNode wSegment = new CSegmentNode( pTracer, wDefNode);
    byte[] wBuffer =  wSegment.getStream();
    if( pTracer.traceLevelFilter( 9)) 
    {
    	CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName( "buildBuffer140B");
		wSegment.addDescrFullInTB( wTB, pTracer.getLevel());
		pTracer.trace( this, 9, wTB);
		pTracer.pushTraceBuffer( wTB);


    }
    return wBuffer;
  }


  public int getWaitedLength()  throws CCommException {
    // pNumReply is incremented before the switch, so case 0 is reached only when it started at -1.
    // That case marks the request complete and returns -1 instead of a length.
    pNumReply++;
    switch( pNumReply) {
      case 0: 
        setComplete();
        return -1;
      default: return super.getWaitedLength();
    }
  }    
  

  public int readReply(byte[] aBuffer) throws CCommException {

    // Any reply that reaches readReply is rejected with error code 5 and the current reply
    // counter.
    throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
 
  }



    
}
