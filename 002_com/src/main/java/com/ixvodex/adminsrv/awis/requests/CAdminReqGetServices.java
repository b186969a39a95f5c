package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Retourne la description des services de l'adminsrv<br><br>
 *
 * <b>Example:</b><pre><code>
 * &lt;? xml version="1.0"?&gt;
 * &lt;frame&gt;
 *  &lt;body&gt;
 *      &lt;inputData/&gt;
 *      &lt;outputData&gt;
 *          &lt;service&gt;
 *              &lt;name&gt;WEB&lt;/name&gt;
 *              &lt;title&gt;HTTP server&lt;/title&gt;
 *              &lt;isActive&gt;Y&lt;/isActive&gt;
 *              &lt;activeAtStart&gt;Y&lt;/activeAtStart&gt;
 *              &lt;options&gt;
 *                  &lt;isAwisAdmin&gt;Y&lt;/isAwisAdmin&gt;
 *                  &lt;canStop&gt;Y&lt;/canStop&gt;
 *                  &lt;canStart&gt;Y&lt;/canStart&gt;
 *              &lt;/options&gt;
 *              &lt;servername&gt;srvadmin&lt;/servername&gt;
 *              &lt;serverDir&gt;/opt/adonis/AdminSolutions/&lt;/serverDir&gt;
 *              &lt;installDir&gt;/opt/adonis/AdminSolutions/module/AWEBSRV&lt;/installDir&gt;
 *          &lt;/service&gt;
 *      &lt;/outputData&gt;
 *  &lt;/body&gt;
 * &lt;/frame&gt;
 * </code></pre>
 *
 *
 */
public class CAdminReqGetServices extends CAdminAbstractRequest {
	/**
	* Constructeur
	* @param aEnv contexte adminsrv
	* @param aID identifiant de la requête
	* @param aParams paramètres de la requête
	* @param aResults résultats de la requête
	* @throws Exception propage l'erreur
	*/
	public CAdminReqGetServices(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * No input data is read. The services manager writes the service descriptions straight under
	 * the output element, as in the class example. Always returns true, and failures propagate as
	 * exceptions.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		// The manager is looked up by class, so whatever is registered under
		// CAdminManagerServices.class must have that type or the cast throws.
		CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager().getManager(CAdminManagerServices.class);
		wServicesMgr.getServicesInfos(getOutputDataElmt());
		logEndStep();
		return true;
	}

}
