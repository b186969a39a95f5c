/*
 * Exception type for web application errors, adding the ERR_CONFIG reason code on top of the codes
 * of its base exception.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CException;

class CWebAppException extends CException {
private static final long serialVersionUID = 8490817579055058345L;
/**
 * Reason code for configuration errors; whyToString maps it to its name and leaves every other
 * code to the superclass.
 */
static final int ERR_CONFIG = 1000;
/* --------------------------------------------------------------------------------------------- */
  CWebAppException(int aWhy) {
    super(aWhy);
  }
  /* --------------------------------------------------------------------------------------------- */
  CWebAppException(int aWhy, String aMessage) {
    super(aWhy, aMessage);
  }
  /* --------------------------------------------------------------------------------------------- */
  public CWebAppException(int aWhy, Throwable e, String aMessage) {
    super(aWhy,e,aMessage);
  }
  /* --------------------------------------------------------------------------------------------- */
  public String whyToString(int aWhy) {
    switch(aWhy) {
    case ERR_CONFIG: return "ERR_CONFIG";
    }
    return super.whyToString(aWhy);
  }
  /* --------------------------------------------------------------------------------------------- */
}
