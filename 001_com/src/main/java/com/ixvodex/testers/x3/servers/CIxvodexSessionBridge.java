/*
 * Session used by the test server for each connection: call actions get a CActionRunnerBridge, and
 * every other action goes to the base session's runner. Its extra state is pBroker, whose presence
 * is reported as hasBroker in both the text and trace descriptions, ahead of the base fields.
 * destroy runs the base teardown first and then drops the list, after which hasBroker reports
 * false.
 */
package com.ixvodex.testers.x3.servers;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAction;
import com.ixvodex.x3.comm.server.ixvodex.CSession;

import java.net.Socket;
import java.util.ArrayList;

public class CIxvodexSessionBridge extends CSession {

	static final String LIB_HAS_BROCKER = "hasBroker";
	
	private ArrayList<Object> pBroker = new ArrayList<Object>();
	
	public CIxvodexSessionBridge(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon) {
		super(aTracer, aIxvodexSessions, aSocket, aDeamon);
	}

	/**-----------------------------------------------------------------------
	 *  
	 * @see com.ixvodex.x3.comm.server.ixvodex.CSession#destroy()
	 */
	@Override
	public void destroy() throws Exception {
		super.destroy();
		pBroker =  null;		
	}

	
	/**--------------------------------------------------
	 *
	 * @see com.ixvodex.x3.comm.server.ixvodex.CSession#newActionRunner(com.ixvodex.x3.comm.protocol.CSegmentAction)
	 */
	@Override
	public CRunnerAction newActionRunner(CSegmentAction aSegmentAction) throws Exception {
		
		// isActionCall alone decides the routing; the segment itself is not passed to the bridge
		// runner.
		if (aSegmentAction.isActionCall()) return(new CActionRunnerBridge(pTracer, this));
		
		return(super.newActionRunner(aSegmentAction));
		
	}

	
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LIB_HAS_BROCKER, hasBroker());
        super.addDescrInSB(aSB);
        
		return(aSB);
	}
	
	/**-----------------------------------------------------------------------
	 *
	 * @see com.ixvodex.x3.comm.server.ixvodex.CSession#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		aTB.appendDescr(LIB_HAS_BROCKER, hasBroker());
		super.addDescrInTB(aTB);
		
		return(aTB);
	}

	/**
	 * Only null-ness counts, so an empty list still reports true.
	 */
	private boolean hasBroker() {
		return(pBroker != null);
	}

}
