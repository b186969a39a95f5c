/*
 * Concrete sequence that adds no orders of its own and only reports the fixed activity "Connect"
 * at 100 percent, so it runs the base launch and error handling.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.ICommClient;

public class CSequenceSadfsqConnect extends CSequenceSadfsq implements Runnable
{
  CSequenceSadfsqConnect(ITracer aTracer,
                         ICommClient aCommClient,
                         ISegmentSender aSegmentSender, 
                         long aTimeoutSequence, 
                         long aTimeout,
                         ISadfsqActivityListner aActivityListner)
  {
    super(aTracer, aCommClient, aSegmentSender, aTimeoutSequence, aTimeout, aActivityListner);
  }

  @Override
  String getActivityLib()
  {
    return "Connect";
  }

  @Override
  int getPercent()
  {
    return 100;
  }
}
