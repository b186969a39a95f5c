/*
 * Reads a services reply and records whether the http and sc services are running, plus whether a
 * start is needed. Each service is found as a <service id="..."> element, and its first <state>
 * child's status attribute, compared to run without regard to case, gives the state.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * Etat des services http et sc<br><br>
 *
 */
@SuppressWarnings("javadoc")
public class CReplyAnalyserGetServices  extends CReplyAnalyser {
	
	
	public CReplyAnalyserGetServices(CAdminContext context) throws Exception {
		super(context);
	}

	
	@Override
	CReplyAnalyser setResults(CXDomUtils aDomUtils) throws Exception {
		
		logBeginStep("setResults");
		
		boolean wIsHttpRun = getState(aDomUtils, "http");
		addResult("isHttpRun", wIsHttpRun);
		
		boolean wIsScRun = getState(aDomUtils, "sc");
		addResult("isScRun", wIsScRun);
		
		// True when either service is down; e.g. http at run and sc at stop give isHttpRun true,
		// isScRun false, mustLaunchStart true.
		addResult("mustLaunchStart", ! wIsScRun || ! wIsHttpRun);
		
		logEndStep();
		return this;
		
	}
	
	/**
	 * A missing service or state element throws instead of counting as stopped; a status other
	 * than run, or no status at all, counts as not running.
	 */
	private boolean getState(CXDomUtils aDomUtils, String aServiceId) throws Exception {
		
		Element wServiceElmt = CXDomUtils.getFirstDescElmtByTagAndAttribut(aDomUtils.getRootElmt(), "service", "id", aServiceId);
		if(wServiceElmt == null) {
			throw new Exception("Unable to find node <service id=\"" + aServiceId + "\"> in \"getservices\" reply file..");
		}
		Element wStateElmt = CXDomUtils.getFirstChildElmtByTag(wServiceElmt, "state");
		if(wStateElmt == null) {
			throw new Exception("Unable to find node <state status=\"xxx\"> in \"getservices\" reply file.");
		}
		
		String wStateValue = wStateElmt.getAttribute("status");
		return "run".equalsIgnoreCase(wStateValue);
		
	}
	



}
