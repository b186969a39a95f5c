/*
 * Contract for the SSL processor: init with the old Apache root at install, apply the SSL text
 * after parameter substitution, remove on reset. The target calls it only for embedded softwares.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;

public interface IAdminProcessorConfSSL {
	void initConfSSL(CAdminConfigAwis aConfigAwis, String aOldApacheRoot) throws Exception;

	void processNewConfigAWS(CAdminConfigAwis aConfigAwis, String aX3WebConfigSSLText) throws Exception;

	void removeConfigX3Web(CAdminConfigAwis aConfigAwis, CAdminResetVerb aResetVerb) throws Exception;

}
