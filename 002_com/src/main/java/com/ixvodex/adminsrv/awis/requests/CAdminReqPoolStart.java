package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Lance la mise à jour du ou des serveur(s) du pool.<br>
 *
 */
public class CAdminReqPoolStart extends CAdminAbstractRequest {

	/**
	 * Constructeur.
	 * @param aEnv : Contexte adminsrv.
	 * @param aID : ID de la requête.
	 * @param aParams    : Paramètres de la requête.
	 * @param aResults : Résultats de la requête.
	 * @throws Exception propage une exception.
	 */
	public CAdminReqPoolStart(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * Starting the update is delegated to the pools manager with the output element, profile id
	 * and input element. This method always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);
		wPoolsMgr.poolStart(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}
}
