/*
 * An entity that server replies can modify. It exposes identifiers, a state, an instance
 * description and a format, and it takes server changes to value, state, color, style, title,
 * format and disabled choices. Each change is addressed to an instance position given as a
 * CStructIst. setServerFormat returns an int.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.formater.IFormat;

public interface IAdapiModifiable extends IDescriber
{
	public String getAdxId();
	public String getEntityFullId();
	public String getEntityId();
    public int getState();
	public String getIstDescr();
	public IFormat getFormat();

	public void setEntityState(int value);
	public void setServerColor(CStructIst aIst, int aColor);
	public void setServerDesabledChoice(CStructIst aIst, int aValue);
    public int setServerFormat(CStructIst aIst, CAdapiFormat aAdapiFormat);
	public void setServerState(CStructIst aIst, int aState);
	public void setServerStyle(CStructIst aIst, String aValue);
	public void setServerTitle(CStructIst aIst, String aValue);
	public void setServerValue(CStructIst aIst, CStructResu aValue);
}
