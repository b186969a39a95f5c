/*
 * IConnClient plus access to a CConnectionNodeCounteurs object, counter reset and wait-duration
 * setting.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.protocol.CConnectionNodeCounteurs;

public interface IConnClientNode extends IConnClient {

	CConnectionNodeCounteurs getCounters();

	boolean hasLogicalErrorListner();

	void razCounters();

	void setCountersWaitDuration();
}
