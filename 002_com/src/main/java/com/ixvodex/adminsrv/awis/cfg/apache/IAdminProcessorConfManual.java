/*
 * Contract for the manual configuration processor: init with the old Apache root at install, apply
 * on process, remove on reset. The target calls it only when softwares are embedded.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;

public interface IAdminProcessorConfManual {
	void initConfManual(CAdminConfigAwis aConfigAwis, String aOldApacheRoot) throws Exception;

	void processNewConfigAWS(CAdminConfigAwis aConfigAwis) throws Exception;

	void removeConfigX3Web(CAdminConfigAwis aConfigAwis, CAdminResetVerb aResetVerb) throws Exception;

}
