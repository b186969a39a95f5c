/*
 * Child entry holding one path, set once at construction and read through getPath.
 */
package com.ixvodex.x3web.world;

abstract class CChildPathUrl
  extends CChild{

  private String pPath;

  CChildPathUrl(String aPath) {
    setPath(aPath);
  }

  private void setPath(String aPath) {
    pPath = paramToString(aPath);
  }

  public String getPath() {
    return pPath;
  }

}
