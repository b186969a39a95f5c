/*
 * Names the operations a web service call can request, such as create, list or exec. strToAction
 * maps a request string to one of them, and isEList and isExec pick out two of them.
 */
package com.ixvodex.x3web.bus.wsvc;

public enum EWsvcAction
{
  CREATE,
  DELETE,
  EXEC,
  GETDESCR,
  GETSCHEMA,
  INSLIG,
  LIST,
  MODIFY,
  READ,
  SUPLIG;

  public final static EWsvcAction strToAction (String aAction)
  {
    if ((aAction == null) || (aAction.isEmpty ()) == true)
      return null;

    // Upper-casing lets "list" or "List" match LIST; null, empty or unknown names give null.
    aAction = aAction.toUpperCase ();

    EWsvcAction[] wActions = EWsvcAction.values ();
    for (EWsvcAction wAction : wActions)
    {
      if (wAction.name ().equals (aAction) == true)
      {
        return wAction;
      }
    }
    return null;
  }

  public boolean isEList ()
  {
    return this == LIST;
  }

  public boolean isExec ()
  {
    return this == EXEC;
  }

}
