/*
 * Looks up localized message texts from a resource set chosen by id and language, on top of
 * CAdxWebResources. Error texts are read under keys formed by prefixing the id with "err.", and
 * can then be filled with up to five string parameters through CStringFacilities.sprintf. User
 * messages are read by their plain id. When that lookup throws, a fixed text carrying the code is
 * returned instead.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.shared.CAdxWebResources;

import java.io.File;

public class CTsvcResources extends CAdxWebResources {
/**
 * Resource set id used by the single-language constructor.
 */
public static final String RES_ID = "com.ixvodex.x3web.wawsvctester.CTsvcResources";
public static final String VERS_NUM = "1.0";

public static final String PREFIX_ERR = "err.";

public static final String ERR_ASSERT_NULL = "misc.assertnull";
public static final String ERR_TOO_MANY_CALL = "too.many.call";
public static final String ERR_NO_ADXRESULT_AVAILABLE = "no.adxresult.available";
public static final String ERR_TESTER_ACTION_UNKNOWN = "tester.action.unknown";

public CTsvcResources(File aFile, String aLang){
  super(aFile, aLang);
}
public CTsvcResources(String aIxvodexLang){
  this(RES_ID, aIxvodexLang);
}
public CTsvcResources(String aResourcesId, String aIxvodexLang){
  super(aResourcesId, aIxvodexLang);
}
/**
 * Builds the key by prefixing PREFIX_ERR, so ERR_TOO_MANY_CALL is read as "err.too.many.call";
 * every parameter overload formats this text.
 */
public String getMsgErr(String aId){
  return getString(PREFIX_ERR.concat(aId));
}
public String getMsgErr(String aId, String aP1) {
  return CStringFacilities.sprintf(getMsgErr(aId), aP1);
}
public String getMsgErr(String aId, String aP1, String aP2) {
  return CStringFacilities.sprintf(getMsgErr(aId), aP1, aP2);
}
public String getMsgErr(String aId, String aP1, String aP2, String aP3) {
  return CStringFacilities.sprintf(getMsgErr(aId), aP1, aP2, aP3);
}
public String getMsgErr(String aId, String aP1, String aP2, String aP3, String aP4){
  return CStringFacilities.sprintf(getMsgErr(aId), aP1, aP2, aP3, aP4);
}
public String getMsgErr(String aId, String aP1, String aP2, String aP3, String aP4, String aP5){
  return CStringFacilities.sprintf(getMsgErr(aId), aP1, aP2, aP3, aP4, aP5);
}
public String getUserMsg(String aId) {
  try {
    return getMessage(aId);
  }
  catch (Exception e) {
    // Any exception from the lookup is swallowed and the code is put in the text, so a missing key
    // does not reach the caller as an exception.
    return "Resource message not found - Code=" + aId;
  }
}
public String getUserMsg(String aId, String aAxis, String aNoMess, String aFault) {
  String wMess = null;
    // Parameters count only from the left: a later one is used only when every earlier one is
    // non-null, so with aAxis null the raw message is returned even if aNoMess is set.
    if ((aAxis != null) && (aNoMess != null) && (aFault != null)){
    wMess = CStringFacilities.sprintf(getUserMsg(aId), aAxis, aNoMess, aFault);
  }  
  else if ((aAxis != null) && (aNoMess != null)){
    wMess = CStringFacilities.sprintf(getUserMsg(aId), aAxis, aNoMess);
  }   
  else if (aAxis != null){
      wMess = CStringFacilities.sprintf(getUserMsg(aId), aAxis);
  }
  else {
    wMess = getUserMsg(aId);
  }
    
  return wMess;
}
}
