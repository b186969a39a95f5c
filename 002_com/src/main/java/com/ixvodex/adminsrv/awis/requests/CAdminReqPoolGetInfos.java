package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 *
 * Retourne les informations de mise à jour des serveurs.<br>
 * Cela présuppose que ces informations ont préalablement été demandée au serveur, et qu'il les communiques à l'adminsrv au cours de la connexion.
 *
 */
public class CAdminReqPoolGetInfos extends CAdminAbstractRequest {
	/**
	 * Constructeur.
	 * @param aEnv : contexte adminsrv
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolGetInfos(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * Only information the servers have already sent to the adminsrv can be returned. The pools
	 * manager writes it under the output element for the profile id. Always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);
		wPoolsMgr.poolGetInfos(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}
}
