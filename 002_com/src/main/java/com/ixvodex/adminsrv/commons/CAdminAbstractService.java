/*
 * Base of a service driven by the admin server. Subclasses implement install, start, stop,
 * uninstall and the reporting of state and infos, while this class keeps the id, the owning
 * manager and the model processor. generateShell makes a shell from its sibling model through the
 * processor. The Windows getState helper runs "sc query" through the inherited command launcher
 * and turns the result into a status attribute, a localized info line and a log entry. The
 * configuration is always read through the manager.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXOSCommand;

import org.w3c.dom.Element;

/**
 * A service the admin server installs, starts, stops and uninstalls, mostly through the shells of
 * its tools; a shell "name" is made from its model "name.mdl" when it is missing.
 */
public abstract class CAdminAbstractService extends CAdminCommandLauncher {

	private final String pId;
	private final CAdminAbstractManagerServices pManager;
	private final CAdminProcessorMdl pProcessorMdl;

	public CAdminAbstractService(CAdminContext aContext, CAdminAbstractManagerServices aManager, CAdminProcessorMdl aProcessorMdl, String aId)
			throws Exception {
		super(aContext);
		pManager = aManager;
		pProcessorMdl = aProcessorMdl;
		pId = aId;
	}

	/** @return the child aTagName appended to aParent */
	protected Element createChildElemt(Element aParent, String aTagName) {
		return (Element) aParent.appendChild(aParent.getOwnerDocument().createElement(aTagName));
	}

	/** ----
	 * Makes the shell aShellName from its model (if it has one) when it is missing or if aForce.
	 *
	 * @return true if made
	 */
	@Override
	protected boolean generateShell(String aShellName, boolean aForce) throws Exception {
		CXFileText wShell = getContext().getFileContext().getFileShell(aShellName, false);
		// The model path is the shell path plus ".mdl", so a shell "start.cmd" is made from
		// "start.cmd.mdl".
		CXFileText wModel = new CXFileText(wShell.getPath() + CAdminProcessorMdl.MDL_EXTENSION);
		// Returns false both when there is no model and when the shell already exists without
		// aForce.
		if (!wModel.exists() || (wShell.exists() && !aForce)) return false;
		// Overwrite is passed as true because the existence check above has already decided that
		// the shell must be written.
		return pProcessorMdl.process(wModel, wShell, true);
	}

	/** @return the configuration of the manager of the services */
	public CAdminConfig getAdminConfig() {
		try {
			return pManager.getAdminConfig();
		} catch (Exception e) {
			// The checked exception from the manager is wrapped in an unchecked one, so this
			// getter declares no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return pId;
	}

	/** ----
	 * Appends to aNodeService the state of the service and its infos.
	 */
	public abstract void getInfos(Element aNodeService) throws Exception;

	/** ----
	 * Appends to aNodeService the element "state" of the service.
	 */
	public abstract void getState(Element aNodeService) throws Exception;

	/** ----
	 * Appends the state of the Windows service aServiceOsName, asked to the service control
	 * manager ("sc query"): status "run", "stop" or "ko".
	 *
	 * @param aResponseId the id of the service in the replies of its shells
	 */
	protected void getState(Element aNodeService, String aServiceOsName, String aResponseId) throws Exception {
		Element wNodeState = createChildElemt(aNodeService, "state");
		// The service name is quoted, so a name containing spaces stays a single argument.
		CXOSCommand wCmd = runCommand("sc query \"" + aServiceOsName + '"');
		String wOutput = wCmd.getRunStdOutput();
		// A failed exit or missing output gives "ko" whatever the text says. Otherwise any
		// "RUNNING" in the output gives "run", and every other state, for example "STOPPED" or
		// "START_PENDING", gives "stop".
		String wStatus = !wCmd.isExitOk() || wOutput == null ? "ko" : wOutput.contains("RUNNING") ? "run" : "stop";
		String wKey = wStatus.equals("run") ? "service.state.started" : wStatus.equals("stop") ? "service.state.stopped" : "service.state.notok";
		wNodeState.setAttribute("status", wStatus);
		// The label key follows the status, and the OS service name is passed as the label's
		// argument.
		CXDomUtils.appendTextChildElmt(wNodeState, "info", getContext().getResources().getLabel(wKey, aServiceOsName));
		logWriteDescr(aResponseId, wStatus);
	}

	public abstract boolean install(String aParam) throws Exception;

	public abstract boolean start(String aParam) throws Exception;

	/** ----
	 * @return the status of the numeric state of a server: 1 starting and 2 started give "run",
	 *         3 stopping and 4 stopped "stop", the others "ko"
	 */
	protected String stateToString(int aState) {
		// For example, 2 gives "run", 4 gives "stop", and 0 or 5 gives "ko".
		return aState == 1 || aState == 2 ? "run" : aState == 3 || aState == 4 ? "stop" : "ko";
	}

	public abstract boolean stop(String aParam) throws Exception;

	public abstract boolean uninstall(String aParam) throws Exception;
}
