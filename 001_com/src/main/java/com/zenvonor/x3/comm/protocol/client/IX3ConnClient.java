/*
 * Joins IConnClient and IX3Connection, declaring no members of its own.
 */
package com.zenvonor.x3.comm.protocol.client;

public interface IX3ConnClient extends IConnClient, IX3Connection {

}
