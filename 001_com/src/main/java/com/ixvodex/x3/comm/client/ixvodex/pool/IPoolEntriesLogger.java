/*
 * Tests whether error or info logging is enabled, and logs a request's parameters and results,
 * plus the throwable on error.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

public interface IPoolEntriesLogger
{
  boolean isErrorLoggable();
  public boolean isInfoLoggable();
  void logRequestError(Object aEntry ,String aParams,String aReturnedValues,Throwable aThrowable );
  void logRequestInfo(Object aEntry ,String aParams,String aReturnedValues );
}
