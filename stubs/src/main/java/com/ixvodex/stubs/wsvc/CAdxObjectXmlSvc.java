package com.ixvodex.stubs.wsvc;

import com.ixvodex.awss.stubs.CAdxParamKeyValue;
import com.zenvonor.x3.bundle.shared.web.webservice.CAdxResultXml;

/**
 * Stand-in for the web-service server: its service CAdxObjectXml (SOAP, run by the AxisServlet of
 * the web app WAWSVCSERVER), on the objects CAdxObjects keeps.
 */
public class CAdxObjectXmlSvc {

	public CAdxResultXml actionObject(String aPublicName, String aAction, String aObjectXml) {
		return CAdxObjects.actionObject(aPublicName, aAction, aObjectXml);
	}

	/**
	 * aAction is ignored here: whatever action it names, the call is served as a read of the key.
	 */
	public CAdxResultXml actionObjectKeys(String aPublicName, String aAction, CAdxParamKeyValue[] aKey) {
		return CAdxObjects.read(aPublicName, aKey);
	}

	public CAdxResultXml delete(String aPublicName, CAdxParamKeyValue[] aKey) {
		return CAdxObjects.delete(aPublicName, aKey);
	}

	public CAdxResultXml getDescription(String aPublicName) {
		return CAdxWsvcCalls.getDescription(aPublicName);
	}

	public CAdxResultXml modify(String aPublicName, CAdxParamKeyValue[] aKey, String aObjectXml) {
		return CAdxObjects.modify(aPublicName, aKey, aObjectXml);
	}

	public CAdxResultXml read(String aPublicName, CAdxParamKeyValue[] aKey) {
		return CAdxObjects.read(aPublicName, aKey);
	}

	public CAdxResultXml save(String aPublicName, String aObjectXml) {
		return CAdxObjects.save(aPublicName, aObjectXml);
	}
}
