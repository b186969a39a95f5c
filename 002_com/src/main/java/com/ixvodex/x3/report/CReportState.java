/*
 * Carries the outcome of one report request: an int status code, one message string, an optional
 * result file name, and a result held either as text in a StringBuilder or as an IBytesBuffer.
 * CServerCaller builds instances from print server replies. It passes the code and the reply text
 * to the constructor and attaches bytes through setBytesBuffer. isOk splits the codes into
 * progress or success versus failure. getBufferKind and getBufferLength report which buffer is
 * present, preferring the text one when both are set.
 */
package com.ixvodex.x3.report;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IBytesBuffer;

public class CReportState {

  /**
   * Default code of the no-argument constructor; isOk returns false for it and stateToString maps
   * it to "UNKNOWN".
   */
  public static final int   UNKNOWN                  = -1;
  public static final int   REPSTATE_NEW             = -257;

  public static final int   REPSTATE_LAUNCHED        = 4;

  public static final int   REPSTATE_STARTED         = 0;

  public static final int   REPSTATE_STARTED_ReadingInProgress = 1;
  public static final int   REPSTATE_STARTED_ReadingFinished = 2;

  public static final int   REPSTATE_FINISHED        = 5;
  public static final int   REPSTATE_RESULT_OK       = 50;
  /**
   * Codes from here down to REPSTATE_ERR_CRYSTAL_CANCEL are failures: isOk returns false for each
   * of them.
   */
  public static final int   REPSTATE_ERR_JOB_RESULT_FILEERROR = 96;
  public static final int   REPSTATE_ERR_JOB_STATUS_TECHERROR = 97;
  public static final int   REPSTATE_ERR_JOB_STATUS_NOTFOUND = 98;
  public static final int   REPSTATE_ERR_JOB_PROCESS_ERROR = 99;
  public static final int   REPSTATE_ERR_CRYSTAL_ERROR  = 6;
  public static final int   REPSTATE_ERR_CRYSTAL_CANCEL = 7;

  /**
   * Joins successive messages into the single pMessage string; for example, addMessage("a") then
   * addMessage("b") gives "a__x__b".
   */
  public static final String LINE_SEP                = "__x__";

  /**
   * Values returned by getBufferKind; 0 means no buffer, and kindToString turns it into "UNKNOWN".
   */
  public static final int    BUFF_BYTE               = 1;
  public static final int    BUFF_STRING             = 2;

  /**
   * Starting capacity, 4096 chars, of the text buffer when addBuffer creates it on first use.
   */
  private static final int   OVERSIZE                = 2048 * 2;

  private int                pState;

  /**
   * Null until a message is set; all messages share this one string, so getNbMessage never exceeds
   * 1.
   */
  private String             pMessage                = null;

  private String             pResultFileName         = null;

  /* Buffer de resultat sous la forme d'une chaine. */
  private StringBuilder      pSB                     = null;

  /* Buffer de resultat sous la forme d'octets. */
  private IBytesBuffer       pBB;

  public CReportState() {
    this(UNKNOWN, null);
  }

  public CReportState(int aState) {
    this(aState, null);
  }

  public CReportState(int aState, String aMessages) {
    pState = aState;
    setMessages(aMessages);
  }

  /**
   * The first call creates the builder and later calls append, so text accumulates in call order.
   */
  public void addBuffer(String aBuffer) {
    if (pSB == null) {
      pSB = new StringBuilder(OVERSIZE);
    }
    pSB.append(aBuffer);
  }

  /**
   * Package-private; CServerCaller.getJobResult fills it with the bytes of a reply that carries
   * binary data.
   */
  void setBytesBuffer(IBytesBuffer aBytesBuffer) {
    pBB = aBytesBuffer;
  }

  public void addMessage(String aMessage) {
    if (pMessage == null) {
      pMessage = aMessage;
    } else {
      pMessage = pMessage.concat(LINE_SEP).concat(aMessage);
    }
  }

  public StringBuilder getBuffer() {
    return pSB;
  }

  public int getBufferLen() {
    return getBufferLength();
  }

  public String getBufferString() {
    if (pSB == null) {
      return null;
    }
    return pSB.toString();
  }

  public IBytesBuffer getBytesBuffer() throws Exception {
    if (pBB == null) {
      return null;
    }
    return pBB;
  }

  public int getBufferKind() {
    if (hasBufferString()) {
      return BUFF_STRING;
    }
    if (hasBufferByte()) {
      return BUFF_BYTE;
    }

    return 0;
  }

  /**
   * The long byte length is narrowed with intValue, so values past Integer.MAX_VALUE do not keep
   * their value.
   */
  public int getBufferLength() {
    if (hasBufferString()) {
      return pSB.length();
    }
    if (hasBufferByte()) {
      return new Long(pBB.getLength()).intValue();
    }

    return 0;
  }

