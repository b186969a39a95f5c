/*
 * Holds the current protocol State and moves it forward when the connection reports a read
 * segment, a written segment or a named condition. The protocol number comes from the comm client,
 * and tracing is always reported as on.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.client.IConnection;

public class Automate  implements IAutomate {
private State state = null;
private final ICommClient commClient;

public void askWriteSegment(CSegment aSegment) {
	
}


public Automate(IConnection connection,ICommClient aCommClient) {
	commClient=aCommClient;
}

@Override
public void changeState(String condition) {
	state = state.getNext(condition);
}

@Override
public int getProtocolNum() {
	return commClient.getRemoteProtocolNum();
}

@Override
public State getState() {
	return this.state;
}

@Override
public boolean isTraceOn() {
	return true;
}

@Override
public void setReadedSegment(CSegment aSegment) {
	state = state.getNext();
	
}

/**
 * Call this with a start state before any transition, because the state field begins as null.
 */
public void setState(State vstate) {
	this.state=vstate;
}

@Override
public void setWaitState() {
}


@Override
public void setWrittenSegment(CSegment aSegment) {
	state = state.getNext();
	
}
}
