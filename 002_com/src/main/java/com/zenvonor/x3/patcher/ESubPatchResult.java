/*
 * Pairs each patch outcome with a message key string; the man file reader raises its errors with
 * these keys, adding the directory path for a missing file, and only UPLOAD_OK counts as success.
 */
package com.zenvonor.x3.patcher;

/**
 * Enummeration to manage the different messages which can be displayed in response to any
 * patch actions.
 *
 */
public enum ESubPatchResult {
  UPLOAD_OK("patch.upload.ok"),
  UPLOAD_EMPTY("patch.upload.invalid.request"),
  UPLOAD_INVALID_TYPE("patch.upload.invalid.type"),
  UPLOAD_INVALID_NAME("patch.upload.invalid.name"),
  UPLOAD_INVALID_CONTENT("patch.upload.invalid.content"),
  UPLOAD_PUT_FILEERROR("patch.upload.putfileError"),
  UPLOAD_FILE_EXIST("patch.upload.exist"),
  MAN_FILE_NOTFOUND("patch.man.file.notfound"),
  MAN_VERSION_NOTFOUND("patch.man.version.notfound"),
  MAN_XML_ERROR("patch.man.xml.error"),
  VERSION_CANT_ZIP("patch.version.cant.zip"),
  UPLOAD_INVALID_VERSION("patch.upload.invalid.version"),
  INVALIDE_VERSION("patch.content.version.invalid"),
  MAN_ENTRY_NOT_FOUND("patch.content.mannotfound"),
  ZIP_FILE_NOT_FOUND("patch.zip.filenotfound");


  /**
   * Set once by the constructor from the constant's argument and only read afterwards.
   */
  private String pMessageKey;


  private ESubPatchResult(String aMessageKey){
    this.pMessageKey = aMessageKey;
  }

  public String getMessageKey(){
    return pMessageKey;
  }


  /**
   * Identity comparison works because each enum constant is a single instance; every other
   * constant returns false.
   */
  public boolean isUpLoadOk(){
    return this == UPLOAD_OK;
  }
}
