/*
 * Read-only identity, pool, language, user and program details for a remote call.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

public interface ICallRemoteInfos
{
  String getId();
  String getPoolAlias();
  String getPoolId();
  String getLang();
  String getCodeUser();
  String getPass();
  String getSpgmId();
}
