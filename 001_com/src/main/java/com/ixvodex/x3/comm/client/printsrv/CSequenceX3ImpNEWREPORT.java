/*
 * Runs the new-report order over an X3Imp sequence. runSequence stores the job id and parameters,
 * creates a fresh CX3ImpReply for the order, and hands both to the base sequence. When the base
 * asks for the current order or reply, the NEWREPORT case builds a CX3ImpRequestNEWREPORT from the
 * stored fields and reads its reply through the shared request path. Every other order falls back
 * to the parent.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

import java.util.ArrayList;

class CSequenceX3ImpNEWREPORT extends CSequenceX3Imp
{


    private String pJobId;
    private ArrayList<String> pParams;



    CSequenceX3ImpNEWREPORT(ITracer aTracer, ICommClient aCommClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout) {
        super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout);
    }

    @Override
    protected void doCurrentOrder() throws CCommException {
        switch (getOrderToSend()) {
        case ORDER_X3IMP_NEWREPORT:
            // A request object is built only when isNewOrderToSend reports a new order; otherwise
            // null is passed to sendX3ImpRequest.
            sendX3ImpRequest(isNewOrderToSend() ? new CX3ImpRequestNEWREPORT(pTracer, this, pJobId, pParams) : null);
            break;
        default:
            super.doCurrentOrder();
            break;
        }
    }


    @Override
    protected int doCurrentReply(CSegment aSegment) throws CCommException {
        switch (getOrderToSend()) {
        case ORDER_X3IMP_NEWREPORT:
            return readReplyX3ImpRequest(aSegment);
        default:
            return super.doCurrentReply(aSegment);
        }
    }

    protected CX3ImpReply runSequence(String aJobId, ArrayList<String> aParams) throws CCommException {
        // doCurrentOrder reads these fields when it builds the request, so they must be set before
        // the base sequence is started.
        this.pJobId = aJobId;
        this.pParams = aParams;
        CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, ORDER_X3IMP_NEWREPORT, LIB_X3IMP_NEWREPORT);
        return (CX3ImpReply) super.runSequence(ORDER_X3IMP_NEWREPORT, wX3ImpReply);
    }



}
