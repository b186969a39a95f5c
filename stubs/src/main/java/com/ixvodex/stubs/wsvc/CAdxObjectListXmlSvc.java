package com.ixvodex.stubs.wsvc;

import com.ixvodex.awss.stubs.CAdxParamKeyValue;
import com.zenvonor.x3.bundle.shared.web.webservice.CAdxResultXml;

/**
 * Stand-in for the web-service server: its service CAdxObjectListXml (SOAP, run by the
 * AxisServlet of the web app WAWSVCSERVER): the lists of the objects CAdxObjects keeps.
 */
public class CAdxObjectListXmlSvc {

	public CAdxResultXml getDescription(String aPublicName) {
		return CAdxWsvcCalls.getDescription(aPublicName);
	}

	public CAdxResultXml query(String aPublicName, CAdxParamKeyValue[] aKey, int aPageRowCount) {
		return CAdxObjects.query(aPublicName, aKey, aPageRowCount);
	}
}
