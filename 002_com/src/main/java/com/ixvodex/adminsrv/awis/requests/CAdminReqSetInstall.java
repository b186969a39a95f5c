/*
 * Handles the setinstall request: it reads a keep-config flag and a field list from the request
 * data and then pushes the install settings in a fixed order to the repository, config, targets
 * and X3World managers. It purges the Tomcat work directory when the fields carry a Tomcat root,
 * then runs the post-patch steps. Post-patch runs only when the file context reports a
 * prepare-patch directory. It looks up command files for setconfig, setx3world, poolsetdef and
 * stop, builds each one through the shared request factory, executes it and renames the file with
 * a ".done" suffix so it is not picked up again.
 */
package com.ixvodex.adminsrv.awis.requests;

import com.ixvodex.adminsrv.awis.main.CAdminConfigAwis;
import com.ixvodex.adminsrv.awis.main.CAdminConfigAwisInstall;
import com.ixvodex.adminsrv.awis.main.CAdminFileContext;
import com.ixvodex.adminsrv.awis.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.awis.main.CAdminManagerTargets;
import com.ixvodex.adminsrv.awis.main.CAdminManagerX3World;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminManagerRepository;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class CAdminReqSetInstall extends CAdminAbstractRequest {

	// TAG/Attributes Requests
	public static final String TAG_KEEPCFG = "keepconfig";

	private Boolean pForceConfig = null;
	/**
	 * Set from the keepconfig child in Init and left null when the request has no input data;
	 * keepConfig() treats null as false.
	 */
	private Boolean pKeepConfig = null;
	/**
	 * Stays null when there is no input data element, and execute then skips every install step.
	 */
	private CAdminConfigAwisInstall pFieldList = null;

	/**
	 * Appended to a command file's full path after it runs; CCmdFileFilter rejects names ending
	 * with it.
	 */
	private static final String SUFFIXE_DONE = ".done";

	/**
	 * Init runs only when input data exists; otherwise a warning is added and the field list stays
	 * null.
	 */
	public CAdminReqSetInstall(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
		super(aEnv, aID, aParams, aResults);
		if (getInputDataElmt() == null)
			addMsgWarning("req.noparams", getID());
		else
			Init(aParams);
	}

	/**
	 * An empty field list only adds a warning, and the object is still kept, so execute runs all
	 * its steps because hasFieldList tests only for null.
	 */
	private void Init(Element aParams) throws Exception {
		logBeginStep("Init SetInstall Request");
		pKeepConfig = CXDomUtils.getValueBool(CXDomUtils.getFirstChildElmtByTag(aParams, TAG_KEEPCFG));
		Element wElmt = CXDomUtils.getFirstChildElmtByTag(aParams, "fields");
		pFieldList = new CAdminConfigAwisInstall(wElmt);
		logWrite(pFieldList.dump());
		if (pFieldList.isEmpty()) {
			addMsgWarning("req.noparams", getID());
		}
		logEndStep();
	}

	/**
	 * A null Boolean counts as false, so the unboxing cannot throw.
	 */
	public boolean forceConfig() {
		return pForceConfig != null && pForceConfig;
	}

	public boolean keepConfig() {
		return pKeepConfig != null && pKeepConfig;
	}

	public CAdminConfigAwisInstall getFieldList() {
		return pFieldList;
	}

	public boolean hasFieldList() {
		return getFieldList() != null;
	}

	@Override
	public boolean execute() throws Exception {
		logBeginStep(getID().toUpperCase());
		// The steps run in this order: repository, config, targets, X3World, Tomcat purge, then
		// post-patch.
		if (hasFieldList()) {
			// Set Repository
			CAdminManagerRepository wRepositoryMgr = (CAdminManagerRepository) getContext().getListOfManager()
					.getManager(CAdminManagerRepository.class);
			// The repository manager receives only the embedded software part of the field list.
			wRepositoryMgr.setInstall(getFieldList().getEmbededSofts(), keepConfig());

			// Set Config
			CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager()
					.getManager(CAdminManagerConfig.class);
			// The config manager receives the whole field list plus a newly built
			// CAdminConfigAwis.
			wConfigMgr.setInstall(getFieldList(), keepConfig(), new CAdminConfigAwis());

			// Set Targets
			CAdminManagerTargets wTargetsMgr = (CAdminManagerTargets) getContext().getListOfManager()
					.getManager(CAdminManagerTargets.class);
			wTargetsMgr.setInstall();

			// Set X3World
			CAdminManagerX3World wX3WorldMgr = (CAdminManagerX3World) getContext().getListOfManager()
					.getManager(CAdminManagerX3World.class);
			wX3WorldMgr.setInstall();
			
			// Purge Tomcat Work
			purgeTomcatWork(keepConfig());
			
			//PostPatch
			postPatch();
		}
		logEndStep();
		return true;
	}

	private CAdminConfigAwis getCurrentConfig() throws Exception {
		return ((CAdminManagerConfig)getContext().getListOfManager().getManager(CAdminManagerConfig.class)).getConfig(false);
	}
	
	
	private void postPatch() throws Exception{
		logBeginStep("postPatch");
		// Without the prepare-patch directory no post-patch command file is searched for at all.
		boolean wPostPatchToDo = getContext().getFileContext().hasDirPREPAREPATCH();
		logWriteDescr("PostPatchToDo", wPostPatchToDo);
		if (wPostPatchToDo) {
			// setconfig
			boolean wSetConfigExecuted = execPostPatchRequest("setconfig");
			// The previous config context is released whether or not a setconfig command file was
			// found.
			getCurrentConfig().releasePreviousContext();
			// A two-second pause follows each of the first three commands, but only when that
			// command actually ran.
			if (wSetConfigExecuted) sleep(2000);

			// setx3world
			boolean wSetX3WorldExecuted = execPostPatchRequest("setx3world");
			if (wSetX3WorldExecuted) sleep(2000);

			// poolsetdef
			boolean wPoolSetDefExecuted = execPostPatchRequest("poolsetdef");
			if (wPoolSetDefExecuted) sleep(2000);

			// stop
			execPostPatchRequest("stop");
		}

	}

	/**
	 * Returns true only when a matching command file was found and its request executed. If
	 * execute throws, the exception propagates and the file is not renamed.
	 */
	private boolean execPostPatchRequest(String aRequestId) throws Exception {
		logBeginStep("execPostPatchRequest ("+aRequestId+')');
		boolean wExecuted = false;
		CXFileUtf8 wFileCmd = findCmdFile(aRequestId);
		if (wFileCmd == null) logWriteDescr("no CmdFile found for the request", aRequestId);
		else {
			logWriteDescr("CmdFile", wFileCmd.getAbsolutePath());
			CAdminRequestParams wRequestParams = new CAdminRequestParams(wFileCmd, getContext());
			CAdminRequestFactory wFactory = CAdminRequestFactory.getFactory();
			// The factory also records the nested request as the context's current request,
			// replacing this one.
			CAdminAbstractRequest wRq = wFactory.instanciateRequest(wRequestParams);
			logLineBold();logLineBold();
			wRq.execute();
			logLineBold();logLineBold();
			renameCmdFile(wFileCmd);
			wExecuted = true;
		}
		logEndStep()	;
		return wExecuted;
	}

	/**
	 * An interruption ends the wait early and is ignored.
	 */
	private void sleep(long aDuration) {
		try {
			logWriteDescr("Wait millisecs", aDuration);
			Thread.sleep(aDuration);
		} catch (Exception e) {
		}
	}

	private void renameCmdFile(CXFileUtf8 aFileCmd) throws Exception {
		// The new name keeps the file in the same directory, so "01_setconfig.xml" becomes
		// "01_setconfig.xml.done".
		CXFileUtf8 wRenamed = new CXFileUtf8(aFileCmd.getAbsolutePath()+SUFFIXE_DONE);
		aFileCmd.renameTo(wRenamed);
		logWriteDescr("CmdFile rename to", wRenamed.getName());
	}

	private CXFileUtf8 findCmdFile(String aCmdName) throws Exception {
		CXFileDir wFileCmd = getContext().getFileContext().getDirCmdsPostpatch();
		ArrayList<File> wFiles = wFileCmd.getMyFiles(new CCmdFileFilter(aCmdName), false);
		// Only the first matching file in the returned list is used; with no match the result is
		// null.
		return wFiles.size()>0?new CXFileUtf8(wFiles.get(0).getAbsolutePath()):null;
	}

	/**
	 * Matches case-insensitively on a substring. For example, "01_SetConfig.xml" is accepted for
	 * setconfig and "01_setconfig.xml.done" is rejected. Any name containing the id matches, so a
	 * search for "stop" also accepts "poolstop.xml".
	 */
	class CCmdFileFilter implements FileFilter {
		private String pCmdName;
		CCmdFileFilter(String aCmdName){
			pCmdName = aCmdName.toLowerCase();
		}
		@Override
		public boolean accept(File pathname) {
			String wFileName = pathname.getName().toLowerCase();
			return (wFileName.contains(pCmdName))
					&& !
					wFileName.endsWith(SUFFIXE_DONE);
		}
	}

	/**
	 * Only the field list decides whether the purge happens; aKeepConfig is logged and has no
	 * other effect.
	 */
	private void purgeTomcatWork(boolean aKeepConfig) throws Exception {
		logBeginStep("purgeTomcatWork");
		logWriteDescr("KeepConfig", aKeepConfig);
		boolean wIsTomcat = pFieldList.hasTomcatRoot();
		logWriteDescr("IsTomcat",wIsTomcat);	
		if (wIsTomcat){
			CXFileDir wWorkDir = ((CAdminFileContext)getContext().getFileContext()).getDirTomcatWork();
			logWriteDescr("TomcatWork", wWorkDir.getAbsolutePath());
			logWriteDescr("IsExsist", wWorkDir.exists());
			// The removal returns the count of files deleted, which is logged.
			int wNbFiles = wWorkDir.remove();
			logWriteDescr("wNbFilesRemoved", wNbFiles);
		}
		logEndStep();
	}
}
