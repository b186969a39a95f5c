package com.ixvodex.x3web.waworkflow;

import com.ixvodex.util.CException;

/**
 * Web workflow errors.<br>
 * 
 * <br><br><b>Description :</b><br>
 * <ul>
 * <li> {@link #CANT_ADD_FOLDER} : can't create the storage folder on disk ;</li>
 * <li> {@link #CANT_STORE_ACTION_LINK} : can't store link between action (Q) and file on disk ;</li>
 * </ul>
 */
class CWebAppException extends CException {

  private static final long serialVersionUID = 6273490195705070955L;

  /**
   * Codes owned by this class. whyToString names them, and other codes go to the superclass.
   */
  final static int CANT_ADD_FOLDER = 1000;
  final static int CANT_STORE_ACTION_LINK = 1001;

  CWebAppException(int aWhy) {
    super(aWhy);
  }

  CWebAppException(int aWhy, String aMessage) {
    super(aWhy, aMessage);
  }

  public CWebAppException(int aWhy, Throwable aCause, String aMessage) {
    super(aWhy, aCause, aMessage);
  }

  @Override
  public String whyToString(int aWhyValue) {
    switch (aWhyValue) {
      case CANT_ADD_FOLDER :
        return "CANT_ADD_FOLDER";
      case CANT_STORE_ACTION_LINK :
        return "CANT_STORE_ACTION_LINK";
      default :
        return super.whyToString(aWhyValue);
    }
  }
}
