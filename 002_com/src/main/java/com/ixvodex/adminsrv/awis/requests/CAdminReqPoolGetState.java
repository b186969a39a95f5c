package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Permet d'obtenir le status d'une mise à jour.<br>
 *
 */
public class CAdminReqPoolGetState extends CAdminAbstractRequest {
	/**
	 * Constructeur.
	 * @param aEnv : contexte adminsrv
	 * @param aID id de la requête
	 * @param aParams paramètre de la requête
	 * @param aResults resultats de la requête.
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolGetState(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	/**
	 * The pools manager writes the update status under the output element, using the profile id
	 * and the input element. This method always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);
		wPoolsMgr.poolGetState(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;
	}

}
