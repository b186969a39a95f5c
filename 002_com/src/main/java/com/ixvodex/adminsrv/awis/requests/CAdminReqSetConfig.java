package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * Ecrit les paramètres de l'adminsrv.<br>
 *
 * Exemple:<pre><code>
 * &lt;? xml version="1.0"?&gt;
 * &lt;frame&gt;
 *  &lt;body&gt;
 *      &lt;inputData&gt;
 *          &lt;config&gt;
 *              &lt;servicesAutoStart&gt;Y&lt;/servicesAutoStart&gt;
 *              &lt;servicesProfile&gt;services&lt;/servicesProfile&gt;
 *              &lt;poolsAutoStart&gt;Y&lt;/poolsAutoStart&gt;
 *              &lt;poolsProfileStart&gt;pools&lt;profileStart&gt;
 *          &lt;/config&gt;
 *      &lt;/inputData&gt;
 *      &lt;outputData/>&lt;
 *  &lt;/body&gt;
 * &lt;/frame&gt;
 * </code></pre>
 */

public class CAdminReqSetConfig extends CAdminAbstractRequest {
	/**
	 * Constructeur.
	 * @param aContext  Contexte de requêtes
	 * @param aID id de la requêtes
	 * @param aParams paramètre de la requêtes
	 * @param aResults resultats de la requêtes.
	 * @throws Exception propage une exception
	 */
	public CAdminReqSetConfig(CAdminContext aContext, String aID, Element aParams, Element aResults) throws Exception {
		super(aContext, aID, aParams, aResults);
	}

	/**
	 * The config is built entirely from the received input and then handed to the config manager.
	 * Nothing is written to the output element. Always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
		wConfigMgr.setConfig(readRecievedConfig());	// Transmission de la config reçue au gestionnaire.
		logEndStep();
		return true;
	}

	/**
	 * Constuction config de travail à partir de la request envoyé par le serveur et retourne cet objet.
	 * @return Config Awis
	 * @throws Exception propage une exception
	 */
	private CAdminConfigAwis readRecievedConfig() throws Exception {
		// Each direct child element of the input element becomes one entry, with the tag name as
		// key and the element's text as value.
		logBeginStep("readRecievedConfig");
		CAdminConfigAwis wResult = new CAdminConfigAwis();
		Element wElmt = CXDomUtils.getFirstChildElmt(getInputDataElmt());

		// If the input element has no child element the loop never runs, and an empty config is
		// passed on with nbParam=[0] logged.
		while(wElmt != null){
			wResult.put(wElmt.getTagName(), CXDomUtils.getTextNode(wElmt));
			// The walk moves from sibling to sibling, so elements nested deeper are not read as
			// separate entries.
			wElmt = CXDomUtils.getFirstSiblingElmt(wElmt);
		}
		logWrite("nbParam=[%d] class=[%s]", wResult.size(), wResult.getClass().getSimpleName());
		logEndStep();
		return wResult;
	}
}
