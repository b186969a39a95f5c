package com.ixvodex.x3.traceserver;

/**
 * <code>CJComboBoxBSInfo</code>
 * <p>
 * Buffer size entry shown in a combo box : a name and a size
 * </p>
 */
class CJComboBoxBSInfo {

  String pName;
  String pSize;

  /**
   * Both values are stored as given; the size stays text and is neither parsed nor checked here.
   */
  CJComboBoxBSInfo(String aName, String aSize) {
    super();
    pName = aName;
    pSize = aSize;
  }

  String getName() {
    return pName;
  }

  String getSize() {
    return pSize;
  }

}
