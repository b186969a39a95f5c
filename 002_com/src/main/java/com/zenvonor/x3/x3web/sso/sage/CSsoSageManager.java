/*
 * Lazily builds one service that the whole process shares. It reads install parameters from the
 * program root named by a system property, builds a client from those settings and wraps that
 * client for callers of this package.
 */
package com.zenvonor.x3.x3web.sso.sage;

import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.sso.sage.CSsoSageFactory;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

public class CSsoSageManager {
	private static String SSO_PUBLIC_KEY = "all.host.sso.sage.publickey";	
	private static String SSO_PUBLIC_KEY_TYPE = "all.host.sso.sage.publickey.type";
	private static String SSOSAGE_XML_VALID_ON = "all.host.sso.sage.xmldsig.validate.on";
	private static ISsoSageService sSsoSageService;
	public static ISsoSageService getSsoSage(){
		if (sSsoSageService == null){
			try {
				CInstallParams wInstallParams = CInstallParams.getInstallParams(System.getProperty("ixvodex.x3web.install.progroot"));
				String valid = wInstallParams.getProperty(SSOSAGE_XML_VALID_ON);
				// Only "yes", in any letter case, turns signature validation on. A missing or
				// different value leaves it off.
				boolean validate = (valid != null && valid.equalsIgnoreCase("yes"));
				String wInstallTool = wInstallParams.getProperty("all.host.installtoolspath");
				String publickeyName = wInstallParams.getProperty(SSO_PUBLIC_KEY);
				String publickeyType = wInstallParams.getProperty(SSO_PUBLIC_KEY_TYPE);
				ISsoSageClient wSsoSageClient = CSsoSageFactory.getSsoSageClient(wInstallTool,publickeyName,publickeyType,validate); 
				sSsoSageService = new CSsoSageServiceImplWeb(wSsoSageClient);
			} catch (Exception e) {
				// After a failure the field stays null, so this call returns null and the next
				// call tries again.
				e.printStackTrace();
			}
		}
		return sSsoSageService;
	}
}
