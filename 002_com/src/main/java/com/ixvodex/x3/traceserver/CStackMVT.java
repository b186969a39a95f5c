package com.ixvodex.x3.traceserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;

/**
 * FIFO queue of viewer movements shared between threads. Every method that touches pLines is
 * synchronized.
 */
class CStackMVT {

  /** Label LIB_METHOD_AMVT */
  static final String  LIB_METHOD_AMVT = "appendMVT";


  /** Label LIB_NBMVTS */
  static final String  LIB_NBMVTS      = "NbMvts";

  /** List of events occured */
  private ArrayList<CViewerMvt> pLines;
  /** Tracer */
  private ITracer               pTracer;

  /**
   * Default constructor
   * 
   * @param aTracer Tracer
   */
  CStackMVT(ITracer aTracer) {
    super();
    pLines = new ArrayList<CViewerMvt>(128);
    pTracer = aTracer;
  }

  /**
   * Append one event
   * 
   * @param aViewerMvt Event
   */
  synchronized void appendMVT(CViewerMvt aViewerMvt) {

    pLines.add(aViewerMvt);

    int wNbLines = pLines.size();

    // Links the previous entry still in the queue to the new one, so its consumer can see the next
    // movement and colour. An entry appended into an empty queue gets no successor, even if one
    // was popped just before.
    if (wNbLines > 1) {
      CViewerMvt wPreviousMvt = pLines.get(wNbLines - 2);
      wPreviousMvt.setInfosNextMvt(aViewerMvt);
    }

    // Traced at level 9 on every append, with the queue size after the add.
    traceAppendMvt(wNbLines, aViewerMvt);
  }

  /**
   * Return if there is one event
   * 
   * @return if there is one event
   */
  synchronized boolean isExistMVT() {

    return (pLines.size() > 0) ? true : false;
  }

  /**
   * Return the first event and remove it from the stack
   * 
   * @return The first event and remove it from the stack
   */
  synchronized CViewerMvt popFirstMvt() {
    CViewerMvt wMvt = null;

    if (pLines.size() > 0) {
      // remove(0) shifts the remaining entries. Returns null when the queue is empty.
      wMvt = pLines.remove(0);
    }

    return wMvt;
  }

  /**
   * Trace service
   * 
   * @param aNbMvt Number of event
   * @param aViewerMvt Event
   */
  private void traceAppendMvt(int aNbMvt, CViewerMvt aViewerMvt) {
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_AMVT);
    wTB.appendDescr(LIB_NBMVTS, aNbMvt);
    aViewerMvt.addDescrInTB(wTB);
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);

  }

}
