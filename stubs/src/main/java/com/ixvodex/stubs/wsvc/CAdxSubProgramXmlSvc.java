package com.ixvodex.stubs.wsvc;

import com.zenvonor.x3.bundle.shared.web.webservice.CAdxResultXml;

/**
 * Stand-in for the web-service server: its service CAdxSubProgramXml (SOAP, run by the
 * AxisServlet of the web app WAWSVCSERVER). A call runs the subprogram of the public name in the
 * pool entries of its header (the project's own pool CIxvodexPool, on the loopback runtime).
 */
public class CAdxSubProgramXmlSvc {

	/** ----
	 * @param aInputXml the element spgm of the arguments ("&lt;spgm id=..."&gt;&lt;param .../&gt;...")
	 */
	public CAdxResultXml runXml(String aPublicName, String aInputXml) {
		return CAdxWsvcCalls.runSpgm(aPublicName, aInputXml);
	}

	public CAdxResultXml getDescription(String aPublicName) {
		return CAdxWsvcCalls.getDescription(aPublicName);
	}
}
