/*
 * Holds the state of one request for a connection data file of a given kind. That state is the
 * conn file chosen from the kind, the XML text or DOM obtained, any exception set, and an optional
 * trace. The constructor picks the CConnFile subclass that matches the kind. When the info flag is
 * "true", it also starts a trace buffer with a request header. Setting XML or an exception appends
 * trace lines as a side effect. getReplyText closes the trace and returns it followed by the XML,
 * or returns the bare XML when tracing is off.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDom;

import org.w3c.dom.Document;

public class CConnDataRequest extends CConnBaseObject {

  /**
   * The factories pass null as the info flag, so requests built through them never collect a
   * trace.
   */
  static CConnDataRequest newRequestForLangs(CConnBaseObject aFather, String aApplicationId) {
    return new CConnDataRequest(aFather, aApplicationId, CConnDataServer.KIND_X3LANGS, null);
  }

  static CConnDataRequest newRequestForLibs(CConnBaseObject aFather, String aApplicationId) {
    return new CConnDataRequest(aFather, aApplicationId, CConnDataServer.KIND_X3LIBS, null);
  }

  static CConnDataRequest newRequestForLibsLangs(CConnBaseObject aFather, String aApplicationId) {
    return new CConnDataRequest(aFather, aApplicationId, CConnDataServer.KIND_X3LIBSLANGS, null);
  }

  /**
   * Placed between the trace text and the XML in getReplyText, so a reader can split the two.
   */
  static final String INFOS_SEPARATOR = "\n" + "##########" + "\n";
  static final String LINE = "--------------------------------------------------";
  static final String MESS_ADJUSTED_FILE = "Adjusted file:%s";
  static final String MESS_DESCR_STAMP = "Stamp [%s] of the description [%s]";
  static final String MESS_DURATION = "Duration [%s]";
  static final String MESS_FIRST_APP = "Use first application [%s].";
  static final String MESS_FOLDER_ARCHIVE = "Folder [%s] archive of [%s].";
  static final String MESS_GET_LOCAL = "Read loca file [%s].";
  static final String MESS_NEW_REQUEST = "Request [%s]";
  static final String MESS_NO_CONNFILE = "no connfile available.";
  static final String MESS_NOT_150 = "[%s] is not a solution 150";
  static final String MESS_SRV_STAMP = "Stamp [%s] returned by server.";
  static final String MESS_XML_SIZE = "Xml size [%s]";
  static final String TRUE = "true";

  private CConnFile pConnFile = null;
  private Document pDom = null;
  private Exception pException = null;
  private StringBuilder pInfos = null;
  private final String pKindOfFile;
  private boolean pLocal = false;
  /**
   * Set when the object is built, so getDuration measures the request's age from construction.
   */
  private final long pStartTime = System.currentTimeMillis();
  /**
   * Guards pInfos, which is allocated only when this is true; every trace method checks it before
   * touching the buffer.
   */
  private boolean pWithInfo;
  private String pXml = null;

  public CConnDataRequest(CConnBaseObject aFather, String aApplicationId, String aKindOfFile, String aWithInfo) {
    super(aFather);
    pKindOfFile = aKindOfFile;
    // The kind must already be stored, because initConnFile tests it. The conn file must exist
    // before initWithInfos, because the request header describes it.
    initConnFile(aApplicationId);
    initWithInfos(aWithInfo);
  }

  /**
   * Each entry is prefixed with a newline, so the header written by addInfoNewRequest stays on the
   * first line.
   */
  public void addInfo(String aInfo) {
    if (isWithInfo()) {
      pInfos.append('\n').append(aInfo);
    }
  }

  public void addInfoArchiveFolder(String aOldFoder) {
    if (isWithInfo()) {
      addInfo(String.format(MESS_FOLDER_ARCHIVE, aOldFoder, pConnFile.getFolder()));
      addInfo(String.format(MESS_ADJUSTED_FILE, pConnFile.toStringDescr()));
    }
  }

  public void addInfoDescrDom(CDescrDom aDescrDom) {
    if (isWithInfo()) {
      addInfo(String.format(MESS_DESCR_STAMP, aDescrDom.getTimeStampFormated(), aDescrDom.getKey()));
    }
  }

  private void addInfoDuration() {
    if (isWithInfo()) {
      addInfo(String.format(MESS_DURATION, getFormatedDuration()));
    }
  }

  public void addInfoFirstFolder() {
    if (isWithInfo()) {
      addInfo(String.format(MESS_FIRST_APP, pConnFile.getApplicationId()));
      addInfo(String.format(MESS_ADJUSTED_FILE, pConnFile.toStringDescr()));
    }
  }

  public void addInfoGetLocal(String aFileName) {
    if (isWithInfo()) {
      addInfo(String.format(MESS_GET_LOCAL, aFileName));
    }
  }

  /**
   * Writes the header with no leading newline. If the kind matched none of the three known kinds,
   * no conn file exists and a notice is written instead.
   */
  private void addInfoNewRequest() {
    if (isWithInfo()) {
      pInfos.append(String.format(MESS_NEW_REQUEST, getKindOfFile()));
      if (hasConnFile()) {
        pConnFile.addDescrInSB(pInfos);
      } else {
        pInfos.append(MESS_NO_CONNFILE);
      }
    }
  }

  public void addInfoServerStamp() {
    if (isWithInfo()) {
      addInfo(String.format(MESS_SRV_STAMP, getConnFile().getStampFormated()));
    }
  }

  public void addInfoSolNot150() {
    if (isWithInfo()) {
      addInfo(String.format(MESS_NOT_150, getApplicationId()));
    }
  }

  private void addInfoThrowable(Throwable e) {
    if (isWithInfo()) {
      addInfo(LINE);
      addInfo(CException.eInString(e));
      addInfo(LINE);
    }
  }

  private void addInfoXml() {
    if (isWithInfo()) {
      addInfo(String.format(MESS_XML_SIZE, String.valueOf(getXmlSize())));
    }
  }

  /**
   * Delegates to the conn file, so this needs a request whose kind produced one.
   */
  public String getApplicationId() {
    return getConnFile().getApplicationId();
  }

  public CConnFile getConnFile() {
    return pConnFile;
  }

  public Document getDom() {
    return pDom;
  }

  public long getDuration() {
    return System.currentTimeMillis() - pStartTime;
  }

  public Exception getException() {
    return pException;
  }

  public String getFormatedDuration() {
    return CStringFacilities.time2StringMMSSmmm(getDuration());
  }

  /**
   * Reports 0 when tracing is off, since pInfos is then null.
   */
  private int getInfosSize() {
    return isWithInfo() ? pInfos.length() : 0;
  }

  public String getKindOfFile() {
    return pKindOfFile;
  }

  /**
   * Appends the duration and the separator on every call, so a second call repeats them. The
   * capacity is 128 plus the trace and XML lengths. With a 200-character trace and no XML it is
   * 128 + 200 - 1 = 327, because getXmlSize gives -1.
   */
  public String getReplyText() {
    if (isWithInfo()) {
      addInfoDuration();
      addInfo(INFOS_SEPARATOR);
      int wSize = 128;
      wSize += getInfosSize();
      wSize += getXmlSize();
      StringBuilder wSb = new StringBuilder(wSize);
      wSb.append(pInfos);
      if (hasValidXml()) {
        wSb.append(getXml());
      }
      return wSb.toString();
    } else {
      // Without tracing, the stored XML is returned as is, which may be null or empty.
      return getXml();
    }
  }

  public String getXml() {
    return pXml;
  }

  private int getXmlSize() {
    // Gives -1 for null or empty XML, so the trace then reads "Xml size [-1]".
    return hasValidXml() ? pXml.length() : -1;
  }

  public boolean hasConnFile() {
    return pConnFile != null;
  }

  public boolean hasDom() {
    return getDom() != null;
  }

  public boolean hasException() {
    return getException() != null;
  }

  public boolean hasValidXml() {
    return pXml != null && pXml.length() > 0;
  }

  private void initConnFile(String aApplicationId) {
    // Kinds are matched ignoring case. An unmatched kind leaves pConnFile null and hasConnFile
    // false.
    if (isX3LangsRequest()) {
      setConnFile(new CConnFileConnectx3langs(this, aApplicationId));
    } else if (isX3LibsRequest()) {
      setConnFile(new CConnFileConnectx3libs(this, aApplicationId));
    } else if (isX3LibsLangsRequest()) {
      setConnFile(new CConnFileConnectx3libslangs(this, aApplicationId));
    }
  }

  private void initWithInfos(String aWithInfo) {
    // Only "true" in any letter case enables tracing; null, empty or any other text disables it.
    pWithInfo = aWithInfo != null && aWithInfo.length() > 0 && aWithInfo.equalsIgnoreCase(TRUE);

    if (isWithInfo()) {
      pInfos = new StringBuilder();
      addInfoNewRequest();
    }
  }

  public boolean isLocalXml() {
    return pLocal;
  }

  private boolean isWithInfo() {
    return pWithInfo;
  }

  public boolean isX3LangsRequest() {
    return CConnDataServer.KIND_X3LANGS.equalsIgnoreCase(pKindOfFile);
  }

  public boolean isX3LibsLangsRequest() {
    return CConnDataServer.KIND_X3LIBSLANGS.equalsIgnoreCase(pKindOfFile);
  }

  public boolean isX3LibsRequest() {
    return CConnDataServer.KIND_X3LIBS.equalsIgnoreCase(pKindOfFile);
  }

  void setConnFile(CConnFile aConnFile) {
    pConnFile = aConnFile;
  }

  public void setDom(Document aDom) {
    pDom = aDom;
  }

  /**
   * Records the exception and writes its text into the trace between two rule lines.
   */
  public void setException(Exception e) {
    pException = e;
    addInfoThrowable(e);
  }

  /**
   * Marks the XML as read locally and then stores it. setXml never clears this flag, so it stays
   * set once raised.
   */
  public void setLocalXml(String aXml) {
    pLocal = true;
    setXml(aXml);
  }

  public void setXml(String aXml) {
    pXml = aXml;
    addInfoXml();
  }

}
