package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lance l'activation des services.<br>
 *
 */

public class CAdminReqRunServices extends CAdminAbstractRequest {
	/**
	* Constructeur.
	* @param aEnv : Environnement de requêt
	* @param aID id de la requête
	* @param aParams  paramètre de la requêtes
	* @param aResults  resultats de la requêtes.
	* @throws Exception propage une exception
	*/
	public CAdminReqRunServices(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager().getManager(CAdminManagerServices.class);
		ArrayList<CAdminServiceMethod> wListMeth = new ArrayList<CAdminServiceMethod>();
		// getElementsByTagName matches service elements at any depth below the input element, not
		// only direct children, in document order.
		NodeList wList = getInputDataElmt().getElementsByTagName("service");

		// No service in the input only adds a warning. The manager is still called with an empty
		// list.
		if (wList.getLength() == 0){
			addMsgWarning("cfg.noservice", getID());	// Aucun service trouvé en entrée.
		}
		for (int wI = 0; wI < wList.getLength(); wI++){
			// The cast holds because getElementsByTagName returns only elements.
			wListMeth.add(new CAdminServiceMethod((Element)wList.item(wI)));	// Ajout action à traiter.
		}
		wServicesMgr.servicesRunMethodByActions(wListMeth);
		logEndStep();
		return true;

	}
}
