/*
 * Base for callers of one SOAP web service through Apache Axis. The constructor reads the service
 * name and path pieces from the context configuration, then asks the subclass for its locator,
 * which in turn fixes the endpoint address. A subclass exec handles each request: it puts a
 * calling-context SOAP header built from the request on its stub, invokes the service, and wraps
 * the raw CAdxResultXml with convertResult. Endpoint URLs are assembled from host, port and the
 * virtual, services and service-name segments.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxResultXml;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;
import com.ixvodex.x3web.wawststserver.common.CTsvcResources;
import com.ixvodex.x3web.wawststserver.sso.CTsvcHeaderCtxSso;

import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

public abstract class CTsvcCaller extends CTsvcObject{

 static final String  HEADER_CLASS_NAME = "CAdxCallingContext";
 static final String  HEADER_CODE_LANG = "codeLang";
 static final String  HEADER_CODE_USER = "codeUser";
 static final String  HEADER_TOKEN = "token";
 static final String  HEADER_PASSWORD = "password";
 static final String  HEADER_POOL_ALIAS = "poolAlias";
 static final String  HEADER_REQUEST_CONF = "requestConfig";


 static final String HTTP = "http://";
 static final String NAME_SPACE = HTTP + "www.ixvodex.com/WSS";
 protected String pEndpointAddress  = "";
  Service pLocator = null;
 String pWSvcServiceName  = null;
 String pWSvcServicePath = null;
 String pWSvcVirtualPath = null;
 String pTSvcVirtualPath = null;
public CTsvcCaller(CTsvcContext aCtx, String aServiceName)  throws Exception {
  super(aCtx);
  pWSvcServiceName = aServiceName;
  pWSvcServicePath = aCtx.getConfig().getWSvcServicesPath();
  pWSvcVirtualPath = aCtx.getConfig().getWSvcVirtualPath();
  pTSvcVirtualPath = aCtx.getConfig().getTSvcVirtualPath();
  // Runs last because subclass initLocator builds URLs from the paths set just above. It also runs
  // before subclass field initializers, so subclass fields filled here must have none, or they
  // would be reset afterwards.
  setLocator(initLocator());
}
@Override
public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
  super.addDescrInSB(aSB, aSep);
  CStringFacilities.addInStringDescr(aSB, LABEL_CLASS, CStringFacilities.getClasseName(getClass()));
  return aSB;
}
@Override
public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
  super.addDescrInTB(aTB);
  aTB.appendDescr(LABEL_CLASS, new String[]{CStringFacilities.getClasseName(getClass())});
  return aTB;
}
 static final String LABEL_CLASS = "class";
private StringBuilder appendSubUrl(StringBuilder aSB, String aSubUrl) {
  if (((aSubUrl == null) || (aSubUrl.length()==0) || (aSubUrl.charAt(0)!='/'))
      && (aSB.length() > 0)
      && (aSB.charAt(aSB.length() - 1) != '/'))
    aSB.append('/');
  if (aSubUrl != null)
    aSB.append(aSubUrl);
  return aSB;
}
public String buildAdminSoapEndpointUrl(String aServiceName){
  String wHostName = getCtx().getConfig().getWSvcHostName();
  int wPort = getCtx().getConfig().getWSvcPort();
  StringBuilder wSB = new StringBuilder(128);
  wSB.append(HTTP);
  wSB.append(wHostName);
  wSB.append(':');
  wSB.append(wPort);
  return buildAdminSoapEndpointAddress(wSB.toString());
}
private String buildAdminSoapEndpointAddress(String aPrefix){
  StringBuilder wSB = new StringBuilder(128);
  wSB.append(aPrefix);
  addServiceUrlSuffixInSB(wSB);
  return wSB.toString();
}
private StringBuilder addServiceUrlSuffixInSB(StringBuilder aSB){
  appendSubUrl(aSB, pWSvcVirtualPath);
  appendSubUrl(aSB, pWSvcServicePath);
  appendSubUrl(aSB, pWSvcServiceName);
  return aSB;
}
abstract public void initEndpointAddress() throws Exception;
private SOAPHeaderElement buildHeaderElement(CTsvcHeaderCtx aHeaderCtx) throws Exception {
  SOAPHeaderElement ctx = new SOAPHeaderElement(NAME_SPACE, HEADER_CLASS_NAME);
  // The SSO variant sends the token when isCheckSsoSage holds, and otherwise user and password. It
  // also orders its children differently from the plain variant, which always sends user and
  // password.
  if (aHeaderCtx instanceof CTsvcHeaderCtxSso) {
    ctx.addChildElement(HEADER_CODE_LANG).addTextNode(aHeaderCtx.getCodeLang());
    ctx.addChildElement(HEADER_POOL_ALIAS).addTextNode(aHeaderCtx.getPoolAlias());
    if (((CTsvcHeaderCtxSso)aHeaderCtx).isCheckSsoSage()) 
      ctx.addChildElement(HEADER_TOKEN).addTextNode(((CTsvcHeaderCtxSso)aHeaderCtx).getToken());          
    else {
      ctx.addChildElement(HEADER_CODE_USER).addTextNode(aHeaderCtx.getCodeUser());
      ctx.addChildElement(HEADER_PASSWORD).addTextNode(aHeaderCtx.getPassword());
    }  
    ctx.addChildElement(HEADER_REQUEST_CONF).addTextNode(aHeaderCtx.getRequestConfigWithPrefix());
  } 
  else {
    ctx.addChildElement(HEADER_CODE_LANG).addTextNode(aHeaderCtx.getCodeLang());
    ctx.addChildElement(HEADER_CODE_USER).addTextNode(aHeaderCtx.getCodeUser());
    ctx.addChildElement(HEADER_PASSWORD).addTextNode(aHeaderCtx.getPassword());
    ctx.addChildElement(HEADER_POOL_ALIAS).addTextNode(aHeaderCtx.getPoolAlias());
    ctx.addChildElement(HEADER_REQUEST_CONF).addTextNode(aHeaderCtx.getRequestConfigWithPrefix());
  } 
  return ctx;
}
protected CTsvcResult convertResult(CAdxResultXml aAdxResultXml, String aAction){
  return CTsvcResult.newTsvcResult(getCtx(), aAdxResultXml, aAction);
}                                                      
abstract protected CTsvcResult exec(CTsvcRequest aRequest) throws Exception;
String getEndpointAddress(){
  return pEndpointAddress;
}
String getWebServiceUrl(String aRequestURL){
  int wPos = aRequestURL.indexOf(pTSvcVirtualPath);
  if (wPos > -1)
    aRequestURL = aRequestURL.substring(0, wPos);
  return buildAdminSoapEndpointAddress(aRequestURL);
}
Service getLocator(){
  return pLocator;  
}
String getServiceName(){
    return pWSvcServiceName;
}
abstract protected Service initLocator() throws Exception;
protected void setHeaderElement(Stub aStub, CTsvcHeaderCtx aHeaderCtx) throws Exception {
  // Clearing first stops headers from earlier requests accumulating on a reused stub.
  aStub.clearHeaders();
  aStub.setHeader(buildHeaderElement(aHeaderCtx));
} 
void setLocator(Service aLocator){
    pLocator = aLocator;
}
protected void throwUnknownAction(String aAction) throws Exception {
  // Always throws; the message is the ERR_TESTER_ACTION_UNKNOWN text filled with the action code.
  String wMess = getResources().getMessage(CTsvcResources.ERR_TESTER_ACTION_UNKNOWN, new Object[]{aAction});
  throw new Exception(wMess);
}
}
