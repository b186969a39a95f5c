/*
 * Contract for the httpd processor. initHttpdConf runs at install and returns the old Apache root.
 * The target passes that root to the SSL and manual inits. processNewConfigAWS applies the
 * generated text, and removeConfigX3Web undoes it on reset. The interface also builds the HTTP
 * port list.
 */
package com.ixvodex.adminsrv.awis.cfg.apache;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.repository.IHttpPortListBuilder;

public interface IAdminProcessorConfHttpd extends IHttpPortListBuilder {

	/* retourne l'ancien chemin d'apache */
	String initHttpdConf(CAdminConfigAwis aConfigAwis) throws Exception;

	void processNewConfigAWS(String aX3WebConfigText, CAdminConfigAwis aConfigAwis) throws Exception;

	void removeConfigX3Web(CAdminConfigAwis aConfigAwis, CAdminResetVerb aResetVerb) throws Exception;

}
