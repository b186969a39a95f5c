package com.ixvodex.x3.traceserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.util.xml.CXmlParser;

import java.io.File;

/**
 * <code>CLastChoices</code>
 * <p>
 * Last choices of the user, loaded from and saved to an xml file
 * </p>
 */
class CLastChoices {

  /** Filename for last choices informations */
  private static final String FILENAME         = "X3_TraceServer_LastChoices.xml";

  /** Label LAST_BUFFER_SIZE */
  static final String         LAST_BS          = "LAST_BUFFER_SIZE";
  /** Label LAST_CHOICES */
  static final String         LAST_CHOICES     = "LAST_CHOICES";
  /** Label LAST_FTPFILENAME */
  static final String         LAST_FTP_FILENAME  = "LAST_FTP_FILENAME";
  /** Label LAST_FTPHOSTNAME */
  static final String         LAST_FTP_HOSTNAME  = "LAST_FTP_HOSTNAME";
  /** Label LAST_FTPPASSWORD */
  static final String         LAST_FTP_PASS    = "LAST_FTP_PASS";
  /** Label LAST_FTPUSERID */
  static final String         LAST_FTP_USER    = "LAST_FTP_USER";
  /** Label LAST_LOOKANDFEEL */
  static final String         LAST_LF          = "LAST_LOOKANDFEEL";
  /** Label LAST_SAVETRACEDIR */
  static final String         LAST_SAVE_TRACE_DIR = "LAST_SAVE_TRACE_DIR";
  /** Label LAST_SAVETRACEFILE */
  static final String         LAST_SAVE_TRACE_FILE = "LAST_SAVE_TRACE_FILE";
  /** Label LAST_STORAGE_FILEPATH */
  static final String         LAST_STORAGE_FILE_PATH = "LAST_STORAGE_FILE_PATH";
  /** Storage File Path Value */
  static final String         STORAGE_FILE_PATH =
                                                  "C:\\TEMP\\Adonix_X3\\TRACE";

  /** Home Directory */
  private String                pHomeDirectory = System.getProperty("user.dir");

  /** Last Buffer Size */
  private String              pLastBufferSize  = null;

  /** Last storage filename for ftp transfer */
  private String              pLastFtpFileName = null;

  /** Last Ftp host name */
  private String              pLastFtpHostName = null;

  /** Last ftp password */
  private String              pLastFtpPassword = null;

  /** Last Ftp userId */
  private String              pLastFtpUserId   = null;

  /** Last LookAndFeel used */
  private String              pLastLookAndFeel = null;

  /** Last Saved Trace directory */
  private String              pLastSaveTraceDirectory = pHomeDirectory;

  /** Last Saved Trace file */
  private String              pLastSaveTraceFile = null;

  /** Last storage filepath */
  private String              pLastStorageFilePath = null;

  /** Tracer */
  private ITracer             pTracer;

  /** TraceServer */
  private CAppTraceServer     pTraceServer;

  /**
   * Constructor with TraceServer
   * 
   * @param aTraceServer TraceServer
   */
  CLastChoices(CAppTraceServer aTraceServer) {
    super();
    pTraceServer = aTraceServer;
    // The tracer must be set before load(), which traces the file path and any read or parse
    // error.
    pTracer = pTraceServer.getTracer();
    // Field initializers have already run, so values missing from the file keep their defaults
    // (null, or the home directory for the trace directory).
    load();
  }

  /**
   * Return infos
   * 
   * @return Description
   */
  String dump() {
    StringBuilder aSB = new StringBuilder();
    // Only these five choices are listed; the ftp host, user, password and file name are left out
    // of the dump.
    dumpOneInfoinSB(aSB, LAST_BS, getLastBufferSize());
    dumpOneInfoinSB(aSB, LAST_LF, getLastLookAndFeel());
    dumpOneInfoinSB(aSB, LAST_SAVE_TRACE_DIR, getLastSaveTraceDirectory());
    dumpOneInfoinSB(aSB, LAST_SAVE_TRACE_FILE, getLastSaveTraceFile());
    dumpOneInfoinSB(aSB, LAST_STORAGE_FILE_PATH, getLastStorageFilePath());

    return aSB.toString();
  }

  /**
   * Return aSb with a description of aId - aValue
   * 
   * @param aSB StringBuilder
   * @param aId Id
   * @param aValue Valeur
   * @return Description
   */
  private StringBuilder dumpOneInfoinSB(StringBuilder aSB, String aId,
      String aValue) {
    aSB.append('\n');
    aSB.append('\t');
    CStringFacilities.addInStringDescr(aSB, aId.toLowerCase(), aValue);

    return aSB;
  }

  /**
   * Return the value of last buffer size
   * 
   * @return The value of last buffer size
   */
  String getLastBufferSize() {
    return pLastBufferSize;
  }

