/*
 * Request contract that also listens for segments and exceptions and can describe itself. It sends
 * its action, optionally waiting, and waits on a given IConnClient for the end of the response. It
 * exposes the reply, the action id as text and the total duration.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

public interface IIxvodexRequest extends ISegmentListner, IExceptionListner, IDescriber, ITraceDescriber {
	String getActionIdInString();

	CIxvodexReply getIxvodexReply();

	CCommReply getReply();

	long getTotalDuration();

	boolean isActionToQuit();

	void releaseRefs();

	void sendAction(boolean wait) throws CCommException;

	void setSilentRequest(boolean silent);

	void setTimeWaitMini();

	void waitEndResponse(IConnClient connexion) throws CCommException;
}
