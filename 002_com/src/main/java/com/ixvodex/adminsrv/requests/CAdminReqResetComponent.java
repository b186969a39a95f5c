/*
 * Handles the "resetcomponent" request. The verbs are read from the input data element and logged,
 * then handed unchanged to every manager of the reset list. Each manager decides what to reset for
 * the request's profile.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminAbstractListOfManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;

import org.w3c.dom.Element;

/**
 * Request "resetcomponent": each manager resets what the verbs of the input ask
 * (&lt;verb id="params"/&gt;, &lt;verb id="httpdconf" flags="revert_to_original"/&gt;...).
 */
public class CAdminReqResetComponent extends CAdminAbstractRequest {

	public CAdminReqResetComponent(CAdminContext aContext, String aID, Element aParams, Element aResults) throws Exception {
		super(aContext, aID, aParams, aResults);
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminResetVerbs wVerbs = new CAdminResetVerbs(getInputDataElmt());
		logWriteDescr("Verbs", wVerbs.values());
		// An empty verb list only adds a warning. The managers are still called, with no verb to
		// act on, and the request still returns true.
		if (wVerbs.isEmpty()) addMsgWarning("req.noverb", getID());
		CAdminAbstractListOfManager wList = getContext().getListOfManager();
		for (String wId : wList.getResetMgrIds()) {
			wList.getManager(wId, getContext()).mgrResetConfig(getProfileId(), wVerbs);
		}
		logEndStep();
		return true;
	}
}