  /**
   * Return the last storage filename use for ftp transfer
   * 
   * @return The last storage filename use for ftp transfer
   */
  String getLastFtpFileName() {
    return pLastFtpFileName;
  }

  /**
   * Return the last ftp host
   * 
   * @return The last ftp host
   */
  String getLastFtpHostName() {
    return pLastFtpHostName;
  }

  /**
   * Return the last ftp password
   * 
   * @return The last ftp password
   */
  String getLastFtpPassword() {
    return pLastFtpPassword;
  }

  /**
   * Return the last ftp userId
   * 
   * @return The last ftp userId
   */
  String getLastFtpUserId() {
    return pLastFtpUserId;
  }

  /**
   * Return the last LookAndFeel
   * 
   * @return The last LookAndFeel
   */
  String getLastLookAndFeel() {
    return pLastLookAndFeel;
  }

  /**
   * Return the last saved trace dir
   * 
   * @return The last saved trace dir
   */
  String getLastSaveTraceDirectory() {
    return pLastSaveTraceDirectory;
  }

  /**
   * Return the last saved trace file
   * 
   * @return The last saved trace file
   */
  String getLastSaveTraceFile() {
    return pLastSaveTraceFile;
  }

  /**
   * Return the last storage file path
   * 
   * @return The last storage file path
   */
  String getLastStorageFilePath() {
    // A null or empty path falls back to STORAGE_FILE_PATH, so this getter never returns null or
    // empty.
    return hasLastStorageFilePath() ? pLastStorageFilePath
                                   : STORAGE_FILE_PATH;
  }

  /**
   * Return if the storage path is filled
   * 
   * @return if the storage path is filled
   */
  boolean hasLastStorageFilePath() {
    // True only for a non-null path of at least one character.
    return(pLastStorageFilePath == null  || pLastStorageFilePath.length() <= 0 ) == false;
  }

  /**
   * Return if aValueB differs from aValueA
   * 
   * @param aValueA Old value
   * @param aValueB New value
   * @return if the value is modified or not
   */
  private boolean isModified(String aValueA, String aValueB) {
    // Null-safe inequality: null to null is unchanged, while null to a value and a value to null
    // both count as modified.
    return (aValueA != null && !aValueA.equals(aValueB))
        || (aValueA == null && aValueB != null);
  }

  /**
   * load last choice informations from xml file (FILENAME)
   */
  void load() {

    File wFile = new File(pHomeDirectory, FILENAME);
    // The file is read from the working directory captured at construction, not from the current
    // directory at load time.
    pTracer.trace(this,  wFile.toString());
    
    // A missing or unreadable file or bad xml is only traced; the choices keep whatever was set
    // before the failure.
    try {
      String wBuffer = CFileFacilities.getFileDataString( wFile );
        CLastChoicesSaxHandler wSaxHandler = new CLastChoicesSaxHandler( this, pTracer );
      CXmlParser wParser = new CXmlParser( wSaxHandler );

      wParser.parse( wBuffer );

    }
    catch (Exception e) {
      pTracer.trace(this, e);
    }

  }

  /**
   * Save last choice informations to xml file (FILENAME)
   */
  void save() {

    // ---------------------------------------------
    // ---- write data on file
    // ---------------------------------------------
    String wBuffer = toDocXml();
    CXmlFormater wFormater = new CXmlFormater();
    // The elements go in their LAST_CHOICES root, so that load can parse them back; the formatter
    // output is what gets written and traced.
    wBuffer = wFormater.format(wBuffer);

    File wFile = new File(pHomeDirectory, FILENAME);

    // The content is only built and masked for the trace when debug tracing is on.
    if (pTracer.isTraceDebugOn()) {
      traceSave(wFile.getAbsolutePath(), wBuffer);
    }

    // A write failure is only traced; the in-memory choices stay as they are.
    try {
      CFileFacilities.putFileData(wFile, wBuffer);

    }
    catch (Exception e) {
      pTracer.trace(this, e);

    }
  }

