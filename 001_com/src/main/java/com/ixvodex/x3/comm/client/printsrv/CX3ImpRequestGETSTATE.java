/*
 * Asks the print server for a report's state by report id and stores the answer on the shared
 * X3ImpReply. buildBuffer140B sends a fixed protocol node carrying the id in its extended
 * property. getWaitedLength and readReply are paired by pNumReply: a two-byte state, a four-byte
 * message length, then the message bytes. The message is decoded as UTF-8 with trailing NULs
 * stripped and " - " turned into newlines. After each message the counter is rewound so another
 * length is read. Only a zero length completes the request.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperty2;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

class CX3ImpRequestGETSTATE extends CX3ImpRequest {
    /**
     * Length of the message awaited in step 2, read in step 1.
     */
    int pLenReplyProperty = 0;

    CSequenceX3Imp pSequenceX3Imp;

    private String pReportId;

    CX3ImpRequestGETSTATE(ITracer aTracer, CSequenceX3Imp aSeq, String aReportId) {
        super(aTracer, aSeq, R_GETSTATE);
        this.pSequenceX3Imp = aSeq;
        this.pReportId = aReportId;
    }


    CX3ImpReply getX3ImpReply() {
    	return pSequenceX3Imp.getX3ImpReply();
    }



    public byte[] buildBuffer140B() {

        int wProtocolNum = pSeq.getCommClient().getRemoteProtocolNum();
        CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef( wProtocolNum).findNode( pTracer, 1211136);
        
        CSegmentNodeExtended wSegment = new CSegmentNodeExtended(pTracer, wDefNode);
            CNodeExtendProperty2 wExtendProperty2 = (CNodeExtendProperty2) wSegment.getNodeExtend( 0);
            wExtendProperty2.setProperty2( pReportId);



        byte[] wBuffer = wSegment.getStream();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("buildBuffer140B");
            wSegment.addDescrFullInTB(wTB, pTracer.getLevel());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wBuffer;
    }


    public int getWaitedLength() throws CCommException {
        pNumReply++;
        // Waited lengths per step: 2 bytes of state, 4 bytes of message length, then the message
        // itself. Step 2 returns -1 when the length is not positive.
        switch(pNumReply) {
            case 0: 
                return 2;
            case 1: 
                return 4;
            case 2: 
                return pLenReplyProperty > 0 ? pLenReplyProperty : -1;
            default:
                return super.getWaitedLength();
        }
    }


    public int readReply(byte[] aBuffer) throws CCommException  {
        switch(pNumReply) {
            case 0:  return readReply0(aBuffer);
            case 1:  return readReplyA(aBuffer);
            case 2:  return readReplyB(aBuffer);
            default: throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
        }
    }



    int readReply0(byte[] aBuffer){
        // The state is read as a short from the first two bytes. The request stays incomplete
        // because the length int follows.
        int wState = CBytesFacilities.bytesToShort( aBuffer, 0);

        pSequenceX3Imp.getX3ImpReply().setReportState( wState);
        setNotComplete();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("readReply0");
            wTB.appendDescr("Result :  X3ImpReply.getReportState", pSequenceX3Imp.getX3ImpReply().getReportState());
            wTB.appendDescr("Status", new String[]{ statusToString()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return getStatus();
    }


    int readReplyA(byte[] aBuffer) {
        pLenReplyProperty =  CBytesFacilities.bytesToInt(aBuffer, 0);
        // Zero means no message follows, so the request ends here.
        if( pLenReplyProperty == 0) setComplete();
        else setNotComplete();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("readReplyA");
            wTB.appendDescr("LenReplyPropertie", pLenReplyProperty);
            wTB.appendDescr("Status", new String[]{ statusToString()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return getStatus();
    }


    int readReplyB(byte[] aBuffer){
    	// Example: a four-byte buffer ending in two NULs gives wLen 2, and an all-NUL buffer gives
    	// 0 and an empty message.
    	int wLen = aBuffer.length;
        // ignore trailing NUL padding
        if( wLen > 0)
            while(  ( wLen > 0) && ( aBuffer[ wLen - 1]==0))
                        wLen --;

        	
        String wMessage;
        if( wLen == 0)
        {
        	wMessage = new String();
        }
        else
        {
        	// If UTF-8 decoding throws, the bytes are decoded with the platform default charset
        	// and prefixed with a short exception description, so the step still stores a value.
        	try {
            wMessage = new String( aBuffer, 0, wLen, "UTF-8");
            } catch(Throwable e) {
                wMessage = "EXC " + CException.eMiniInString(e) + " - " + new String(aBuffer, 0, wLen);
            }
        }
        pSequenceX3Imp.getX3ImpReply().setValue(formatStateMessage(wMessage));
        // Rewinds the counter so the length step runs again; further messages may follow until a
        // zero length arrives.
        reinitNumReply(0);
        setNotComplete();

        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("readReplyB");
            wTB.appendDescr("Message : X3ImpReply.getStrValue", new String[]{ pSequenceX3Imp.getX3ImpReply().getStrValue()});
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return getStatus();
    }


    private String formatStateMessage(String aMessage){
    	// replaceAll takes a regex, but " - " has no special characters, so each literal
    	// space-dash-space becomes a newline. For example, "A - B" gives "A\nB".
    	return aMessage.replaceAll(" - ", "\n");
    }

}
