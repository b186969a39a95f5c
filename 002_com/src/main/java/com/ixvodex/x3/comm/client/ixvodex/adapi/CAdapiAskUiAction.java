/*
 * Keeps an ordered list of two-element id/value string pairs for a UI action. Entries are built by
 * instanciateEntry, either through addOneParam or directly by subclasses. The describe and trace
 * methods write every pair whose value is non-null and skip the rest.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

public class CAdapiAskUiAction extends ArrayList<String[]> implements IDescriber, ITraceDescriber {

  private static final long serialVersionUID = 3256438110144772145L;

  /**
   * Index 0 holds the id and index 1 the value. Neither is checked, so either may be null.
   */
  static String[] instanciateEntry(final String aId, final String aValue) {
    final String[] wEntry = new String[2];
    wEntry[0] = aId;
    wEntry[1] = aValue;
    return wEntry;
  }

  public StringBuilder addDescrInSB(final StringBuilder aSB) {
    final int wMax = size();

    for (int wI = 0; wI < wMax; wI++) {
      final String[] wEntry = get(wI);
      if (wEntry[1] != null) {
        CStringFacilities.addInStringDescr(aSB, wEntry[0], wEntry[1]);
      }
    }
    return aSB;
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  @Override
  public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
    final int wMax = size();

    for (int wI = 0; wI < wMax; wI++) {
      final String[] wEntry = get(wI);
      if (wEntry[1] != null) {
        // Each pair goes to the trace buffer as a one-element value array followed by a newline,
        // so every traced entry sits on its own line.
        aTB.appendDescr(wEntry[0], new String[] { wEntry[1] });
        aTB.append('\n');
      }
    }
    return aTB;
  }

  public void addOneParam(final String aId, final String aValue) {
    add(instanciateEntry(aId, aValue));
  }

  public int getLengthOfDescr() {
    return 64;
  }

  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  public boolean traverseValues(final ITraverser aTraverser) {
    final int wMax = size();

    for (int wI = 0; wI < wMax; wI++) {
      final String[] wEntry = get(wI);
      // The traverser gets the raw pair array and its index; a true result stops the walk and is
      // passed back.
      if (aTraverser.doWhenTraverse(wEntry, wI))
        return true;
    }
    return false;
  }

}