  public String getMessage() {
    return getMessage(0);
  }

  /* Un seul message est conserve : l'index est ignore. */
  public String getMessage(int aIndex) {
    return pMessage;
  }

  public int getNbMessage() {
    if (hasMessage()) {
      return 1;
    }
    return 0;
  }

  public String getResultFileName() {
    return pResultFileName;
  }

  public int getState() {
    return pState;
  }

  public String getStateString() {
    return stateToString(pState);
  }

  public boolean hasBuffer() {
    return hasBufferString() || hasBufferByte();
  }

  public boolean hasBufferByte() {
    return pBB != null;
  }

  public boolean hasBufferString() {
    return pSB != null;
  }

  public boolean hasMessage() {
    return pMessage != null;
  }

  public boolean hasResultFileName() {
    return pResultFileName != null;
  }

  /**
   * Replaces any existing text buffer and discards its content; aLen is only the starting
   * capacity.
   */
  public void initBufferString(int aLen) {
    pSB = new StringBuilder(aLen);
  }

  /**
   * Progress codes count as ok alongside RESULT_OK, so a launched or running job is not treated as
   * an error.
   */
  public boolean isOk() {
    boolean wOk = true;

    switch (pState) {
      case REPSTATE_NEW:
      case REPSTATE_STARTED:
      case REPSTATE_STARTED_ReadingInProgress:
      case REPSTATE_STARTED_ReadingFinished:
      case REPSTATE_LAUNCHED:
      case REPSTATE_FINISHED:
      case REPSTATE_RESULT_OK:
        wOk = true;
        break;
      default:
        wOk = false;
        break;
    }
    return wOk;
  }

  /**
   * Hands the text to CXStringUtils.strReplaceAll with "\n" and LINE_SEP, the separator addMessage
   * also uses; a null argument leaves pMessage null.
   */
  private void setMessages(String aMessages) {
    if (aMessages != null) {
      pMessage = CXStringUtils.strReplaceAll(aMessages, "\n", CReportState.LINE_SEP);
    }
  }

  void setResultFileName(String aFileName) {
    pResultFileName = aFileName;
  }

  public void setState(int aState) {
    pState = aState;
  }

  public static String kindToString(int aState) {
    switch (aState) {
      case BUFF_BYTE:
        return "BYTE";
      case BUFF_STRING:
        return "STRING";

      default:
        return "UNKNOWN";
    }
  }

  /**
   * Codes without a case here, such as UNKNOWN and REPSTATE_ERR_JOB_RESULT_FILEERROR, yield
   * "UNKNOWN".
   */
  public static String stateToString(int aState) {
    switch (aState) {
      case REPSTATE_ERR_CRYSTAL_CANCEL:
        return "CANCEL_CRYSTAL";
      case REPSTATE_ERR_CRYSTAL_ERROR:
        return "ERROR_CRYSTAL";
      case REPSTATE_ERR_JOB_PROCESS_ERROR:
        return "ERROR_JOB_PROCESS_ERROR";
      case REPSTATE_ERR_JOB_STATUS_NOTFOUND:
        return "ERROR_JOB_STATUS_NOTFOUND";
      case REPSTATE_ERR_JOB_STATUS_TECHERROR:
        return "ERROR_JOB_STATUS_TECHERROR";
      case REPSTATE_FINISHED:
        return "FINISHED";
      case REPSTATE_NEW:
        return "NEW";
      case REPSTATE_LAUNCHED:
        return "LAUNCHED";
      case REPSTATE_STARTED:
        return "STARTED";
      case REPSTATE_STARTED_ReadingInProgress:
        return "STARTED_ReadingInProgress";
      case REPSTATE_STARTED_ReadingFinished:
        return "STARTED_ReadingFinished";
      case REPSTATE_RESULT_OK:
        return "RESULT_OK";

      default:
        return "UNKNOWN";
    }
  }

  @Override
  public String toString() {
    return toStringDescr();
  }

  /**
   * Lists state, message, buffer kind and buffer length through
   * CStringFacilities.addInStringDescr; the result file name is not included.
   */
  public String toStringDescr() {
    StringBuilder wSB = new StringBuilder();

    CStringFacilities.addInStringDescr(wSB, "state", getStateString());
    CStringFacilities.addInStringDescr(wSB, "mess", getMessage());
    CStringFacilities.addInStringDescr(wSB, "buffer kind", kindToString(getBufferKind()));
    CStringFacilities.addInStringDescr(wSB, "buffer len", getBufferLength());

    return wSB.toString();
  }

}
