/*
 * An object with an adapi id that can perform a hang-up and returns a boolean result.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

public interface IAdapiHangUp 
{
	public boolean performHangUp();
	public String getIdAdapi();
}
