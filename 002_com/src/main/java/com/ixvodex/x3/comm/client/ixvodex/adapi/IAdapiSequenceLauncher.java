/*
 * Receives a sequence reply, or that reply together with a state.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

public interface IAdapiSequenceLauncher
{
	public void storeSequenceReply(CAdapiReply aAdapiReply);
	public void storeSequenceState(CAdapiReply aAdapiReply, int aState);
}
