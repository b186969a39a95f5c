/*
 * Holds a CSubPatch for each zip in the patch directory whose name contains a version string. The
 * list is loaded at construction and brought back in line with the directory by refesh. Lookups
 * match versions exactly, and each patch gets the shared version directory.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class CSubPatchList extends ArrayList<CSubPatch> {
	
	private CXFileDir pPatchDir;
	private CXFileDir pVersionDir;

	private static final long serialVersionUID = 1282167274988045156L;

	public CSubPatchList(CXFileDir aDataDir, CXFileDir aVersionDir, String wVersion) throws Exception  {
		super();
		pVersionDir = aVersionDir;
		pPatchDir = aDataDir;
		loadPatches(wVersion);
	}
	
	public CXFileDir getPatchDir() {
		return pPatchDir;
	}
	
	public CXFileDir getVersionDir() {
		return pVersionDir;
	}
	
	public void refesh(String aVersion) throws Exception {
		// On supprime la liste des paches existant qui n'existent plus dans le dossier
		String wMainVersion=aVersion.substring(0, aVersion.length()-3);
		int wL = this.size();
		// The loop runs backwards so that removing an item does not skip the next one.
		for (int i = wL - 1; i >= 0; i--) {
			// Pour chaque élement du ArrayList on vérifie que le patch existe dans le dossier des patches
			String wName = this.get(i).getVersion().concat(".zip");
			CXFile wFilePatch = new CXFile(pPatchDir,wName);
			if (!wFilePatch.exists()) this.remove(i);
		}
		
		FileFilter wFilter = CXFileDir.getFilterExtension("zip");
		ArrayList<File> wFiles = pPatchDir.getMyFiles(wFilter, false);
		int wLfiles = wFiles.size();
		// On liste tous les patches du dossier
		for (int i = 0; i < wLfiles; i++) {
			String wName = wFiles.get(i).getName();
			// The name without ".zip" (4 characters) is checked against versions already held.
			// Only files not yet held whose names contain the main version are added; items
			// already held are not re-read.
			if (!this.isExists(wName.substring(0,wName.length()-4))) {
				if(wFiles.get(i).getName().contains(wMainVersion)) this.add(new CSubPatch(wFiles.get(i), pVersionDir));
			}
		}
	}
	
	/**
	 * Linear scan that returns the first exact version match, or null if there is none.
	 */
	public CSubPatch getSubPatch(String aId) {
		CSubPatch wSubPatch = null;
		int wLfiles = this.size();
		for (int i = 0; i < wLfiles; i++) {
			if (this.get(i).getVersion().equals(aId)) {
				wSubPatch = this.get(i);
				break;
			}
		}
		return wSubPatch;
	}
	
	public boolean isExists(String aId) {
		return (getSubPatch(aId) != null);
	}
	
	/**
	 * Initialisation de la liste et création des objets patch issus 
	 * des fichiers de version.
	 * @throws Exception
	 */
	private void loadPatches(String aVersion) throws Exception {
		FileFilter wFilter = CXFileDir.getFilterExtension("zip");
		ArrayList<File> wFiles = pPatchDir.getMyFiles(wFilter, false);
		int wLfiles = wFiles.size();
		for (int i = 0; i < wLfiles; i++) {
			// The test is substring containment, so "12.05" also matches "112.05.1.zip".
			if (wFiles.get(i).getName().contains(aVersion)) this.add(new CSubPatch(wFiles.get(i), pVersionDir));
		}
	}
	

}
