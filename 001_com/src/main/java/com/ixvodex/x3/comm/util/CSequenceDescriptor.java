/*
 * Holds the name, state and timestamps of one registered sequence and derives from them whether it
 * must be finalized or cleaned. The end time stays -1 until the state is set to ENDED, and from
 * then on mustBeFinalized stays true. mustBeCleaned also needs the state to still be ENDED. The
 * descriptor writes itself as text or as XML attributes for the cleaner's diagnostics.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CStringFacilities;

import org.w3c.dom.Element;

class CSequenceDescriptor {
  static final String ATTR_CREATETIME = "createtime";
  static final String ATTR_NAME = "name";
  static final String ATTR_SINCE = "endedsince";
  static final String ATTR_STATE = "state";
  private long pEndTime;
  private String pName;
  private ESeqState pSeqState;
  private long pStartTime;

  CSequenceDescriptor(String aName, ESeqState aSeqState) {
    pName = aName;
    pStartTime = System.currentTimeMillis();
    pEndTime = -1;
    pSeqState = aSeqState;

  }

  StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, CSequenceDescriptor.ATTR_NAME, pName);
    CStringFacilities.addInStringDescr(aSB, CSequenceDescriptor.ATTR_STATE, getSeqState().name());
    CStringFacilities.addInStringDescr(aSB, CSequenceDescriptor.ATTR_SINCE, getEndedSince());
    CStringFacilities.addInStringDescr(aSB, CSequenceDescriptor.ATTR_CREATETIME,
        CStringFacilities.time2StringSepHHMMSSmmm(pStartTime, ':'));

    return aSB;
  }

  void addXmlInfos(Element aSequenceElmt) {
    aSequenceElmt.setAttribute(ATTR_NAME, pName);
    aSequenceElmt.setAttribute(ATTR_STATE, getSeqState().name());
    aSequenceElmt.setAttribute(ATTR_SINCE, String.valueOf(getEndedSince()));
    aSequenceElmt.setAttribute(ATTR_CREATETIME, CStringFacilities.time2StringSepHHMMSSmmm(pStartTime, ':'));
  }

  /**
   * Milliseconds since the end time, or -1 when not ended; for example, ended at 10000 and now
   * 10750 gives 750.
   */
  long getEndedSince() {
    return pEndTime > 0 ? System.currentTimeMillis() - pEndTime : -1;
  }

  String getName() {
    return pName;
  }

  ESeqState getSeqState() {
    return pSeqState;
  }

  boolean mustBeCleaned() {
    return mustBeFinalized() && getSeqState().isEnded();
  }

  boolean mustBeFinalized() {
    return pEndTime > 0;
  }

  /**
   * Only ENDED stamps the end time, so later states such as CLEANING keep the earlier stamp, while
   * a second ENDED overwrites it.
   */
  void setSeqState(ESeqState aSeqState) {
    pSeqState = aSeqState;
    if (aSeqState.isEnded()) {
      pEndTime = System.currentTimeMillis();
    }
  }

}
