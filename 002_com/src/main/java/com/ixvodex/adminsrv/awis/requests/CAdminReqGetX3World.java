package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerX3World;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * Retourne les solutions X3.<br>
 *
 */
public class CAdminReqGetX3World extends CAdminAbstractRequest{

	/**
	 * Constructeur.
	 * @param aEnv env adminsrv
	 * @param aID identifiant de la requête
	 * @param aParams Paramètres de la requête
	 * @param aResults résultats de la requête.
	 * @throws Exception Propage une exception.
	 */
	public CAdminReqGetX3World(CAdminContext aEnv, String aID, Element aParams, Element aResults) 
		throws Exception {
		super(aEnv, aID, aParams, aResults);
	}
	
	/**
	 * Only the output element is passed, so no input is read. The X3 manager writes the solutions
	 * under it. Always returns true.
	 */
	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminManagerX3World wX3WorldMgr = (CAdminManagerX3World) getContext().getListOfManager().getManager(CAdminManagerX3World.class);
		wX3WorldMgr.getSolutions(getOutputDataElmt());
		
		logEndStep();
		return true;
	}
}
