/*
 * Represents one sub-patch, built either from a zip in the patch folder or from an installed
 * version directory. Both constructors read the initial flag, time and build from the manifest
 * through CSubPatchMan; any failure marks the patch as initial instead of throwing. patchVersion
 * is the zip name without its extension, and install, delete and CSubPatchDeliveryList rebuild
 * "<version>.zip" from it. install validates that zip, unpacks it while refilling the history
 * folder, and only then records the version in the install parameters.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IXLog;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.wamiscserver.CSubPatchManagerSvc;
import com.ixvodex.x3web.wamiscserver.CWebAppSvc;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CSubPatch {

	/**
	 * This field is public, static and not final. It is used both as a plain suffix and as a regex
	 * in replaceFirst.
	 */
	public static String PATCH_FILE_EXT = ".zip";
	private CXFileDir dirVersion;
	private CXFileDir dirHistory;
	private boolean pHotfix = false;
	private boolean deleted;
	private String patchVersion;
	private boolean pInitialPatch = false;
	private long pPatchTime;
	private String pBuild;

	/**
	 * Constructeur pour un patch lu depuis son fichier zip.
	 * @param aFile
	 * @param aVersionDir
	 */
	public CSubPatch(File aFile, CXFileDir aVersionDir)  {
		super();
		dirVersion = aVersionDir;
		dirHistory = null;
		// On formate le nom du fichier pour avoir le verion du patch en entrée
		patchVersion = aFile.getName().replaceFirst(PATCH_FILE_EXT, "");
		deleted = false;
		try {
			InputStream wManInputStream;
			// The manifest entry is looked up with a backslash path first; if that throws, it is
			// looked up again with a forward slash.
			try {
				wManInputStream = CSubPatchZipBuilder.getZipEntryInputStream(aFile, "DATA\\Man.xml");
			} catch (Exception e) {
				wManInputStream = CSubPatchZipBuilder.getZipEntryInputStream(aFile, "DATA/Man.xml");
			}
			CSubPatchMan wMan = new CSubPatchMan(wManInputStream);
			pInitialPatch = wMan.isInitial();
			pHotfix = wMan.isHotFix();
			wManInputStream.close();
			pPatchTime = wMan.getTimeBuild();
			pBuild = wMan.getBuild(); 
		} catch (Throwable e) {
			pInitialPatch = true;
		}

	}
	
	/**
	 * Constructeur pour un patch déjà installé.
	 * @param aCurrentDirInstall
	 * @param aCurrentDirHistory
	 * @param aVersion
	 */
	public CSubPatch(CXFileDir aCurrentDirInstall, CXFileDir aCurrentDirHistory, String aVersion)  {
		super();
		deleted = false;
		patchVersion = aVersion;
		dirVersion = aCurrentDirInstall;
		dirHistory = aCurrentDirHistory;
		try {
			CSubPatchMan wMan = new CSubPatchMan(dirVersion);
			pInitialPatch = wMan.isInitial();
			// For an installed patch the time is the manifest's last-modified value, not the build
			// time, and pHotfix stays false.
			pPatchTime = wMan.lastModified();
			pBuild = wMan.getBuild(); 
		} catch (Exception e) {
			pInitialPatch = true;
		}
	}
	
	public String getFormatedDate() {
		// pPatchTime is in epoch milliseconds and is formatted in the JVM's default time zone; a
		// value of 0 shows as 1970-01-01 in UTC.
		Date wDate = new Date(pPatchTime);
		SimpleDateFormat wFormat = new SimpleDateFormat("yyyy-MM-dd");
		return wFormat.format(wDate);
	}

	public String getFormatedHour() {
		Date wDate = new Date(pPatchTime);
		SimpleDateFormat wFormat = new SimpleDateFormat("HH:mm:ss");
		return wFormat.format(wDate);
	}
	
	public boolean isHotFix() {
		return pHotfix;
	}
	
	public String getBuild() {
		return pBuild;
	}
	
	public static String getExtention() {
		return PATCH_FILE_EXT;
	}

	public void install(CXFileDir aDirPatch, IXLog aLog) throws Exception {
		aLog.logBeginStep("CSubPatch.install");
		CXFile wWhat = new CXFile(aDirPatch, patchVersion.concat(getExtention()));
		boolean wIsValid = CPatcherUtil.isValidPatchNum(wWhat);
		if (!wIsValid) {
			String wMess = ESubPatchResult.INVALIDE_VERSION.getMessageKey();
			aLog.logWrite(wMess);
			aLog.logEndStep();
			throw new CSubPatchException(CSubPatchException.INVALIDE_VERSION, wMess);
		}
		CSubPatchZipBuilder wZipBuilder = new CSubPatchZipBuilder();
		CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
		String wPath = CSubPatchManagerSvc.getPathHistory();
		aLog.logWriteDescr("PathHistory", wPath);
		// The main version keeps the first two parts: "12.05.3" gives "12.05", and "12" gives
		// "12.00".
		String[] wVersions = patchVersion.split("\\.");
		String wVersion;
		if (wVersions.length<2) {
			wVersion = wVersions[0].concat(".00");
		} else {
			wVersion = wVersions[0].concat(".").concat(wVersions[1]);
		}
		aLog.logWriteDescr("Version", wVersion);
		CXFileDir wHisto = new CXFileDir(wPath, CPatcherUtil.PATCH_DIR);
		aLog.logWriteDescr("Clear history", wHisto.getAbsolutePath());
		// The SUBPATCHES history folder is deleted and recreated, so before unzipping it holds
		// nothing from earlier installs.
		wHisto.remove();
		wHisto.createHierarchy();
		wZipBuilder.unZip(wWhat, dirVersion, wHisto, aLog);
		// The property is written only after unZip returns. If unZip throws, the install
		// parameters are unchanged and this log step is not ended.
		wInstallParams.setproperty("all.control.installpatch", wVersion);
		wInstallParams.saveProperties();
		aLog.logEndStep();
	}
	
	public void unInstall() throws Exception {
		
	}

	
	/**
	 * Suppression de la version : on supprime le fichier.
	 * Si une erreur se produit, on marque le fichier comme devant être supprimé à l'arrêt de la JVM.
	 * @param aDirPatch
	 * @param aLog
	 */
	public boolean delete(CXFileDir aDirPatch, IXLog aLog) {
		aLog.logBeginStep("CSubPatch.delete");
		CXFile wWhat = new CXFile(aDirPatch, patchVersion.concat(getExtention()));
		boolean wDeleted = wWhat.delete();
		if (!wDeleted) {
			aLog.logWriteDescr("Delete patch (after restart server)", patchVersion);
			wWhat.deleteOnExit();
		} else aLog.logWriteDescr("Delete patch", patchVersion);
		deleted = !wDeleted;
		aLog.logEndStep();
		return wDeleted;
	}
	
	public boolean isDeleted() {
		return deleted;
	}

	public String getVersion()  {
		return patchVersion;
	}

	public boolean isCurrentInstall(String aClientVersion) {
		return getVersion().equals(aClientVersion);
	}

	public boolean isValid() {
		return true;
	}

	public boolean isNewVersion(String aClientVersion) {
		// Both values are parsed as Float, so "12.05" is not newer than "12.4" (12.05 < 12.4). A
		// three-part value such as "12.05.3" throws NumberFormatException.
		Float wVersion = new Float(this.getVersion());
		Float wClientVersion = new Float(aClientVersion);
		return wVersion > wClientVersion;
	}
	
	public boolean isInitial() {
		return pInitialPatch;
	}

	/**
	 * Rebuilds the zip from the installed directory. patchVersion is replaced by the manifest's
	 * version, and the manifest's data folder list chooses what goes into "<version>.zip" under
	 * aDirWhere. Any build failure becomes VERSION_CANT_ZIP, without the cause.
	 */
	public void saveAsZip(CXFileDir aDirWhere) throws CSubPatchException {
		CSubPatchMan wMan = new CSubPatchMan(dirVersion);
		patchVersion = wMan.getVersion();
		List<String> wDirList = wMan.getDataDirList();
		try {
			CSubPatchZipBuilder wPatchCurrentVersion = new CSubPatchZipBuilder(dirVersion, dirHistory);
			wPatchCurrentVersion.build(patchVersion.concat(PATCH_FILE_EXT), wDirList, aDirWhere);
		} catch (Exception e) {
			String wMess = ESubPatchResult.VERSION_CANT_ZIP.getMessageKey();
			throw new CSubPatchException(CSubPatchException.VERSION_CANT_ZIP, wMess);
		}
	}


}
