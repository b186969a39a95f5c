/*
 * Handles setx3world: it loads the config through the config manager with getConfig(true) and
 * hands it to the X3World manager together with the request's input data. It then restarts all
 * services. The setinstall post-patch step also runs it from a command file.
 */
package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.awis.main.CAdminManagerX3World;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

public class CAdminReqSetX3World extends CAdminAbstractRequest {

	public CAdminReqSetX3World(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminManagerConfig wManagerConfig = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
		CAdminConfigAwis wParams = wManagerConfig.getConfig(true);
		CAdminManagerX3World wX3WorldMgr = (CAdminManagerX3World) getContext().getListOfManager()
				.getManager(CAdminManagerX3World.class);
		wX3WorldMgr.setSolutions(getInputDataElmt(), wParams);
		// ServicesRestart
		CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager()
				.getManager(CAdminManagerServices.class);
		// The restart-all call runs after every solution update, whatever the input contained.
		wServicesMgr.servicesRestartAll();
		logEndStep();
		return true;
	}
}
