package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.protocol.CSegment;

/**
 *
 * Connexion X3 : connexion et écriture de segments.
 *
 */
public interface IX3Connection extends IConnection {

	public void addSegmentToWrite(CSegment aSegTosend);

	/**
	 * Declares no checked exception, unlike IConnClient.open.
	 */
	public void connect();

}
