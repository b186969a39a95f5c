package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Permet de déverrouiller la mise à jour des serveurs.<br>
 *
 */
public class CAdminReqPoolUnLock extends CAdminAbstractRequest {
	/**
	 * Constructeur.
	 * @param aEnv : contexte adminsrv
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolUnLock(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * Unlocking mirrors the lock request and calls poolUnLock with the same arguments. Always
	 * returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);
		wPoolsMgr.poolUnLock(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}
}
