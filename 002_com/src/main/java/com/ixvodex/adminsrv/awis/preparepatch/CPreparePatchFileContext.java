/*
 * Resolves the directories and files the prepare patch run uses, from the tools and data paths
 * given to the base class and from the prepare patch directory. Paths under the prepare patch
 * directory (logs, replies, ends, jvm, cmds_prepatch, cmds_postpatch) are built anew on each call,
 * and the getDirPath methods return their absolute paths. The patched version picks the admin
 * layout under TOOLS: 140 uses X3ADMIN and X3ADMINSRV.jar, any other value ADXADMIN and
 * ADXADMIN.jar. Several inherited accessors return null here.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminAbstractFileContext;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CPreparePatchFileContext extends CAdminAbstractFileContext{

	// /////////////////////////////////////////////////////////////////////
	// Constant fields
	// /////////////////////////////////////////////////////////////////////
	private static final String X3ADMIN = "X3ADMIN";
	private static final String ADXADMIN = "ADXADMIN";
	private static final String TOOLS = "TOOLS";
	private static final String SHARED_LIB = "SHARED/LIB";
	private static final String SERVERSLOGS = "SERVERSLOGS";

	private static final String SHELLS = "SHELLS";
	
	private static final String DIR_LOGS = "logs";
	private static final String DIR_REPLIES = "replies";
	private static final String DIR_ENDS = "ends";
	private static final String DIR_JVM = "jvm";
	private static final String DIR_CMDS_PREPATCH = "cmds_prepatch";

	private static final String EXTEND_JAR = ".jar";

	// /////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////
	private CXFileDir pPreparePatchDir;
	/**
	 * Compared only with 140; every other value selects the ADXADMIN layout.
	 */
	private int pPatchedVersion;
	
	// /////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////
	CPreparePatchFileContext(CAdminContext aContext,String aToolsFullPath, String aDataFullPath, String aPreparePatchPath, int aPatchedVersion) throws Exception {
		super(aContext,aToolsFullPath,aDataFullPath);
		pPreparePatchDir = new CXFileDir(aPreparePatchPath);
		pPatchedVersion = aPatchedVersion;
	}
	
	// /////////////////////////////////////////////////////////////////////
	// Gets and sets
	// /////////////////////////////////////////////////////////////////////
	@Override
	public CXFileDir getDirLog() throws Exception {
		// Logs go under SERVERSLOGS/PREPAREPATCH in the component data directory, not under the
		// prepare patch logs directory.
		return new CXFileDir(getServerLogsDir(),"PREPAREPATCH");
	}
	String getDirPathPreparePatch() {
		return getDirPreparePatch().getAbsolutePath();
	}
	String getDirPathPreparePatchCmdsPostPatch() {
		return getDirPreparePatchCmdsPostPatch().getAbsolutePath();
	}
	String getDirPathPreparePatchCmdsPrePatch() {
		return getDirPreparePatchCmdsPrePatch().getAbsolutePath();
	}
	String getDirPathPreparePatchEnds() {
		return getDirPreparePatchEnds().getAbsolutePath();
	}
	String getDirPathPreparePatchLogs() {
		return getDirPreparePatchLogs().getAbsolutePath();
	}
	String getDirPathPreparePatchReplies() {
		return getDirPreparePatchReplies().getAbsolutePath();
	}
	CXFileDir getDirPreparePatch() {
		return pPreparePatchDir;
	}
	CXFileDir getDirPreparePatchCmdsPostPatch() {
		return new CXFileDir(pPreparePatchDir,"cmds_postpatch");
	}
	CXFileDir getDirPreparePatchCmdsPrePatch() {
		return new CXFileDir(pPreparePatchDir,DIR_CMDS_PREPATCH);
	}
	CXFileDir getDirPreparePatchEnds() {
		return new CXFileDir(pPreparePatchDir,DIR_ENDS);
	}
	CXFileDir getDirPreparePatchJvm() {
		return new CXFileDir(pPreparePatchDir, DIR_JVM);
	}
	CXFileDir getDirPreparePatchLogs() {
		return new CXFileDir(pPreparePatchDir,DIR_LOGS);
	}
	CXFileDir getDirPreparePatchReplies() {
		return new CXFileDir(pPreparePatchDir,DIR_REPLIES);
	}
	@Override
	public CXFileDir getDirSCRIPTS() throws Exception {
		// No SCRIPTS directory is given here, so callers get null.
		return null;
	}
	@Override
	public CXFileDir getDirSHELLS() throws Exception {
		return new CXFileDir(getAdxComponantBinDir(), SHELLS);
	}
	ArrayList<File> getFilesAdminSrvSharedJars() throws Exception {
		// Lists the files in the admin SHARED/LIB directory whose names end in .jar in any case,
		// using FileJarFilter.
		return getDirToolAdminSrvSharedLib().getMyFiles(new FileJarFilter(),false);
	}
	/**
	 * Splits java.class.path on the platform separator and keeps entries ending in .jar in any
	 * case, so a:b.JAR:classes gives one file on a colon platform. Directory and other entries are
	 * dropped, and an empty path gives an empty list.
	 */
	ArrayList<File> getFilesJarsInClassPath() throws Exception {
		ArrayList<File> wJarFiles = new ArrayList<File>();
		
		String wClassPaths = System.getProperty("java.class.path");
		String wSeparator = String.valueOf(File.pathSeparatorChar);
		StringTokenizer wST = new StringTokenizer(wClassPaths,wSeparator);
		while (wST.hasMoreTokens()){
			String wClassPath = wST.nextToken();
			if (wClassPath.toLowerCase().endsWith(EXTEND_JAR)){
				wJarFiles.add(new CXFile(wClassPath));
			}
		}
		logWrite("ClassPath separator=[%s], Nb Jar found=[%d]", wSeparator, wJarFiles.size());
		return wJarFiles;
	}
	class FileJarFilter implements FileFilter{
		/**
		 * Matches on the name only, so a directory named like x.jar is also accepted.
		 */
		public boolean accept(File pathname) {
			if (pathname.getName().toLowerCase().endsWith(EXTEND_JAR)) return true;
			return false;
		}
	}
	CXFileDir getDirToolAdminSrvSharedLib() throws Exception {
		return new CXFileDir(getDirToolADMINSRV(),SHARED_LIB);
	}
	@Override
	public CXFileDir getDirToolADMINSRV() throws Exception {
		// Version 140 maps to TOOLS/X3ADMIN, every other version to TOOLS/ADXADMIN; the shared lib
		// and admin jar paths follow from this.
		if (isPatchedVersion140()){
			return new CXFileDir(getDirToolTOOLS(), X3ADMIN);
		}else{
			return new CXFileDir(getDirToolTOOLS(), ADXADMIN);
		}
	}
	@Override
	public CXFileDir getDirTOOLS() throws Exception {
		// Same path as getDirToolTOOLS, both TOOLS under the component bin directory.
		return new CXFileDir(getAdxComponantBinDir(), TOOLS);
	}
	public CXFileDir getDirToolTOOLS() throws Exception {
		return new CXFileDir(getAdxComponantBinDir(), TOOLS);
	}
	public CXFile getFileAdxAdminJar() throws Exception {
		if (isPatchedVersion140()){
			return new CXFile(getDirToolADMINSRV(),"X3ADMINSRV" + EXTEND_JAR);
		}else{
			return new CXFile(getDirToolADMINSRV(),"ADXADMIN" + EXTEND_JAR);
		}
	}
	/**
	 * This and the other config, data type, model and services accessors below return null
	 * whatever fail is.
	 */
	@Override
	public CXFileText getFileConfigCurrent(boolean fail) throws Exception {
		return null;
	}
	@Override
	public CXFileText getFileConfigInstall(boolean fail) throws Exception {
		return null;
	}
	@Override
	public CXFileText getFileConfigSaved(boolean fail) throws Exception {
		return null;
	}
	/**
	 * The repository file is repository.xml in cmds_postpatch; fail is not used.
	 */
	@Override
	public CXFileUtf8 getFileRepository(boolean fail) throws Exception {
		return new CXFileUtf8(getDirPreparePatchCmdsPostPatch(), "repository.xml");
	}
	@Override
	public CXFileText getFileRepositoryDataTypes(boolean fail) throws Exception {
		return null;
	}
	@Override
	public CXFileUtf8 getFileRepositoryModel(boolean fail) throws Exception {
		return null;
	}
	@Override
	public CXFileUtf8 getFileServicesInfos(boolean fail) throws Exception {
		return null;
	}
	@Override
	public CXFileText getFileXmlConfigCurrent(boolean fail) throws Exception {
		return null;
	}
	public CXFileDir getServerLogsDir() throws Exception {
		return new CXFileDir(getAdxComponantDataDir(),SERVERSLOGS);
	}
	boolean isPatchedVersion140() {
		return (pPatchedVersion == 140);
	}

}
