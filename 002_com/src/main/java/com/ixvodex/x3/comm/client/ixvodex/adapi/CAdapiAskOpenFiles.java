/*
 * Collects file-open requests in insertion order. addOneOpenFile builds each entry, appends it and
 * returns it for further filling. The describe, trace and traverse methods walk the list by index
 * and delegate to each entry or to the traverser.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;

import java.util.ArrayList;

public class CAdapiAskOpenFiles extends ArrayList<CAdapiAskOpenFile> implements IDescriber, ITraceDescriber {

  private static final long serialVersionUID = 3257284725591783479L;

  CAdapiAskOpenFiles() {
    super();
  }

  public StringBuilder addDescrInSB(final StringBuilder aSB) {
    final int wMax = size();

    for (int wI = 0; wI < wMax; wI++) {
      final CAdapiAskOpenFile wEntry = get(wI);
      wEntry.addDescrInSB(aSB);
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
      final CAdapiAskOpenFile wEntry = get(wI);
      wEntry.addDescrInTB(aTB);
    }
    return aTB;
  }

  CAdapiAskOpenFile addOneOpenFile(final String aUrl, final boolean isUrl) {
    final CAdapiAskOpenFile wCallUiOpenFile = new CAdapiAskOpenFile(aUrl, isUrl);
    add(wCallUiOpenFile);
    return wCallUiOpenFile;
  }

  public int getLengthOfDescr() {
    return 64;
  }

  @Override
  public String toStringDescr() {
    // 64 is only the starting capacity; the builder grows as the entries append their text.
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  /**
   * Stops at the first entry for which the traverser returns true and then returns true. An empty
   * list, or one with no match, gives false.
   */
  public boolean traverseValues(final ITraverser aTraverser) {
    final int wMax = size();

    for (int wI = 0; wI < wMax; wI++) {
      final CAdapiAskOpenFile wEntry = get(wI);
      if (aTraverser.doWhenTraverse(wEntry, wI))
        return true;
    }
    return false;
  }

}
