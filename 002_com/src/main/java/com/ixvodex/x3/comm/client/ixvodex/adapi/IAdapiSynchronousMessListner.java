/*
 * Callback that is handed one message to show synchronously.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

public interface IAdapiSynchronousMessListner 
{
	public void showSynchronousMess(CAdapiMessage aMessage);
}
