/*
 * Keeps the debugger's variables in a table keyed by identifier and mirrors each addition and
 * removal into the model of the given list, so the table and the displayed rows stay in step. The
 * casts require that the list's model be a DefaultListModel of CVariable.
 */
package com.ixvodex.x3.debugger;

import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class CVariables extends Hashtable<String, CVariable>
{
  private static final long serialVersionUID = -6174927685486086579L;
  
  private CAppDebugger pDebuggerMain;
  private JList pListVariable;

  public CVariables(CAppDebugger aDebuggerMain, JList aListVaraible)
  {
    pDebuggerMain = aDebuggerMain;
    pListVariable = aListVaraible;
  }
  
  public boolean addVariable(String aId, String aValue)
  {
    // A duplicate identifier is refused and false is returned with the existing value kept, so the
    // table and the list each hold at most one entry per identifier.
    boolean wAdd = !this.containsKey(aId);
    if(wAdd) {
      CVariable wVariable = new CVariable(pDebuggerMain, aId, aValue);
      this.put(aId, wVariable);
      ((DefaultListModel<CVariable>)pListVariable.getModel()).addElement(wVariable);
      pListVariable.repaint();
    }
    return wAdd;
  }
  /*--------------------------------------------------------------*/
  public void removeAllVariables()
  {
    // Does nothing when the table is already empty.
    if(this.size() > 0) {
      ((DefaultListModel<CVariable>)pListVariable.getModel()).removeAllElements();
      this.clear();
      pListVariable.repaint();
    }
  }
  /*--------------------------------------------------------------*/
  public boolean removeVariable(String aId)
  {
    CVariable wVariable = this.get(aId);
    boolean wRemove = wVariable != null;
    if(wRemove) {
      ((DefaultListModel<CVariable>)pListVariable.getModel()).removeElement(wVariable);
      this.remove(aId);
      pListVariable.repaint();
    }
    return wRemove;
  }
  /*--------------------------------------------------------------*/
  public void setVarValue(String aId, String aValue)
  {
    CVariable wVariable = this.get(aId);
    if(wVariable != null) {
      // The value is changed in place, and the list model holds the same object, so a repaint is
      // enough to show the new text; an unknown identifier is ignored.
      wVariable.setValue(aValue);
      pListVariable.repaint();
    }
  }


}
