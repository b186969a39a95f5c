/*
 * Node-typed accessors over CCommClientBase: the getter returns getConnClient, whose result
 * depends on the client type, and the setter stores the node as the generic connection client.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.comm.protocol.client.IConnClientNode;

public abstract class CCommClientNode extends CCommClientBase {

	public CCommClientNode(ITracer aTracer, CCommConfig aCommConfig, IIxvodexClient.ETypeClient aType) {
		super(aTracer, aCommConfig, aType);
	}
	
	protected IConnClient getConnClientNode() {
		return getConnClient();
	}
	
	protected void setConnClientNode(IConnClientNode aConnClientNode) {
		super.setConnClient(aConnClientNode);
	}

}
