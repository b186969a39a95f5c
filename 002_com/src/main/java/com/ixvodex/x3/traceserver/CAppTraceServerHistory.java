/*
 * History type for the trace server, built from the application instance.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.util.CHistory;

public class CAppTraceServerHistory extends CHistory {

  public CAppTraceServerHistory(CAppTraceServer aTraceServer) {
    super(aTraceServer);
  }
}
