/*
 * Technical details reported with a web service result: pool distribution, wait, exec and request
 * durations and a total, distribution cycle count, pool entry index and row in the distribution
 * stack. It also holds flags for events such as a language or user change, a reload or a flush, an
 * optional process report and request trace with their sizes, and an iteration over all infos as
 * name/value pairs.
 */
package com.ixvodex.x3web.bus.wsvc;

import java.util.Iterator;
import java.util.Map;

public interface IWsvcResultTechInfos
{
  public boolean isBusy ();

  public double getLoadWebsDuration ();

  public int getNbDistributionCycle ();

  public double getPoolDistribDuration ();

  public int getPoolEntryIdx ();

  public double getPoolExecDuration ();

  public double getPoolRequestDuration ();

  public double getPoolWaitDuration ();

  public String getProcessReport ();

  public int getProcessReportSize ();

  public int getRowInDistribStack ();

  public double getTotalDuration ();

  public String getTraceRequest ();

  public int getTraceRequestSize ();

  public boolean hasProcessReport ();

  public boolean hasTraceRequest ();

  public boolean isChangeLanguage ();

  public boolean isChangeUserId ();

  public boolean isFlushAdx ();

  public boolean isReloadWebs ();

  public boolean isResumitAfterDBOpen ();
  
  public boolean isMultiLinesInfo (String aInfoName);

  public Iterator<Map.Entry<String, String>> getAllInfos ();

}
