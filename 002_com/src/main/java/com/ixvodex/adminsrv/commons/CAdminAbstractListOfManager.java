/*
 * Caches managers by id and builds each one lazily through newInstance. A lookup by class first
 * maps the class to its id and then uses the same cache, so both lookups share one instance per
 * id. Subclasses extend getManagerId, getManagerClass and newInstance for their own ids and fall
 * back to these for the repository manager. Unknown ids or classes go to errPost with mgr.unknown.
 */
package com.ixvodex.adminsrv.commons;

import java.util.HashMap;

/**
 * The managers of an admin program, each built at its first use and then kept, found by its id or
 * its class; a subclass maps its ids to its classes. The repository manager ("mgrrepository") is
 * known here.
 */
public abstract class CAdminAbstractListOfManager extends CAdminObject {

	private static final String MGR_REPOSITORY = "mgrrepository";

	/** the last list built */
	protected static CAdminAbstractListOfManager sListOfManager = null;

	protected final CAdminContext pAdminContext;
	private final HashMap<String, CAdminAbstractManager> pManagers = new HashMap<>();
	private final String[] pResetMgrIds;

	/** ----
	 * @param aResetMgrIds the ids of the managers a reset (or a get infos) goes through, in order
	 */
	public CAdminAbstractListOfManager(CAdminContext aAdminContext, String[] aResetMgrIds) {
		super(aAdminContext);
		pAdminContext = aAdminContext;
		pResetMgrIds = aResetMgrIds;
		// Assigned during construction, before any subclass constructor body runs, so the static
		// reference can see a list whose subclass fields are not yet set.
		sListOfManager = this;
	}

	/** ----
	 * @return the manager of the class aClassOfManager
	 */
	public CAdminAbstractManager getManager(Class<?> aClassOfManager) throws Exception {
		// Lookups by class always pass the context given at construction.
		return getManager(getManagerId(aClassOfManager), pAdminContext);
	}

	/** ----
	 * @return the manager aId, built for aContext at the first call
	 */
	public CAdminAbstractManager getManager(String aId, CAdminContext aContext) throws Exception {
		CAdminAbstractManager wManager = pManagers.get(aId);
		if (wManager == null) {
			// aContext is not used here: newInstance builds managers with pAdminContext of this
			// list.
			wManager = newInstance(aId);
			// Stored only after newInstance returns, so an exception from it leaves nothing cached
			// and a later call tries to build again.
			pManagers.put(aId, wManager);
		}
		return wManager;
	}

	protected Class<?> getManagerClass(String aID) throws Exception {
		if (aID.equals(MGR_REPOSITORY)) return CAdminManagerRepository.class;
		CAdminError.errPost("mgr.unknown", aID);
		return null;
	}

	protected String getManagerId(Class<?> aClassOfManager) throws Exception {
		// Classes are compared by their names, not by identity.
		if (aClassOfManager.getName().equals(CAdminManagerRepository.class.getName())) return MGR_REPOSITORY;
		CAdminError.errPost("mgr.unknown", aClassOfManager.getName());
		return null;
	}

	/** @return the ids of the managers a reset goes through */
	public String[] getResetMgrIds() {
		return pResetMgrIds;
	}

	protected void logGetManagerClassFromId(String aID) {
		logWriteDescr("GetManagerClassFromId", aID);
	}

	protected void logGetManagerFromClassId(Class<?> aClassOfManager) {
		logWriteDescr("GetManagerIdFromClass", aClassOfManager.getSimpleName());
	}

	protected void logNewManagerFromId(String aID) {
		logWriteDescr("NewManagerFromId", aID);
	}

	protected CAdminAbstractManager newInstance(String aID) throws Exception {
		if (aID.equals(MGR_REPOSITORY)) return new CAdminManagerRepository(pAdminContext);
		CAdminError.errPost("mgr.unknown", aID);
		return null;
	}
}
