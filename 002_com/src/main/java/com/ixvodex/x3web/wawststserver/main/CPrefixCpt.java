/*
 * Process-wide counter behind one private instance; each getCPrefixCpt call returns the next
 * value, starting at 1, under synchronization.
 */
package com.ixvodex.x3web.wawststserver.main;

class CPrefixCpt {
  static final char ID_SEPARATOR = '.';
  
  private static CPrefixCpt wPrefixCpt = new CPrefixCpt();
  static long getCPrefixCpt() {
    return wPrefixCpt.getNextCpt();
  }  
  
  private long pRequestCpt = 0;
  private CPrefixCpt() {
  }
  private synchronized long getNextCpt() {
    pRequestCpt++;
    return pRequestCpt;
  }  
}
