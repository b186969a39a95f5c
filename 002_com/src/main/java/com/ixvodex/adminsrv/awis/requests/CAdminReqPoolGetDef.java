package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerPools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Retourne la définition de la base de  test sur les serveurs des pools.<br>
 *
 */
public class CAdminReqPoolGetDef extends CAdminAbstractRequest {

	/**
	 * Constructeur.
	 * @param aEnv adminsrv
	 * @param aID identifiant
	 * @param aInputDataElmt Eléments de demandes
	 * @param aOutputDataElmt Eléments de réponses
	 * @throws Exception propage une exception
	 */
	public CAdminReqPoolGetDef(CAdminContext aEnv, String aID, Element aInputDataElmt, Element aOutputDataElmt) throws Exception {
		super(aEnv, aID, aInputDataElmt, aOutputDataElmt);
	}

	/**
	 * The pools manager reads the request from the input element for the given profile id and
	 * writes the definition under the output element. Always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());

		CAdminManagerPools wPoolsMgr = (CAdminManagerPools) getContext().getListOfManager().getManager(CAdminManagerPools.class);

		wPoolsMgr.poolGetDef(getOutputDataElmt(), getProfileId(), getInputDataElmt());

		logEndStep();
		return true;

	}
}
