/*
 * Walks a list of service ids supplied by a subclass, splits each id into a type and a sub type,
 * and has the service built for that pair append its infos under a new "service" element of a DOM
 * tree. Subclasses supply the id list, the service factory and the configuration, and the step
 * logging comes from the manager base class.
 */
package com.ixvodex.adminsrv.commons;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * The manager of the services: it builds each service once (by type and sub type) from the
 * configuration, and gives their infos.
 */
public abstract class CAdminAbstractManagerServices extends CAdminAbstractManager {

	protected final HashMap<String, CAdminAbstractService> pCacheServices = new HashMap<>();

	public CAdminAbstractManagerServices(CAdminContext aContext, String aId) throws Exception {
		super(aContext, aId);
	}

	/** @return the service of the type aType and the sub type aSubType */
	protected abstract CAdminAbstractService createService(String aType, String aSubType) throws Exception;

	/** @return the current configuration */
	protected abstract CAdminConfig getAdminConfig() throws Exception;

	/**
	 * Upper bound of the index range 0..n-1 accepted by getServicesIds; getServicesInfos reads it
	 * again at each loop turn.
	 */
	protected abstract int getNbServicesIds();

	protected abstract String getServicesIds(int aIdx);

	/** ----
	 * Appends to aRoot one element &lt;service id="..."&gt; a service, with its state and infos.
	 */
	public void getServicesInfos(Element aRoot) throws Exception {
		logBeginStep("getServicesInfos");
		for (int wI = 0; wI < getNbServicesIds(); wI++) {
			String wId = getServicesIds(wI);
			Element wService = aRoot.getOwnerDocument().createElement("service");
			wService.setAttribute("id", wId);
			aRoot.appendChild(wService);
			// A new service is created for every id at each call. The element is attached to aRoot
			// before the service fills it, so an exception from createService or getInfos
			// propagates and leaves that service element, possibly empty, in the tree.
			createService(CAdminServiceMethod.idToType(wId), CAdminServiceMethod.idToSubType(wId)).getInfos(wService);
		}
		logEndStep();
	}
}
