package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Transmet une définition au gestionnaire des pools.<br>
 *
 */
public class CAdminReqPoolSetDef extends CAdminAbstractRequest {
	/**
	 * Constructeur.
	 * @param aEnv : contexte adminsrv
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults résultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolSetDef(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}


	/**
	 * The received definition in the input element is passed to the pools manager for the profile
	 * id, and any reply goes under the output element. Always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);
		wPoolsMgr.poolSetDef(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}
}
