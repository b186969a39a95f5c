/*
 * Dispatches an incoming segment to the segment listeners, trying them from the last added to the
 * first and stopping at the first that returns true. When no listener processes it and the
 * connection has a logical error listener, that listener gets a message describing the segment,
 * built in a trace buffer borrowed from the tracer.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

public class CListnersOfSegment extends CListners<ISegmentListner> {
    private static final long serialVersionUID          = 3257288011157680951L;

    CConnection               pConnection;

    static final String       LIB_METHOD_DISPATCH_S     = "dispatchSegment";
    static final String       LIB_WARNING_NOT_PORCESSED = " *** Segment not processed";

    static final String       LIB_LEVEL_NODE            = "NodeLevel";
    static final String       LIB_IS_SEG_NODE           = "isSegNode";
    static final String       LIB_METOD_DISPATCHSEG     = "dispatchSegment";

    CListnersOfSegment(ITracer aTracer, CConnection aConnClient) {
        super(aTracer);
        pConnection = aConnClient;
    }

    void dispatchSegment(CSegment aSegment) throws Exception {

        boolean wProcessed = false;
        int wI = super.size();
        // An empty list skips the loop, so the segment is reported as not processed.
        while (wI > 0) {
            wI--;
            wProcessed = get(wI).listenSegment(aSegment);
            if (wProcessed) break;
        }
        // Segment not processed:
        if (!wProcessed && pConnection.hasLogicalErrorListner()) {
            pConnection.getLogicalErrorListner().listenLogicalErr(pConnection, LIB_METHOD_DISPATCH_S, buildMessSegNotProcessed(aSegment));
        }
    }

    private String buildMessSegNotProcessed(CSegment aSegment) {
        boolean wIsSegmentNode = aSegment.isSegmentNode();

        // The buffer is borrowed from the tracer and pushed back only after its text is copied
        // into wMess.
        CTraceBuffer wTB = pTracer.popTraceBuffer();

        wTB.appendMethodName(LIB_METHOD_DISPATCH_S);
        wTB.append(LIB_WARNING_NOT_PORCESSED);
        wTB.appendDescr(LIB_IS_SEG_NODE, wIsSegmentNode);

        if (wIsSegmentNode) {
            // This cast relies on isSegmentNode() having returned true.
            wTB.appendDescr(LIB_LEVEL_NODE, new String[] { ((CSegmentNode) aSegment).getNodeLevelInString() });
        }
        aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
        String wMess = wTB.toString();
        pTracer.pushTraceBuffer(wTB);
        return wMess;
    }
}
