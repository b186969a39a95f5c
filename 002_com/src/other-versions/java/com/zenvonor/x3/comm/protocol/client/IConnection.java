package com.zenvonor.x3.comm.protocol.client;

import java.net.Socket;

/**
 * An interface for a connection.
 */

public interface IConnection {

	/**
	 * Connection returns null here before connect and after close.
	 */
	public Socket getSocket();

	public void setProtocolNum(int protocolNum);

}
