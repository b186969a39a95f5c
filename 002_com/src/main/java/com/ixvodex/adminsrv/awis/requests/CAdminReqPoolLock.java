package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Verrouille la mise à jour des serveurs.<br>
 *
 */
public class CAdminReqPoolLock extends CAdminAbstractRequest {

	/**
	 * Constructeur.
	 * @param aEnv Contexte adminsrv.
	 * @param aID ID de la requête.
	 * @param aParams Paramètres de la requête.
	 * @param aResults Resultats de la requête.
	 * @throws Exception Propage une exception.
	 */
	public CAdminReqPoolLock(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * Locking is done by the pools manager for the request's profile id, with the input element as
	 * parameters. Always returns true, and errors propagate.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);
		wPoolsMgr.poolLock(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}
}
