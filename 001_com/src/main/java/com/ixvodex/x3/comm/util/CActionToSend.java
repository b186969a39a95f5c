package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;

/**
 * un CActionToSend est la combinaison d'un commClient,
 * d'une requête et du segment à envoyer
 */
public class CActionToSend {

	private ICommClient pCommClient;
	private CCommRequestSeg pCommRequest;
	private CSegment pSegmentToSend;

	/**
	 * Every construction counts one sent action, whether or not the segment is written afterwards.
	 */
	CActionToSend(ICommClient aCommClient, CCommRequestSeg aCommRequest,  CSegment aSegmentToSend) {
		pCommClient = aCommClient;
		pCommRequest = aCommRequest;
		pSegmentToSend = aSegmentToSend;
		CActionSentCounter.addOneAction();
	}

	
	ICommClient getCommClient() {
		return pCommClient;
	}
	
	CCommRequestSeg getCommRequest() {
		return pCommRequest;
	}
	
	 CSegment getSegmentToSend() {
		return pSegmentToSend;
	}
	 

	 /**
	  * Must not be called after releaseRefs, because the client reference is null by then.
	  */
	 ITracer getTracer() {
		 return pCommClient.getTracer();
	 }
	 boolean isTraceDebugOn() {
		ITracer wTracer = getTracer();
		// A missing tracer counts as debug off.
		return  (wTracer != null ? wTracer.isTraceDebugOn() : false);
	 }
	
	/**
	 * libère les références au commClient, à la requête et au segment
	 */
	 void releaseRefs() {
		pCommClient = null;
		pCommRequest = null;
		pSegmentToSend = null;
	 }

}
