/*
 * One message of a result: its severity type and its text.
 */
package com.ixvodex.x3web.bus.wsvc;

public interface IWsvcResultMessage
{
  public EWsvcResultMessageTyp getTyp ();

  public String getMessage ();
}
