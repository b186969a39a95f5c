/*
 * Serves both the start and the stop request ids. It reads the id attribute of each service
 * element in the input data and calls the services manager's serviceStart or serviceStop for it.
 * The setinstall post-patch step can trigger the stop variant from a command file.
 */
package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminManagerServices;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CAdminReqStartStop extends CAdminAbstractRequest {

	public static final String TAG_SERVICES = "services";
	public static final String TAG_SERVICE = "service";
	public static final String ATR_ID = "id";

	public CAdminReqStartStop(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager()
				.getManager(CAdminManagerServices.class);
		// getElementsByTagName searches all descendants, so service elements nested at any depth
		// are included.
		NodeList wList = getInputDataElmt().getElementsByTagName(TAG_SERVICE);
		// With no service elements only a warning is added, and the loop below never runs.
		if (wList.getLength() == 0)
			addMsgWarning("cfg.noservice", getID());
		for (int wI = 0; wI < wList.getLength(); wI++) {
			String wId = ((Element) wList.item(wI)).getAttribute(ATR_ID);
			// The id is compared ignoring case. Any other id posts req.badid once for each service
			// element, so no error arises when the list is empty.
			if (getID().equalsIgnoreCase("start"))
				wServicesMgr.serviceStart(wId, null);
			else if (getID().equalsIgnoreCase("stop"))
				wServicesMgr.serviceStop(wId, null);
			else
				CAdminError.errPost("req.badid", getID());
		}
		logEndStep();
		return true;
	}
}
