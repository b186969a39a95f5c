/*
 * Binds a modifiable entity to an instance position, reports whether it is done, and holds an
 * optional logical error message.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.protocol.CStructIst;

public interface IAdapiModifier
{
	public boolean done();
	public String getLogicalErrMess();
	public boolean hasLogicalErrMess();
	public boolean setAdapiModifiable(CStructIst aIst, IAdapiModifiable aAdapiModifiable);
	public void setLogicalErrMess(String aMess);
}
