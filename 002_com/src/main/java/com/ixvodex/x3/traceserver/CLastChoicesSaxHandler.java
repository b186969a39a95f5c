/*
 * Receives parse callbacks while CLastChoices.load reads its saved XML file, and copies each
 * recognised element's content into that CLastChoices through its setters. Only startElement does
 * work: it traces the element name and content at level 9, then picks a setter by matching the
 * element name against the CLastChoices label constants. Any other name, including the
 * LAST_CHOICES root, is ignored. Error, warning and the remaining callbacks are empty, so this
 * handler takes no action of its own on bad input.
 */
package com.ixvodex.x3.traceserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;

/**
 * <code>CLastChoicesSaxHandler</code>
 * <p>
 * Xml handler for CLastChoices
 * </p>
 * 
 */
class CLastChoicesSaxHandler implements CXmlSaxHandler {

  /** LastChoices */
  CLastChoices                pLastChoices = null;

  /** Tracer */
  ITracer                     pTracer      = null;

  /**
   * Constructor with LastChoices and Tracer
   * 
   * @param aLastChoices Las choices
   * @param aTracer Tracer
   */
  CLastChoicesSaxHandler(CLastChoices aLastChoices, ITracer aTracer) {
    pLastChoices = aLastChoices;
    pTracer = aTracer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void elementComment(String aContent) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void elementData(String aContent) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void endElement(String aName) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void error(CXmlException ex) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fatalError(CXmlException ex) throws CXmlException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void localAddLineObj(Object aObject, int aLevel, String aLine) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startDocument() {
  }

  /**
   * Handle an Element
   * 
   * @param aName Name of element
   * @param aAttrs Attributs
   * @param aContent Content
   */
  @Override
  public void startElement(String aName, CXmlAttributs aAttrs, String aContent) {
    
    // The trace buffer is taken from the tracer here and handed back at 626; keep both calls
    // paired.
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName( "startElement" );
    wTB.appendDescr("Name", aName );
    // keep the ftp password out of the trace
    wTB.appendDescr("Content", CLastChoices.LAST_FTP_PASS.equals(aName) ? "****" : aContent );

    pTracer.trace( this, 9, wTB );

    pTracer.pushTraceBuffer(wTB);

    // Names are matched exactly with equals against the same constants toXml writes, so a saved
    // file maps back to the field it came from.
    if (CLastChoices.LAST_FTP_HOSTNAME.equals(aName)) {
      pLastChoices.setLastFtpHostName(aContent);

    } else if (CLastChoices.LAST_FTP_USER.equals(aName)) {
      pLastChoices.setLastFtpUserId(aContent);

    } else if (CLastChoices.LAST_FTP_PASS.equals(aName)) {
      pLastChoices.setLastFtpPassword(aContent);

    } else if (CLastChoices.LAST_FTP_FILENAME.equals(aName)) {
      pLastChoices.setLastFtpFileName(aContent);

    } else if (CLastChoices.LAST_STORAGE_FILE_PATH.equals(aName)) {
      // Unlike the FTP and trace-file setters, this one assigns only when isModified reports a
      // change and traces the result; the returned flag is discarded here.
      pLastChoices.setLastStorageFilePath(aContent);

    } else if (CLastChoices.LAST_SAVE_TRACE_DIR.equals(aName)) {
      pLastChoices.setLastSaveTraceDirectory(aContent);

    } else if (CLastChoices.LAST_SAVE_TRACE_FILE.equals(aName)) {
      pLastChoices.setLastSaveTraceFile(aContent);

    } else if (CLastChoices.LAST_BS.equals(aName)) {
      pLastChoices.setLastBufferSize(aContent);

    } else if (CLastChoices.LAST_LF.equals(aName)) {
      // Empty content is still stored, since no branch checks aContent before calling its setter.
      pLastChoices.setLastLookAndFeel(aContent);

    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void warning(CXmlException ex) {
  }

}
