/*
 * Handles the "getinfos" request by asking every manager in the context's reset list to write its
 * infos for the request's profile into the output data element, between a begin and an end log
 * step.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminAbstractListOfManager;
import com.ixvodex.adminsrv.commons.CAdminContext;

import org.w3c.dom.Element;

/**
 * Request "getinfos": the infos of each manager (install, configuration, world...).
 */
public class CAdminReqGetInfo extends CAdminAbstractRequest {

	public CAdminReqGetInfo(CAdminContext aContext, String aID, Element aParams, Element aResults) throws Exception {
		super(aContext, aID, aParams, aResults);
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminAbstractListOfManager wList = getContext().getListOfManager();
		// Every manager appends its own part to the same shared output element.
		for (String wId : wList.getResetMgrIds()) {
			wList.getManager(wId, getContext()).mgrGetInfo(getProfileId(), getOutputDataElmt());
		}
		logEndStep();
		return true;
	}
}