  /**
   * Trace service
   * 
   * @param aAbsolutePath Absolute path of the filename
   * @param aBuffer Buffer
   */
  private void traceSave(String aAbsolutePath, String aBuffer) {
    // keep the ftp password out of the trace
    String wPassword = getLastFtpPassword();
    // An empty password is skipped because String.replace with an empty target would insert the
    // mask between every character. Any other text equal to the password is masked too.
    if (wPassword != null && wPassword.length() > 0) {
      aBuffer = aBuffer.replace(wPassword, "****");
    }
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName("save");
    wTB.appendDescr("AbsolutePath", aAbsolutePath);
    wTB.append('\n');
    wTB.append(aBuffer);
    pTracer.trace(this, 9, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  /**
   * Set BufferSize
   * 
   * @param aLastBufferSize BufferSize
   * @return if BufferSize is modifed or not
   */
  boolean setLastBufferSize(String aLastBufferSize) {
    // Unlike the ftp and trace-file setters, this setter and the look-and-feel and storage-path
    // setters report whether the value changed. Setting the same value, or null over null, returns
    // false and leaves the field unchanged.
    boolean wIsModified = isModified(pLastBufferSize, aLastBufferSize);

    if (wIsModified) {
      pLastBufferSize = aLastBufferSize;
    }
    traceSetlast( "setLastBufferSize", wIsModified, pLastBufferSize);

    return wIsModified;
  }

  /**
   * Set Last storage filename use for ftp transfer
   * 
   * @param aValue Last storage filename use for ftp transfer
   */
  void setLastFtpFileName(String aValue) {
    pLastFtpFileName = aValue;
  }

  /**
   * Set last Ftp HOstName
   * 
   * @param aValue LastFtp HOstName
   */
  void setLastFtpHostName(String aValue) {
    pLastFtpHostName = aValue;
  }

  /**
   * Set last Ftp Password
   * 
   * @param aValue LastFtpPassword
   */
  void setLastFtpPassword(String aValue) {
    pLastFtpPassword = aValue;
  }

  /**
   * Set last Ftp userId
   * 
   * @param aValue LastFtpUserId
   */
  void setLastFtpUserId(String aValue) {
    pLastFtpUserId = aValue;
  }

  /**
   * Set last LookAndFeel
   * 
   * @param aLastLookAndFeel LastLookAndFeel
   * @return if LookAndFeel is modifed or not
   */
  boolean setLastLookAndFeel(String aLastLookAndFeel) {
    boolean wIsModified = isModified(pLastLookAndFeel, aLastLookAndFeel);

    if (wIsModified) {
      pLastLookAndFeel = aLastLookAndFeel;
    }

    traceSetlast( "setLastLookAndFeel", wIsModified, pLastLookAndFeel);

    return wIsModified;
  }

  /**
   * Set last Saved Trace directory
   * 
   * @param aValue LastSaveTraceDirectory
   */
  void setLastSaveTraceDirectory(String aValue) {
    pLastSaveTraceDirectory = aValue;
  }

  /**
   * Set last Saved Trace file
   * 
   * @param aValue LastSaveTraceFile
   */
  void setLastSaveTraceFile(String aValue) {
    pLastSaveTraceFile = aValue;
  }

  /**
   * Set last Storage file path
   * 
   * @param aStorageFilePath LastStorageFilePath
   * @return if path is modified or not 
   */
  boolean setLastStorageFilePath(String aStorageFilePath) {
    // The raw field is compared, not the getter. Setting STORAGE_FILE_PATH while the field is null
    // therefore counts as modified, even though the getter already returned that value.
    boolean wIsModified = isModified(pLastStorageFilePath, aStorageFilePath);

    if (wIsModified) {
      pLastStorageFilePath = aStorageFilePath;
    }

    traceSetlast( "setLastStorageFilePath", wIsModified, pLastStorageFilePath);

    return wIsModified;
  }

  /**
   * setLast trace informations
   * 
   * @param aMethod Method name
   * @param aIsModified IsModified
   * @param aValue Value
   */
  private void traceSetlast( String aMethod, boolean aIsModified, String aValue) {
    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( aMethod );
      wTB.appendDescr("aIsModified", aIsModified);
      wTB.appendDescr("Value", aValue);
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Return as document xml
   * 
   * @return as document xml
   */
  String toDocXml() {
    return CXmlFacilities.genXmlStandAloneDocument( LAST_CHOICES, toXml() );
  }

  /**
   * Return as xml
   * 
   * @return as xml
   */
  String toXml() {

    StringBuilder wSB = new StringBuilder();

    // The element names must match the ones tested in CLastChoicesSaxHandler.startElement, or the
    // value will not be read back. Element order does not matter for reading.
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_SAVE_TRACE_DIR, getLastSaveTraceDirectory() ) );
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_SAVE_TRACE_FILE, getLastSaveTraceFile() ) );

    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_FTP_HOSTNAME, getLastFtpHostName() ) );
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_FTP_USER, getLastFtpUserId() ) );
    // The ftp password is written to the file as plain text.
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_FTP_PASS, getLastFtpPassword() )  );
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_FTP_FILENAME, getLastFtpFileName() )  );

    // Goes through the getter, so the default path is written when none was set. After the next
    // load the path then counts as filled.
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_STORAGE_FILE_PATH, getLastStorageFilePath() ) );

    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_LF, getLastLookAndFeel() ) );
    wSB.append( CXmlFacilities.genXmlOneTagFlow( LAST_BS, getLastBufferSize() )  );

    return wSB.toString();
  }

}
