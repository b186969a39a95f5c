package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Retourne le contenu du ficher configuration de l'adminsrv<br>
 *
 * Exemple :<pre><code>
 * &lt;? xml version="1.0"?&gt;
 * &lt;frame&gt;
 * 	&lt;body&gt;
 * 		&lt;inputData&gt;
 * 		&lt;/inputData&gt;
 * 		&lt;outputData&gt;
 * 			&lt;config&gt;
 * 				&lt;servicesAutoStart&gt;Y&lt;/servicesAutoStart&gt;
 * 				&lt;servicesProfile&gt;services&lt;/servicesProfile&gt;
 * 				&lt;poolsAutoStart&gt;Y&lt;/poolsAutoStart&gt;
 * 				&lt;poolsProfileStart&gt;pools&lt;profileStart&gt;
 * 			&lt;/config&gt;
 * 		&lt;/outputData&gt;
 * 	&lt;/body&gt;
 * &lt;/frame&gt;
 * </code></pre>
 */
public class CAdminReqGetConfig extends CAdminAbstractRequest {

	/**
	 * Constructeur.
	 * @param aEnv env
	 * @param aID ID de la requête
	 * @param aParams paramètres de la requêtes
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqGetConfig(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * Always returns true. Any failure is reported as an exception from the manager lookup, the
	 * config read or the DOM write, not as false.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		// The manager is looked up by its class and cast, so whatever is registered under
		// CAdminManagerConfig.class must be of that type.
		CAdminManagerConfig wManagerConfig = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
		CAdminConfigAwis wParams = wManagerConfig.getConfig(true);
		// The current config is written under the output element.
		wParams.addToDom(getOutputDataElmt());
		logEndStep();
		return true;
	}
}
