/*
 * Resolves the folders and files that an admin program works with. The tools folder and an
 * optional data folder are fixed at construction. Subclasses place the log, scripts, shells,
 * configuration and repository files, and the shared methods here build on them. Each file getter
 * takes a fail flag: when it is set, a missing file raises misc.file.notfound; otherwise the
 * object is returned and the caller tests exists(). getRepository and getServicesInfos combine
 * these getters to open the data the managers use.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;

/**
 * The folders and files of an admin program, from its tools folder (where it is installed) and
 * its data folder; a subclass says where each file is.
 */
public abstract class CAdminAbstractFileContext extends CAdminObject {

	private static final String DIR_PREPAREPATCH = "PREPAREPATCH";

	private final CXFileDir pBinDir;
	private final CXFileDir pDataDir;

	public CAdminAbstractFileContext(CAdminContext aContext, String aToolsFullPath, String aDataFullPath) throws Exception {
		super(aContext);
		pBinDir = new CXFileDir(aToolsFullPath);
		// A null data path means there is no data folder: getAdxComponantDataDir then returns
		// null, and hasAdxComponantDataDir tells the two cases apart.
		pDataDir = aDataFullPath != null ? new CXFileDir(aDataFullPath) : null;
	}

	public CXFileDir getAdxComponantBinDir() throws Exception {
		return pBinDir;
	}

	public CXFileDir getAdxComponantDataDir() throws Exception {
		return pDataDir;
	}

	/** ----
	 * @return the folder of the commands to run after a patch: PREPAREPATCH/cmds_postpatch of the
	 *         tools folder
	 */
	public CXFileDir getDirCmdsPostpatch() throws Exception {
		return new CXFileDir(getDirPREPAREPATCH(), "cmds_postpatch");
	}

	/** @return the folder of the commands run to prepare a patch: PREPAREPATCH/cmds_prepatch */
	public CXFileDir getDirCmdsPrepatch() throws Exception {
		return new CXFileDir(getDirPREPAREPATCH(), "cmds_prepatch");
	}

	public abstract CXFileDir getDirLog() throws Exception;

	/** @return the folder ADXADMIN of the log folder, created if missing */
	public CXFileDir getDirLogAdmin() throws Exception {
		// Because the folder is created here, the ADXADMIN log folder exists after every call.
		return getFileDirCreate(getDirLog(), "ADXADMIN");
	}

	public CXFileDir getDirPREPAREPATCH() throws Exception {
		// Only the path is built; nothing checks or creates the folder here (hasDirPREPAREPATCH
		// does the check).
		return new CXFileDir(getAdxComponantBinDir(), DIR_PREPAREPATCH);
	}

	public abstract CXFileDir getDirSCRIPTS() throws Exception;

	public abstract CXFileDir getDirSHELLS() throws Exception;

	public abstract CXFileDir getDirToolADMINSRV() throws Exception;

	public abstract CXFileDir getDirTOOLS() throws Exception;

	/** @return the data types of the repository, read from their file */
	public CXDomUtils getDomOfRepositoryDataTypes() throws Exception {
		// With aFail true, a missing data types file raises misc.file.notfound before any parsing.
		return new CXDomUtils(getFileRepositoryDataTypes(true));
	}

	/** ----
	 * @return the text file aName of aDir; with aFail an error "misc.file.notfound" if missing
	 */
	public CXFileText getFile(CXFileDir aDir, String aName, boolean aFail) throws Exception {
		CXFileText wFile = new CXFileText(aDir, aName);
		// Without aFail, a missing file is still returned, so the caller must test exists().
		if (aFail && !wFile.exists()) CAdminError.errPost("misc.file.notfound", wFile.getAbsolutePath());
		return wFile;
	}

	public abstract CXFileText getFileConfigCurrent(boolean aFail) throws Exception;

	public abstract CXFileText getFileConfigInstall(boolean aFail) throws Exception;

	public abstract CXFileText getFileConfigSaved(boolean aFail) throws Exception;

	/** ----
	 * @return the folder aName of aParent; with aFail an error "misc.file.notfound" if missing
	 */
	public CXFileDir getFileDir(CXFileDir aParent, String aName, boolean aFail) throws Exception {
		CXFileDir wDir = new CXFileDir(aParent, aName);
		// Uses isDirectory rather than exists, so a plain file with that name counts as missing.
		if (aFail && !wDir.isDirectory()) CAdminError.errPost("misc.file.notfound", wDir.getAbsolutePath());
		return wDir;
	}

	/** @return the folder aName of aParent, created if missing */
	public CXFileDir getFileDirCreate(CXFileDir aParent, String aName) throws Exception {
		CXFileDir wDir = new CXFileDir(aParent, aName);
		// Only a missing path is created; an existing one, even a plain file, is returned as it
		// is.
		if (!wDir.exists()) wDir.createHierarchy();
		return wDir;
	}

	public abstract CXFileUtf8 getFileRepository(boolean aFail) throws Exception;

	public abstract CXFileText getFileRepositoryDataTypes(boolean aFail) throws Exception;

	public abstract CXFileUtf8 getFileRepositoryModel(boolean aFail) throws Exception;

	/** @return the script "aName.vbs" of the scripts folder */
	public CXFileText getFileScript(String aName, boolean aFail) throws Exception {
		return getFile(getDirSCRIPTS(), aName + ".vbs", aFail);
	}

	public abstract CXFileUtf8 getFileServicesInfos(boolean aFail) throws Exception;

	/** @return the shell "aName.cmd" (Windows) or "aName.sh" of the shells folder */
	public CXFileText getFileShell(String aName, boolean aFail) throws Exception {
		return getFile(getDirSHELLS(), aName + getShellExtension(), aFail);
	}

	/** @return the UTF-8 file aName of aDir; with aFail an error "misc.file.notfound" if missing */
	public CXFileUtf8 getFileUtf8(CXFileDir aDir, String aName, boolean aFail) throws Exception {
		return new CXFileUtf8(getFile(aDir, aName, aFail));
	}

	public abstract CXFileText getFileXmlConfigCurrent(boolean aFail) throws Exception;

	/** ----
	 * @return the repository of the configuration: its current file, or its model if there is no
	 *         current one
	 */
	public CAdminRepository getRepository() throws Exception {
		CXFileUtf8 wFile = getFileRepository(false);
		// The current repository file is used when it is non-null and on disk. Otherwise the model
		// is used, and it must exist or misc.file.notfound is raised.
		return new CAdminRepository(getContext(), wFile != null && wFile.exists() ? wFile : getFileRepositoryModel(true));
	}

	/** @return the infos of the services, read from their file */
	public CAdminServicesInfos getServicesInfos() throws Exception {
		return new CAdminServicesInfos(getFileServicesInfos(true));
	}

	/** @return ".cmd" on Windows, ".sh" else */
	public String getShellExtension() {
		// Decided by the path separator of the running platform; e.g. getFileShell("x", ...) looks
		// for x.cmd on Windows and x.sh elsewhere.
		return File.separatorChar == '\\' ? ".cmd" : ".sh";
	}

	public boolean hasAdxComponantDataDir() {
		return pDataDir != null;
	}

	/** @return true if the folder PREPAREPATCH of the tools folder exists (a patch was prepared) */
	public boolean hasDirPREPAREPATCH() throws Exception {
		return getDirPREPAREPATCH().isDirectory();
	}
}
