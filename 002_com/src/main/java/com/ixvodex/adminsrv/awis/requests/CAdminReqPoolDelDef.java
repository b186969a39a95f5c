package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Supprime une définition de base de  test sur les serveurs des pools.<br>
 *
 */
public class CAdminReqPoolDelDef extends CAdminAbstractRequest {
	/**
	 * Constructeur.
	 * @param aEnv : Contexte
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolDelDef(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * The deletion is delegated to the pools manager with the output element, the request's
	 * profile id and the input element. This method always returns true, and errors propagate.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);

		wPoolsMgr.poolDelDef(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}
}
