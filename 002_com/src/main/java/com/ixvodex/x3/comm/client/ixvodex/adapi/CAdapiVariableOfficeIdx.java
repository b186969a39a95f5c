/*
 * Hands out service numbers 1, 2, 3 and so on from one shared counter whose synchronized increment
 * gives concurrent callers distinct numbers.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

class CAdapiVariableOfficeIdx {
  private static CAdapiVariableOfficeIdx sVariableOfficeIdx = new CAdapiVariableOfficeIdx(); 
  static int getVariableOfficeIdx(){
    return sVariableOfficeIdx.getNextIdx();
  }
  private int pIdx = 0;/* Compteur global des identifiants de service office */
  synchronized int getNextIdx(){
    pIdx++;
    return pIdx;
  }
  

}
