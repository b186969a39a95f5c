/*
 * Client contract extending ICommClient with access to its CIxvodexConfig, context and resources,
 * two boolean flags, and a node-segment handler that returns a boolean and may throw
 * CCommException.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexResources;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * Interface permettant de différencier le client Juliet du client Kilo
 *
 */
public interface IIxvodexClient extends ICommClient {
	/**
	 * Two client types; no method in this interface takes or returns one.
	 */
	enum ETypeClient {
		JULIET, KILO
	}

	CIxvodexConfig getIxvodexConfig();

	CIxvodexContext getIxvodexContext();

	CIxvodexResources getIxvodexResources();

	boolean isInteractiveSession();

	boolean isTypeInAckCallDefs();

	boolean listenNodeND_CLT(CSegmentNode aSegNode) throws CCommException;

	@Override
	void setCurrentRequest(CCommRequestSeg aCurrentRequest);

	@Override
	void setServerNotConnected();
}
