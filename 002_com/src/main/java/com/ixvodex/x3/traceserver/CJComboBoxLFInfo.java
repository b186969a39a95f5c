package com.ixvodex.x3.traceserver;

/**
 * <code>CJComboBoxLFInfo</code>
 * <p>
 * LookAndFeel entry shown in a combo box : a name and a class name
 * </p>
 */
class CJComboBoxLFInfo {

  String pName;
  String pClassName;

  /**
   * The class name is kept as given; it is not loaded or checked here.
   */
  CJComboBoxLFInfo(String aName, String aClassName) {
    super();
    pName = aName;
    pClassName = aClassName;
  }

  String getClassName() {
    return pClassName;
  }

  String getName() {
    return pName;
  }

}
