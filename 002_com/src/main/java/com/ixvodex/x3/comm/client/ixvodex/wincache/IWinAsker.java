/*
 * Callback contract that supplies message formats by key, a tracer, and window loading
 * notifications.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.ITracer;

public interface IWinAsker {

	void listenWindowLoading( String aNumber, String aComplete);

	String getMessageForWinManager(String aKey);
	
	ITracer getTracer();
}
