/*
 * Tracks the lifecycle of sequences in a process-wide registry and releases references held by
 * sequences that have ended. Sequence code reports each step through the static hooks
 * instanciateSeq, startSeq, endSeq and finalizeSeq, which add, update and remove a
 * CSequenceDescriptor keyed by the sequence's hashCode. A daemon thread owned by the single
 * instance wakes every four seconds and scans the registry. For each descriptor still in state
 * ENDED, it finds the live thread with the same name and calls releaseRefs on it. After end() is
 * called, registrations, state changes and removals are refused and only traced, while toXml and
 * toMultiLineXml dump the registry for diagnostics.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomOutputFormat;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class CSequenceCleaner implements Runnable {

  /**
   * Attribute and tag names used by addXmlInfos and buildDocReply for the diagnostic XML.
   */
  static final String ATTR_CREATED = "nbcreated";
  static final String ATTR_IDX = "idx";
  static final String ATTR_SIZE = "size";

  /**
   * Size of the array handed to Thread.enumerate in findThread, which bounds how many threads a
   * search can look at.
   */
  static final int MAX_THREAD = 100;

  /**
   * Created when the class is loaded, and its constructor starts the cleaner thread, so the static
   * hooks always reach a running instance.
   */
  private static CSequenceCleaner sSequenceCleaner = new CSequenceCleaner();

  static final String TAG_SCLEANER = "sequencecleaner";
  static final String TAG_SEQUENCE = "sequence";
  static final String TAG_SEQUENCES = "sequences";

  private static final String THREAD_NAME_PREFIXE = "X3";

  /**
   * Setting ENDED stamps the descriptor's end time, which makes it a candidate for the next
   * cleaning pass.
   */
  static void endSeq(CSequence aSequence) {
    sSequenceCleaner.setStateSeq(aSequence, ESeqState.ENDED);
  }

  /**
   * Drops the sequence's descriptor from the registry, so it is no longer reported or cleaned.
   */
  static void finalizeSeq(CSequence aSequence) {
    sSequenceCleaner.removeSeq(aSequence, ESeqState.FINALIZED);
  }

  public static CSequenceCleaner getSequenceCleaner() {
    return sSequenceCleaner;
  }

  /**
   * Until a tracer is set, all trace output is skipped and errors reach stderr only if setStdErrOn
   * was called.
   */
  public static void initTracer(ITracer aTracer) {
    sSequenceCleaner.doSetTracer(aTracer);
  }

  /**
   * Must come before startSeq or endSeq, which report an error through showError when no
   * descriptor exists for the sequence.
   */
  static void instanciateSeq(CSequence aSequence) {
    sSequenceCleaner.putNewSeq(aSequence, ESeqState.INITIALIZED);
  }

  public static void setStdErrOn() {
    sSequenceCleaner.doSetStdErrOn();
  }

  static void startSeq(CSequence aSequence) {
    sSequenceCleaner.setStateSeq(aSequence, ESeqState.STARTED);
  }

  /**
   * Loop flag for run(), cleared by end() and read under the instance lock.
   */
  private boolean pContinue;
  /**
   * Keyed by CSequence.hashCode(); a second put with the same key replaces the first entry and is
   * reported by putNewSeq.
   */
  ConcurrentHashMap<Integer, CSequenceDescriptor> pDescriptors;
  /**
   * Total of sequences ever registered; it is never decremented, unlike the map size.
   */
  private int pNbSeq;
  private boolean pStdErrOn;
  private Thread pThread;

  private ITracer pTracer;

  private CSequenceCleaner() {
    pContinue = true;
    pTracer = null;
    pStdErrOn = false;
    pDescriptors = new ConcurrentHashMap<Integer, CSequenceDescriptor>();

    initThread();

  }

  private synchronized void addOneSeq() {
    pNbSeq++;
  }

  /**
   * Appends a sequences element with the created total and the current map size, then one sequence
   * child per descriptor, numbered from 0 in the map's iteration order. Any failure goes to
   * showError, so the caller still gets a partial document.
   */
  private synchronized void addXmlInfos(Element aCleanerElmt) {
    try {
      Element wSeqsElmt = aCleanerElmt.getOwnerDocument().createElement(TAG_SEQUENCES);
      aCleanerElmt.appendChild(wSeqsElmt);
      wSeqsElmt.setAttribute(ATTR_CREATED, String.valueOf(getNbSeq()));
      wSeqsElmt.setAttribute(ATTR_SIZE, String.valueOf(pDescriptors.size()));

      Iterator<Map.Entry<Integer, CSequenceDescriptor>> wDescriptors = pDescriptors.entrySet().iterator();
      int wIdx = 0;
      while (wDescriptors.hasNext()) {
        CSequenceDescriptor wDescriptor = wDescriptors.next().getValue();

        Element wElmt = aCleanerElmt.getOwnerDocument().createElement(TAG_SEQUENCE);
        wSeqsElmt.appendChild(wElmt);
        wElmt.setAttribute(ATTR_IDX, String.valueOf(wIdx));
        wDescriptor.addXmlInfos(wElmt);
        wIdx++;
      }

    } catch (Throwable e) {
      showError(e);
    }

  }

  /**
   * Uses a null-object tracer when none is set, so the DOM wrapper always receives one; the root
   * carries a timestamp.
   */
  private CLDomDocument buildDocReply() {
    ITracer wTracer = pTracer != null ? pTracer : CTracerNull.getInstance();

    CLDomDocument wReplyDocument = new CLDomDocument(wTracer);
    CLDomElement wElemnt = wReplyDocument.createElement(TAG_SCLEANER);
    wElemnt.setAttribute("stamp", CDuration.getStampInStr());
    wReplyDocument.appendChild((CLDomNode) wElemnt);
    return wReplyDocument;
  }

  /**
   * The name is the prefix, the class simple name, '_' and System.nanoTime().
   */
  private String buildThreadName() {
    StringBuilder wSB = new StringBuilder();
    wSB.append(THREAD_NAME_PREFIXE);
    wSB.append(this.getClass().getSimpleName());
    wSB.append('_');
    wSB.append(System.nanoTime());

    return wSB.toString();
  }

  /**
   * The state moves to CLEANING before the search, so mustBeCleaned turns false and the descriptor
   * is handled only once per ENDED mark. If no matching thread is found, the descriptor stays in
   * CLEANING. Only a matching thread that is a CSequence gets releaseRefs and the CLEANED state.
   */
  private void clean(CSequenceDescriptor aDescriptor) {
    aDescriptor.setSeqState(ESeqState.CLEANING);
    if (isTraceCallsOn()) {
      trace("clean", aDescriptor.getName(), ESeqState.CLEANING);
    }

    // Matching is by name, ignoring case, among the threads reported by Thread.enumerate.
    Thread wThread = findThread(aDescriptor.getName());
    boolean isFound = wThread != null;
    boolean isSequence = isFound && (wThread instanceof CSequence);

    if (isSequence) {
      if (this.isTraceDebugOn()) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("clean");
        wTB.appendDescr("NbSeq", getNbSeq());
        wTB.appendDescr("Name", aDescriptor.getName());
        wTB.appendDescr("Found", isFound);
        wTB.appendDescr("isSequence", isSequence);

        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

      ((CSequence) wThread).releaseRefs();
      aDescriptor.setSeqState(ESeqState.CLEANED);
      trace("clean", aDescriptor.getName(), ESeqState.CLEANED);
    }

  }

  private synchronized void doSetStdErrOn() {
    pStdErrOn = true;
  }

  /**
   * The cleaner thread sees the cleared flag only after its current 4 s sleep and any pass in
   * progress, so the 5 s join may return with it still alive; the trace reports that. Exceptions
   * from the join are ignored.
   */
  public void end() {

    setContinue(false);
    try {
      if (pThread.isAlive()) {
        pThread.join(5000);
      }
    } catch (Exception e) {
    }

    if (isTraceCallsOn()) {
      traceFormated("end", "ended isAlive=[%b]", pThread.isAlive());
    }
  }

  /**
   * Returns the first thread whose name equals aName ignoring case, or null. When buffer tracing
   * is on, one record gives the thread count and a second lists the names checked and whether a
   * match was found.
   */
  private Thread findThread(String aName) {
    Thread wFoundThread = null;
    CTraceBuffer wTB = null;
    if (this.isTraceBufferOn()) {
      wTB = pTracer.popTraceBuffer();
    }

    try {
      // Thread.enumerate copies at most the array's length, so the search covers no more than
      // MAX_THREAD threads.
      Thread[] wThreads = new Thread[MAX_THREAD];
      int wNbThread = Thread.enumerate(wThreads);
      if (wNbThread > MAX_THREAD) {
        if (isTraceCallsOn()) {
          traceFormated("findThread", "Too much threads: [%b]>[%d]. Limit find !", wNbThread, MAX_THREAD);
        }
        wNbThread = MAX_THREAD;
      }

      if (wTB != null) {
        wTB.appendMethodName("findThread");
        wTB.appendDescr("NbThread", wNbThread);
        pTracer.trace(this, 9, wTB);
        // The buffer is reset and reused for the per-thread listing that is traced at the end.
        wTB.delete();

        wTB.appendMethodName("findThread");
      }

      for (int wI = 0; wI < wNbThread; wI++) {
        Thread wThread = wThreads[wI];

        if (wThread != null) {
          String wName = wThread.getName();
          if (wTB != null) {
            wTB.appendDescr("Thread", wI, wName);
          }

          if (wName.equalsIgnoreCase(aName)) {
            wFoundThread = wThread;
            break;
          }
        }
      }

    } catch (Exception e) {
      showError(e);
    }

    if (wTB != null) {
      wTB.appendDescr("Found", wFoundThread != null);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    return wFoundThread;
  }

  private synchronized boolean getContinue() {
    return pContinue;
  }

  private synchronized int getNbSeq() {
    return pNbSeq;
  }

  /**
   * Daemon thread, so it does not keep the JVM running.
   */
  private void initThread() {
    pThread = new Thread(this);
    pThread.setDaemon(true);
    pThread.setName(buildThreadName());
    pThread.start();
  }

  private synchronized boolean isStdErrOn() {
    return (pStdErrOn);
  }

  private boolean isTraceDebugOn() {
    return hasTracer() && pTracer.isTraceDebugOn();
  }

  private boolean isTraceCallsOn() {
    return hasTracer() && pTracer.isTraceCallsOn();
  }

  private boolean isTraceBufferOn() {
    return hasTracer() && pTracer.isTraceBufferOn();
  }

  private boolean hasTracer() {
    return pTracer != null;
  }

  /**
   * Runs under the instance lock, so removeSeq waits until the pass ends. Every descriptor with an
   * end time counts as died and is summarized as " 1<descr> ; 2<descr>". Only those still in ENDED
   * are cleaned.
   */
  private synchronized void lookAtSequences() {
    try {
      Iterator<Map.Entry<Integer, CSequenceDescriptor>> wDescriptors = pDescriptors.entrySet().iterator();
      StringBuilder wSB = new StringBuilder();
      int wNbDied = 0;
      while (wDescriptors.hasNext()) {
        CSequenceDescriptor wDescriptor = wDescriptors.next().getValue();
        if (wDescriptor.mustBeFinalized()) {
          wNbDied++;
          if (wNbDied > 1) {
            wSB.append(' ').append(';');
          }
          wSB.append(' ');
          wSB.append(wNbDied);
          wDescriptor.addDescrInSB(wSB);

          if (wDescriptor.mustBeCleaned()) {
            clean(wDescriptor);
          }
        }
      }

      if (this.isTraceDebugOn()) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("lookAtSeq");
        wTB.appendDescr("nbSeq", getNbSeq());
        wTB.appendDescr("nbDescriptors", pDescriptors.size());
        wTB.appendDescr("nbDiedSeqs", wNbDied);
        if (wNbDied > 0) {
          wTB.appendDescr("DiedSeqs", wSB.toString());
        }

        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

    } catch (Throwable e) {
      showError(e);
    }

  }

  /**
   * An existing entry with the same key is replaced and the event goes to showError instead of the
   * trace. The created total is incremented either way.
   */
  private void putNewSeq(CSequence aSequence, ESeqState aSeqState) {
    if (getContinue()) {
      CSequenceDescriptor wPreviousDescriptor = pDescriptors.put(Integer.valueOf(aSequence.hashCode()),
          new CSequenceDescriptor(aSequence.getName(), aSeqState));
      addOneSeq();

      if (wPreviousDescriptor != null) {
        String wMess = String.format("Can't find the sequence [%s] to remove it.", aSequence.getName());
        showError(new Exception(wMess));
      } else {
        if (isTraceCallsOn()) {
          trace("putNewSeq", aSequence, aSeqState);
        }
      }
    } else {
      traceFormated("putNewSeq", "DON'T STORE SEQ. getContinue=[%b] seq=[%s] state=[%s]", getContinue(),
          aSequence.getName(), aSeqState.name());
    }

  }

  /**
   * Synchronized with lookAtSequences, so a descriptor is not removed in the middle of a pass; a
   * missing key is reported through showError.
   */
  private synchronized void removeSeq(CSequence aSequence, ESeqState aSeqState) {
    if (getContinue()) {
      CSequenceDescriptor wRemovedDescriptor = pDescriptors.remove(Integer.valueOf(aSequence.hashCode()));

      if (wRemovedDescriptor == null) {
        String wMess = String.format("Can't find the sequence [%s] to remove it.", aSequence.getName());
        showError(new Exception(wMess));
      } else {
        if (isTraceCallsOn()) {
          trace("removeSeq", aSequence, aSeqState);
        }
      }
    } else {
      traceFormated("removeSeq", "DON'T REMOVE SEQ. getContinue=[%b] seq=[%s] state=[%s]", getContinue(),
          aSequence.getName(), aSeqState.name());
    }

  }

  /**
   * The flag is read only after each 4 s sleep, and a scan happens only when the map is non-empty.
   */
  @Override
  public void run() {
    if (isTraceCallsOn()) {
      traceFormated("run", "started isAlive=[%b]", pThread.isAlive());
    }

    while (getContinue()) {
      sleep(4000);
      if (!pDescriptors.isEmpty()) {
        lookAtSequences();
      }
    }
  }

  private synchronized void setContinue(boolean aContinue) {
    pContinue = aContinue;
  }

  /**
   * The descriptor is updated in place; a move to ENDED also stamps the end time inside
   * setSeqState.
   */
  private void setStateSeq(CSequence aSequence, ESeqState aSeqState) {
    if (getContinue()) {
      CSequenceDescriptor wSequenceDescriptor = pDescriptors.get(Integer.valueOf(aSequence.hashCode()));
      if (wSequenceDescriptor != null) {
        wSequenceDescriptor.setSeqState(aSeqState);
        trace("setStateSeq", aSequence, aSeqState);

      } else {
        String wMess = String.format("Can't find the sequence [%s] to set state [%s]", aSequence.getName(),
            aSeqState.name());
        showError(new Exception(wMess));
      }
    } else {
      traceFormated("setStateSeq", "DON'T SET STATE SEQ. getContinue=[%b] seq=[%s] state=[%s]", getContinue(),
          aSequence.getName(), aSeqState.name());
    }
  }

  private void doSetTracer(ITracer aTracer) {
    pTracer = aTracer;
  }

  /**
   * Errors go to the tracer when call tracing is on, otherwise to stderr if it was enabled, and
   * are otherwise dropped.
   */
  private void showError(Throwable e) {
    if (this.isTraceCallsOn()) {
      pTracer.trace(this, e);
    } else if (this.isStdErrOn()) {
      e.printStackTrace();
    }
  }

  /**
   * An interruption just ends the sleep early, after which run re-checks the flag.
   */
  private void sleep(long aTempo) {
    try {
      Thread.sleep(aTempo);
    } catch (Throwable e) {
      // empty
    }
  }

  /**
   * Builds the root, fills it under the lock in addXmlInfos, then serializes it with the given
   * format.
   */
  private String toFormatedXml(CLDomOutputFormat aFormat) {
    CLDomDocument wReplyDocument = buildDocReply();
    addXmlInfos(wReplyDocument.getDocumentElement());
    String wReply = wReplyDocument.serialize(aFormat);

    return wReply;
  }

  public String toMultiLineXml() {
    return toFormatedXml(new CLDomOutputFormat(true, true));
  }

  public String toXml() {
    return toFormatedXml(CLDomOutputFormat.getOutputFormatForSubTree());
  }

  private void trace(String aMethod, CSequence aSequence, ESeqState aSeqState) {
    trace(aMethod, aSequence.getName(), aSeqState);

  }

  /**
   * Writes only when debug tracing is on; the buffer is borrowed from the tracer and handed back
   * after use.
   */
  private void trace(String aMethod, String aSeqName, ESeqState aSeqState) {
    if ((pTracer != null) && pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(aMethod);
      wTB.appendDescr("nbSeq", getNbSeq());
      wTB.appendDescr("nbDescriptors", pDescriptors.size());
      wTB.appendDescr("Sequence", aSeqName);
      wTB.appendDescr("aSeqState", aSeqState.name());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * aArgs are applied through String.format, so aFormat must match their count and types.
   */
  private void traceFormated(String aMethod, String aFormat, Object... aArgs) {
    if ((pTracer != null) && pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(aMethod);
      wTB.append(' ');
      wTB.append(String.format(aFormat, aArgs));

      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

  }

}
