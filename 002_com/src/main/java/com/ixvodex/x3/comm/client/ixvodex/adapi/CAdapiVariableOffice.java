/*
 * Holds an office-document blob variable and tracks its edits with a dirty flag, a timestamp, a
 * remembered server value and a pending conversion exception. setBrowserUnformatedValue saves the
 * current server value, passes the bytes to the blob superclass and keeps any format failure for
 * later. Whether the conversion succeeds or fails, it marks the value dirty and stamps the time.
 * getBrowserResu then hands the edited value out once per change: it rethrows a pending failure or
 * checks the size, clears the flag and returns the value. setServerValue resets the baseline, and
 * getBlob falls back to an empty document of the office type when there is no value.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.io.InputStream;

public class CAdapiVariableOffice extends CAdapiVariableBlob implements Cloneable{
  static final String LIB_DIRTY = "Dirty";
  static final String LIB_HME = "hasMajException";
  static final String LIB_ISSPECIFIC = "isSpecificType";
  static final String LIB_MESS = "Mess";
  static final String LIB_MIME = "Mime";
  static final String LIB_RESID = "ResourceId";
  static final String LIB_STAMP = "TimeStamp";
  static final String LIB_METHOD_GBR = "getBrowserResu";
  static final String LIB_METHOD_ISDIRTY = "isDirty";
  static final String LIB_METHOD_RAZDIRTY = "razDirty";
  static final String LIB_METHOD_READEMPTYBLOB = "readEmptyBlob";
  static final String LIB_METHOD_READRESOURCE = "readResource";
  static final String LIB_METHOD_SETDIRTY = "setDirty";
  static final String LIB_METHOD_SETEMPTY ="setEmptyDoc";
  private static final String SVC_OFFICE_FILE = "File";
  private static final String SVC_OFFICE_SUBPATH = "Office";
  private static final String SVC_OFFICE_SUFF = ".svc";
  /**
   * Builds "Office/File<n>.svc", where n comes from a shared counter that grows on each call, so
   * ids differ between calls; if two numbers were already taken, the next id is
   * "Office/File3.svc".
   */
  static String getOfficeSvcId(){
    StringBuilder wSVCId = new StringBuilder(128);
    wSVCId.append(SVC_OFFICE_SUBPATH);
    wSVCId.append('/');
    wSVCId.append(SVC_OFFICE_FILE);
    wSVCId.append(CAdapiVariableOfficeIdx.getVariableOfficeIdx());
    wSVCId.append(SVC_OFFICE_SUFF);
    return wSVCId.toString();
  }


  private boolean pDirty = false;
  /**
   * Conversion failure kept from the last setBrowserUnformatedValue; it is cleared at the start of
   * each such call and rethrown by controlBlobSize.
   */
  private CAdapiException pMajException = null;
  private final COfficeType pOfficeType;
  private final int pOfficeTypeNumeric;
  /**
   * Server value saved just before an edit so restoreBrowserUnformatedValue can put it back; null
   * when nothing is saved, after a failed conversion or after a restore.
   */
  private CStructResu pPreviousValue = null;

  /**
   * Date de la dernière mise à jour de blob (nulle si aucune mise à jour) *
   */
  private long pTimeStamp = 0;

  

  public CAdapiVariableOffice(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID,
      int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState, String aBaseUrl, int aOfficeTypeNumeric) {
    super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_OFFICE, aID, aTdo, aSize, aFormat,
        aEntityState, aBaseUrl);
    pOfficeTypeNumeric = aOfficeTypeNumeric;
    // The office type is worked out once from the numeric code and supplies the mime type and the
    // empty-document template used by getBlob and setEmptyDoc.
    pOfficeType = COfficeType.convertOfficeTypeNumeric(pOfficeTypeNumeric);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LIB_DIRTY, this.pDirty);
    CStringFacilities.addInStringDescr(aSB, LIB_STAMP, getFormatedTimeStamp());
    CStringFacilities.addInStringDescr(aSB, LIB_HME, hasMajException());
    if (hasMajException()){
      CStringFacilities.addInStringDescr(aSB, LIB_MESS, this.getMajException().getMessage());
    }
    this.pOfficeType.addDescrInSB(aSB);
  return aSB;
  }
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LIB_DIRTY, pDirty);
    aTB.appendDescr(LIB_STAMP, getFormatedTimeStamp());
    aTB.appendDescr(LIB_HME, hasMajException());
    if (hasMajException()){
      aTB.appendDescr(LIB_MESS, this.getMajException().getMessage());
    }
    this.pOfficeType.addDescrInTB(aTB);
    return aTB;
  }

  @Override
  public Object clone() {
    // Rebuilds from the same constructor arguments and copies the dirty flag; this method does not
    // carry over the pending exception, the previous value or the timestamp.
    CAdapiVariableOffice wVariable = new CAdapiVariableOffice(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState, pUrl, pOfficeTypeNumeric);
    wVariable.pDirty = this.pDirty;
    cloneValues(wVariable);
    return wVariable;
  }
  
  private void controlBlobSize() throws CAdapiException{
    // A pending conversion failure takes priority over the size check and is rethrown as it was
    // stored, before the browser blob is measured.
    if (hasMajException()){
      throw getMajException();
    }
    super.controlBlobSize(pBrowserValue.geBlobValue());
  }
  @Override
  public CAdapiBlob getBlob() {
    boolean wHasValueBlob = this.hasValueBlob();
    
    if (pTracer.traceLevelFilter(9)){
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("getBlob");
      wTB.appendDescr("hasValueBlob", wHasValueBlob);
      wTB.appendDescr("BlobSize", pSize);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
    // With a value, the server bytes are wrapped with the type's mime and the last timestamp;
    // without one, setEmptyDoc also stores the empty document as the edited value, so reading an
    // empty variable leaves it dirty.
    if (wHasValueBlob){
      return new CAdapiBlob(pTracer, this.pOfficeType.getMime(), this.pServerValue.getBytesValue(), pTimeStamp);
    }else{
      return setEmptyDoc();
    }
  }
  
  public CStructResu getBrowserResu() throws CAdapiException {
    CStructResu wResu = null;
    // If controlBlobSize throws, razDirty is never reached and the flag stays set, so the next
    // call checks again; when the value is not dirty, a null result is sent instead of the
    // unchanged value.
    if (isDirty()) {
      controlBlobSize();
      razDirty();
      wResu = this.pBrowserValue;
    }else{
      wResu = CStructResu.newResuNull(pTracer);
    }

    if (pTracer.isTraceDebugOn()){
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_GBR);
      wTB.appendDescr(wResu);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
    return wResu;
  }

  private CAdapiBlob getEmptyBlob() {
    if (pTracer.isTraceDebugOn()){
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_READEMPTYBLOB);
      wTB.appendDescr(LIB_ISSPECIFIC, COfficeType.isSpecificType(this.pOfficeType));
      wTB.appendDescr(LIB_MIME, this.pOfficeType.getMime());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
      return this.pOfficeType.getEmptyBlob(this.pTracer);
  }

  public String getFormatedTimeStamp() {
    return CStringFacilities.timeToStringAAAAMMJJHHMMSS(pTimeStamp);
  }

  CAdapiException getMajException() {
    return this.pMajException;
  }

  private CStructResu getPreviousValue() {
    return this.pPreviousValue;
  }

  public InputStream getResourceAsStream(final String aResourceId) throws Exception{
   
    // Looks up the resource through this class's class loader and turns a missing resource into an
    // exception rather than returning null; the caller must close the stream.
    InputStream wIS = this.getClass().getClassLoader().getResourceAsStream(aResourceId);
    if (wIS==null){
      throw new Exception("the resource ["+ aResourceId+ "]"+"could not be found");
    }
    return wIS;
  }


  public boolean hasMajException() {
    return this.pMajException != null;

  }

  private boolean hasPreviousValue() {
    return (this.pPreviousValue != null);

  }

  public boolean isDirty(){
    this.traceDirty(LIB_METHOD_ISDIRTY);
    return this.pDirty;
  }


  private void memoPreviousValue(CStructResu aPreviousValue) {
    this.pPreviousValue = aPreviousValue;

  }

  void razDirty(){
    setDirty(false);
    this.traceDirty(LIB_METHOD_RAZDIRTY);  
  }

  private void razMajException() {
    this.setMajException(null);
  }

  private void razPreviousValue() {
    pPreviousValue = null;

  }

  public void restoreBrowserUnformatedValue() throws CAdapiException {
    // The saved value is cleared afterwards in every case, so a second restore with no edit in
    // between yields the empty document.
    if (this.hasPreviousValue() == true) {

      super.setBrowserUnformatedValue(this.getPreviousValue());

    } else {
      setEmptyDoc();
    }
    razPreviousValue();
  }
  @Override
  public void setBrowserUnformatedValue(byte[] aBuffer) throws CAdapiException {   
    // Remembered before delegating so a restore can go back to the server value; the catch drops
    // it again because the edit did not take.
    this.memoPreviousValue(this.pServerValue);
    razMajException();
    try {
      super.setBrowserUnformatedValue(aBuffer);
    } catch (CAdapiException e) {
      razPreviousValue();
      this.setMajException(e);
      // Format errors are swallowed here and left in pMajException for getBrowserResu to report;
      // any other exception propagates to the caller.
      if (e.isFormatException()){
        return;
      }else{
        throw e;
      }
    }finally {
      // Runs on success and on failure, so even a rejected value marks the variable dirty, which
      // makes getBrowserResu reach controlBlobSize and surface the stored error.
      setDirty();
      this.setTimeStampNow();
    }
  }
  
  void setDirty(){
    this.setDirty(true);
    this.traceDirty(LIB_METHOD_SETDIRTY);
  }
  
  private void setDirty(boolean aDirty){
    this.pDirty = aDirty;
  }

  private CAdapiBlob setEmptyDoc() {
    CAdapiBlob wEmptyBlob = getEmptyBlob();
    try {
      // A failure while storing the empty document is only traced, and the empty blob is still
      // returned to the caller.
      this.setBrowserUnformatedValue(new CStructResu(pTracer, CStructResu.X3TYP_BLOB, wEmptyBlob.getBlobValue()));
      this.setDirty();
      setTimeStampNow();
    } catch (Exception e) {
      pTracer.trace(this, LIB_METHOD_SETEMPTY, e);
    }
    return wEmptyBlob;
  }
  
  private void setMajException(CAdapiException aMajException) {
    this.pMajException = aMajException;
  }
  
  @Override
  public void setServerValue(final CStructIst aStructIst, CStructResu aResu) {
    // A value coming from the server becomes the new baseline: it is stamped now and marked clean,
    // so getBrowserResu sends nothing until the next edit.
    super.setServerValue(aStructIst, aResu);
    this.setTimeStampNow();
    this.razDirty();
  }
  
  private void setTimeStamp(long aTimeStamp) {
    this.pTimeStamp = aTimeStamp;
  }
  
  private void setTimeStampNow() {
    this.setTimeStamp(System.currentTimeMillis());    

  }

  private void traceDirty(final String aMethodId){
    if (pTracer.traceLevelFilter(9)){
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(aMethodId);
      wTB.appendDescr(LIB_DIRTY, this.pDirty);
      wTB.appendDescr(LIB_STAMP, this.getFormatedTimeStamp());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }
  
  @Override
  String unFormatDataToEdit(final String aValue) throws CAdapiException {
    // Office content is passed through unchanged, with no unformatting of the edited text.
    return aValue;
  }
 
}
