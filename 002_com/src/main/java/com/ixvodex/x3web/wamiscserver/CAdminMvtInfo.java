/*
 * Carries a table kind plus an optional table index and info index, and converts them to and from
 * a comma-separated string. A value of -1 marks an absent index.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CStringFacilities;

import java.util.StringTokenizer;

class CAdminMvtInfo {
  private String pTableKind 	= "???";
  private int    pTableIdx 	= -1;
  private int    pInfoIdx 		= -1;
  
  CAdminMvtInfo(String aTableKind, int aTableIdx, int aInfoIdx) {
    pTableKind  = aTableKind;
    pTableIdx   = aTableIdx;
    pInfoIdx    = aInfoIdx;
  }
  
  CAdminMvtInfo(String aTableKind, int aTableIdx) {
    pTableKind  = aTableKind;
    pTableIdx   = aTableIdx;
  }
  
  /**
   * Reads "kind,tableIdx,infoIdx" from left to right, so missing trailing parts keep their
   * defaults. If a number fails to parse, the fields read before it are kept and the rest stay at
   * their defaults, e.g. "oTblX3apps,x" gives kind "oTblX3apps" and both indexes -1.
   */
  CAdminMvtInfo(String aStream) {
    try {
      StringTokenizer wST = new StringTokenizer(aStream, ",");
      if (wST.hasMoreElements()) {
        pTableKind = wST.nextToken();
      }
      if (wST.hasMoreElements()) {
        pTableIdx = Integer.parseInt(wST.nextToken());
      }
      if (wST.hasMoreElements()) {
        pInfoIdx = Integer.parseInt(wST.nextToken());
      }
    } catch (Exception e) {
      // Do nothing, left to default values
    }
  }
  
  /**
   * Writes the reverse of the string constructor, leaving out negative indexes. For example,
   * ("oTblX3apps", 2) gives "oTblX3apps,2". If only the info index is set, it takes the table
   * index's place, so parsing the result back would move it into pTableIdx.
   */
  String getStream() {
    StringBuilder wId = new StringBuilder(32);
    wId.append(pTableKind);
    if (pTableIdx > -1) {
      wId.append(',').append(pTableIdx);
    }
    if (pInfoIdx > -1) {
      wId.append(',').append(pInfoIdx);
    }
    return wId.toString();
  }
  
  String getTableKind() {
    return pTableKind;
  }
  
  int getTableIdx() {
    return pTableIdx;
  }
  
  int getInfoIdx() {
    return pInfoIdx;
  }
  
  /**
   * Exact, case-sensitive match on the table kind read from the stream.
   */
  boolean isTableServices() {
    return pTableKind.equals("oTblServices");
  }
  
  boolean isTableSubWebServers() {
    return false;
  }
  
  boolean isTableWebServers() {
    return false;
  }
  
  boolean isTableX3Apps() {
	return pTableKind.equals("oTblX3apps");
  }
  
  @Override
  public String toString() {
    return toStringDescr();
  }
  
  public String toStringDescr() {
    StringBuilder wSB = new StringBuilder();
    CStringFacilities.addInStringDescr(wSB, "pTableKind", pTableKind);
    CStringFacilities.addInStringDescr(wSB, "TableIdx",   pTableIdx);
    CStringFacilities.addInStringDescr(wSB, "pnfoIdx",    pInfoIdx);
    return wSB.toString();
  }
}
