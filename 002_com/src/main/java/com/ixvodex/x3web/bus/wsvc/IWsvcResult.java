/*
 * Outcome of a web service call: its returned data, a KO/OK status, and typed messages that can be
 * read by index, all at once, by one type or from a minimum severity. It also carries technical
 * run information.
 */
package com.ixvodex.x3web.bus.wsvc;

import java.util.Iterator;

public interface IWsvcResult
{
  public String getData ();

  public void setNotOK (Throwable aThrowable);

  //------------------------------------------------------------------

  boolean hasErrorMessage ();

  int getNbMessages ();

  IWsvcResultMessage getMessage (int aIdx);

  Iterator<IWsvcResultMessage> getMessages ();

  Iterator<IWsvcResultMessage> getMessages (EWsvcResultMessageTyp aTyp);

  Iterator<IWsvcResultMessage> getMessagesAndHigher (EWsvcResultMessageTyp aTyp);

  //------------------------------------------------------------------

  IWsvcResultTechInfos getTechInfos ();

  EWsvcResultStatus getStatus ();

}
