/*
 * Base of a configuration target. It keeps its id and the manager that owns it. Subclasses write
 * the target's files from a configuration in process and undo them in unProcess, as a reset verb
 * asks, with commands run through the inherited launcher.
 */
package com.ixvodex.adminsrv.commons;

/**
 * A target of the configuration: files of a software that the admin server writes from the
 * configuration (process) and takes back (unProcess).
 */
public abstract class CAdminAbstractTarget extends CAdminCommandLauncher {

	private final String pId;
	private final CAdminAbstractManager pManager;

	public CAdminAbstractTarget(CAdminContext aContext, CAdminAbstractManager aManager, String aId) throws Exception {
		super(aContext);
		pManager = aManager;
		pId = aId;
	}

	public String getId() {
		return pId;
	}

	public CAdminAbstractManager getManager() {
		return pManager;
	}

	/** ----
	 * Writes the files of the target from the configuration aConfig.
	 */
	public abstract void process(CAdminConfig aConfig) throws Exception;

	/** ----
	 * Takes back the files of the target, as the reset verb aResetVerb asks.
	 */
	public abstract void unProcess(CAdminResetVerb aResetVerb) throws Exception;
}
