/*
 * Contract for a protocol automaton: it switches to a state given by name, possibly throwing
 * CCommException, accepts segments to write, collects exceptions with a has and reset pair, and
 * exposes its client, connection and protocol number.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.client.IConnection;

import java.util.List;

public interface IAutomate {

	void addException(Exception e);

	void askWriteSegment(CSegment aSegToWrite);

	void changeState(String aNextStateNameToSet) throws CCommException;

	public ICommClient getCommClient();

	public IConnection getConnection();

	List<Exception> getListException();

	public int getProtocolNum();

	State getState();

	boolean isHasException();

	public boolean isTraceOn();

	void releaseRefs();

	void resetException();

	void setConnection(IConnection connection);

	void setWaitState();
}
