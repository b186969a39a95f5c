/*
 * Callbacks around loading for an instance position: start, a check whether loading should
 * continue, and stop.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

public interface IAdapiLeftListControler 
{
	public boolean mustLoadingContinue(CStructIst targetIst);
	public void startLoading(CStructIst targetIst);
	public void stopLoading(CStructIst targetIst);
}
