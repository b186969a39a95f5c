/*
 * Rewrites a services start request file so that it lists only the services found not running.
 * adaptWith reads mustLaunchStart from a reply analyser; when it is true the file is parsed, each
 * of http and sc is removed if running or added if stopped and absent, and the whole document is
 * written back as UTF-8. The returned flag tells the caller whether a start is needed; when it is
 * false the file is left untouched.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

/**
 * Adaptateur du fichier de la requete "services / start".<br><br>
 * 
 * <ul>
 * <li>Mise a jour de la requete "services / start"
 * </ul>
 */
@SuppressWarnings("javadoc")
class CRequestAdapterStart extends CRequestAdapter {

	private CXFileText  pRequestFile;

	public CRequestAdapterStart(CAdminContext context, CXFileText aRequestFile) throws Exception {
		super(context);
		pRequestFile = aRequestFile;
	}

	private void adaptRequestFile(boolean aIsHttpRun, boolean aIsScRun) throws Exception {
		
		logBeginStep("adaptRequestFile");
		logWriteDescr("RequestFile", pRequestFile.getAbsolutePath());
		CXDomUtils wDomUtils = new CXDomUtils(pRequestFile);
		
		adaptRequestService(wDomUtils, "http", aIsHttpRun);
		adaptRequestService(wDomUtils, "sc", aIsScRun);
		
		CXFileUtf8 wXFileUtf8 = new CXFileUtf8(pRequestFile);
		wXFileUtf8.writeAll(wDomUtils.toXml());
		logEndStep();
	}
	
	/**
	 * Both branches check first, so a running service already absent or a stopped service already
	 * listed leaves the document unchanged.
	 */
	private void adaptRequestService(CXDomUtils aDomUtils, String aServiceId, boolean aServiceRunning) throws Exception {
		
		logBeginStep("adaptRequestService");
		logWriteFormated("Service Id=[%s] Running=[%b]", aServiceId, aServiceRunning);
		//   <service id="http"/>
		//   <service id="sc"/>
		if(aServiceRunning) {
			// On enleve le service
			Element wServiceHttpElmt = getServiceElmt(aDomUtils, aServiceId);
			if(wServiceHttpElmt != null) {
				removeService(aDomUtils, aServiceId, wServiceHttpElmt);
			}
		} else {
			// On ajoute le service
			Element wServiceHttpElmt = getServiceElmt(aDomUtils, aServiceId);
			if(wServiceHttpElmt == null) {
				addService(aDomUtils, aServiceId);
			}
		}
		logEndStep();
		
	}


	/**
	 * The analyser must already have stored mustLaunchStart, isHttpRun and isScRun, or
	 * getResultBool throws.
	 */
	boolean adaptWith(CReplyAnalyser aReplyAnalyser) throws Exception {

		logBeginStep("adaptWith");
		boolean wMustBelaunched = aReplyAnalyser.getResultBool("mustLaunchStart");
		
		logWriteDescr("MustBelaunched", wMustBelaunched);
		if(wMustBelaunched) {
			
			adaptRequestFile(aReplyAnalyser.getResultBool("isHttpRun"), //
				aReplyAnalyser.getResultBool("isScRun"));
			
		}
		logEndStep();
		return wMustBelaunched;
	}
	
	/**
	 * The new element goes to the end of the first services element found under the root.
	 */
	private Element addService(CXDomUtils aDomUtils, String aServiceId) throws Exception {
		
		logWriteFormated("addService Id=[%s]", aServiceId);
		
		Element wServiceElmt = aDomUtils.getDom().createElement("service");
		wServiceElmt.setAttribute("id", aServiceId);
		Element wServicesElmt = //
			CXDomUtils.getFirstDescElmtByTag(aDomUtils.getRootElmt(), "services");
		wServicesElmt.appendChild(wServiceElmt);

		return wServiceElmt;
	}
	
	private Element getServiceElmt(CXDomUtils aDomUtils, String aServiceId) throws Exception {
		
		return CXDomUtils.getFirstDescElmtByTagAndAttribut(aDomUtils.getRootElmt(), "service", "id", aServiceId);
		
	}
	
	/**
	 * DOM removeChild needs aServiceElmt to be a direct child of that first services element,
	 * otherwise it throws.
	 */
	private Element removeService(CXDomUtils aDomUtils, String aServiceId, Element aServiceElmt) throws Exception {
		
		logWriteFormated("removeService Id=[%s]", aServiceId);
		
		Element wServicesElmt = //
			CXDomUtils.getFirstDescElmtByTag(aDomUtils.getRootElmt(), "services");
		wServicesElmt.removeChild(aServiceElmt);

		return aServiceElmt;
	}
}
