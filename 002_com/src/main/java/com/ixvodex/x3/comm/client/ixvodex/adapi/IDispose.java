/*
 * Disposes of an object, logs text, and sends a close request on timeout, which may throw.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

public interface IDispose 
{

	public void dispose();
	public void log(String aLog);
	public void sendAskCloseForTimeout() throws Exception;

}
