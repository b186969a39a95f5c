/*
 * Adds to the memberless IConnection a way to hand over a CSegment, a connect step that may throw
 * CCommException, socket access and a protocol number setter.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 *
 * Connexion X3 : connexion et écriture de segments.
 *
 */
public interface IX3Connection extends IConnection {

	public void addSegmentToWrite(CSegment aSegTosend);

	public void connect() throws CCommException;

	public Socket getSocket();

	public void setProtocolNum(int protocolNum);

}
