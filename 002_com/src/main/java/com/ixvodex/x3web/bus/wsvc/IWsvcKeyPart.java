/*
 * One id/value pair of a web service key, which IWsvcKey lists.
 */
package com.ixvodex.x3web.bus.wsvc;

public interface IWsvcKeyPart
{
  String getId ();

  String getValue ();
}
