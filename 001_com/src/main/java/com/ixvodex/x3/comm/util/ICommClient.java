package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.zenvonor.x3.comm.protocol.IAutomate;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

/**
 * Client connection used by the comm utilities. Segment listening and writing can throw
 * CCommException, and segment and exception listeners report a boolean.
 */
public interface ICommClient {
  IAutomate getAutomate();

  CCommConfig getCommConfig();

  IConnClient getConnClient();

  int getRemoteProtocolNum();

  String getRemoteProtocolNumSrv();

  ITracer getTracer();

  IIxvodexClient.ETypeClient getTypeClient();

  boolean isServerConnected();

  boolean isVersionGreaterOrEqualThan(int aVersion);

  /** @return true when the client asked its connection thread to end */
  boolean isWantEnd();

  void setWantEnd(boolean aWantEnd);

  /** Closes the client from its connection thread once the asked end is seen. */
  void closeHangUp();

  boolean listenException(Throwable aException);

  boolean listenSegment(CSegment aSegment) throws CCommException;

  boolean mustTraceThisCommCli();

  void notifyReceiveReply();

  void setCurrentRequest(CCommRequestSeg aSequenceRequestSvg);

  void setServerNotConnected();

  void waitForReply();

  void writeSegment(CSegment aSegment, boolean aSndMode) throws CCommException;

}
