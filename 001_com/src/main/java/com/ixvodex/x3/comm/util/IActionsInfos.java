/*
 * Receives action statistics: a duration in seconds, a total count, the last second's count, a
 * per-second rate and the peak seen in one second.
 */
package com.ixvodex.x3.comm.util;

public interface IActionsInfos {

  void setDurationSecs(int aDurationSecs);

  void setNbActions(long aNbActions);

  void setNbActionsLastSec(long aNbActions);

  void setNbActionsPerSec(long aNbActionsPerSec);

  void setPeakNbActionsInSec(long aPeakNbActionsInSec);

}
