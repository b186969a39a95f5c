/*
 * Caller for the CAdxObjectListXml service. During construction, initLocator creates the Axis
 * locator, and initEndpointAddress points it at the computed URL and obtains the stub. exec then
 * sets the request header on that stub and sends either a list query or a description request. The
 * reply is converted under the action label LIST or GETDESCRLIST, and any other action makes exec
 * throw.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxObjectListXml;
import com.ixvodex.awss.stubs.CAdxObjectListXmlServiceLocator;
import com.ixvodex.awss.stubs.CAdxParamKeyValue;
import com.ixvodex.awss.stubs.CAdxResultXml;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

class CTsvcCallerList extends CTsvcCaller{
static final String SERVICE_NAME = "CAdxObjectListXml";
static final String SERVICE_PATH = "/" + SERVICE_NAME;

/**
 * Both are set from the super constructor through initLocator; they carry no initializer, which
 * would otherwise reset them afterwards.
 */
CAdxObjectListXmlServiceLocator pAdxObjectListXmlServiceLocator;
CAdxObjectListXml pAdxObjectListXml;

  
CTsvcCallerList(CTsvcContext aCtx) throws Exception {
  super(aCtx, SERVICE_NAME);
}
@Override
protected Service initLocator() throws Exception {
  traceBeginStep("initLocator");
  pAdxObjectListXmlServiceLocator = new CAdxObjectListXmlServiceLocator();
  initEndpointAddress();
  traceEndStep();
  return pAdxObjectListXmlServiceLocator;
}
@Override
public void initEndpointAddress() throws Exception {
  traceBeginStep("initEndpointAddress");
  pEndpointAddress = buildAdminSoapEndpointUrl(SERVICE_PATH);
  traceWriteDescr("EndpointAddress", pEndpointAddress);
  pAdxObjectListXmlServiceLocator.setCAdxObjectListXmlEndpointAddress(pEndpointAddress);         
  // The stub is fetched after the address is set so that it targets that address; running this
  // method again rebuilds the stub for the new URL.
  pAdxObjectListXml = pAdxObjectListXmlServiceLocator.getCAdxObjectListXml();
  traceEndStep();
}
@Override
protected synchronized CTsvcResult exec(CTsvcRequest aRequest) throws Exception {
  traceBeginStep("CTsvcCallerList.exec");
  setHeaderElement((Stub) pAdxObjectListXml, aRequest.getHeaderCtx());
  CTsvcResult wTsvcResult = null;
  traceWriteDescr("Action", aRequest.getActionCode());
  if (aRequest.isList())
    wTsvcResult = execListQuery(aRequest);
  else if (aRequest.isListGetDescription())
    wTsvcResult = execListGetDescription(aRequest);
  else 
    throwUnknownAction(aRequest.getActionCode());
  traceEndStep();
  return wTsvcResult;
  }
private CTsvcResult execListQuery(CTsvcRequest aRequest) throws Exception {
  traceBeginStep("CTsvcCallerSpgm.execListQuery");
  // The criteria array must be non-null, since its length is traced before the query.
  CAdxParamKeyValue[] wParamKeyValues = aRequest.getParamKeyValues();
  int wNbLines = aRequest.getNbLines();
  traceWriteDescr("NbCriterias",String.valueOf(wParamKeyValues.length));
  traceWriteDescr("NbLines",String.valueOf(wNbLines));
  CAdxResultXml wAdxResult = pAdxObjectListXml.query(aRequest.getPublicName(), 
                                                     wParamKeyValues, 
                                                     wNbLines);
  CTsvcResult wTsvcResult = convertResult(wAdxResult, "LIST");
  traceEndStep();
  return wTsvcResult;
}
private CTsvcResult execListGetDescription(CTsvcRequest aRequest) throws Exception {
  traceBeginStep("CTsvcCallerSpgm.execListGetDescription");
  CAdxResultXml wAdxResult = pAdxObjectListXml.getDescription(aRequest.getPublicName());
  CTsvcResult wTsvcResult = convertResult(wAdxResult, "GETDESCRLIST");
  traceEndStep();
  return wTsvcResult;
}
}
