/*
 * Declares the property keys, default values and getters for a connection's sleep durations,
 * segment-length-error tolerances and segment-read duration. It also describes itself for text and
 * trace output through its two parent interfaces.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

public interface IConnConfig extends IDescriber, ITraceDescriber {
  String X3CLI_SLEEP_ONERR = "x3cli.sleep.on.error";
  String X3CLI_SLEEP_MINI = "x3cli.sleep.mini";
  String X3CLI_SLEEP_NOSEG = "x3cli.sleep.no.segment";
  String X3CLI_MAX_CYCLE_ACCEPTED_LENERR = "x3cli.max.cycle.accepted.seg.length.error";
  String X3CLI_NB_TOLERATED_LENERR = "x3cli.nb.tolerated.seg.length.error";
  String X3CLI_MAX_READSEG_DURATION = "x3cli.max.readseg.duration";

  /**
   * Defaults for the keys above, paired by name suffix: for example,
   * X3CLI_DEFAULT_SLEEPDURATION_ONERR goes with X3CLI_SLEEP_ONERR. The sleep defaults are floats,
   * matching the float sleep getters.
   */
  float X3CLI_DEFAULT_SLEEPDURATION_ONERR = 5f;
  float X3CLI_DEFAULT_SLEEPDURATION_MINI = 0.2f;
  float X3CLI_DEFAULT_SLEEPDURATION_NOSEG = 1f;
  int X3CLI_DEFAULT_MAX_CYCLE_ACCEPTED_LENERR = 10;
  int X3CLI_DEFAULT_NB_TOLERATED_LENERR = 120;
  int X3CLI_DEFAULT_MAX_READSEG_DURATION = 60000;

  /**
   * A named null reference of this interface type; it holds no settings.
   */
  IConnConfig NULLCONFIG = null;

  int getMaxCycleAcceptedLengthErr();

  int getNbToleratedLengthErr();

  int getReadSegDuration();

  float getSleppDurationOnErr();

  float getSleppDurationMini();

  float getSleppDurationNoSeg();


}
