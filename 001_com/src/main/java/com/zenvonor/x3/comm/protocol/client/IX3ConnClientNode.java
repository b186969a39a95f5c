/*
 * Joins IConnClientNode and IX3ConnClient, declaring no members of its own.
 */
package com.zenvonor.x3.comm.protocol.client;

public interface IX3ConnClientNode extends IConnClientNode, IX3ConnClient {

}
