/*
 * Fills the list with one delivery per entry of a patch's zip archive, keeping only entries whose
 * name contains the given type text. The constructor stores the type, then reads the archive named
 * by the patch version plus the shared extension. Any I/O failure while opening or reading it
 * becomes a CSubPatchException with the not-found code.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CSubPatchDeliveryList extends ArrayList<CSubPatchDelivery>{
	
	private String pType;

	private static final long serialVersionUID = 8202275367287982511L;

	
	

	public CSubPatchDeliveryList(CXFileDir aPatchDir, CSubPatch aPatch, String aType) throws Exception  {
		super();
		pType = aType;
		set(aPatchDir, aPatch, aType);
	}

	
	private void set(CXFileDir aPatchDir, CSubPatch aPatch, String aType) throws Exception {
		this.clear();
		try {
			// The archive is resolved inside the patch directory from the version string and the
			// extension.
			CXFile wCXFile = new CXFile(aPatchDir, aPatch.getVersion().concat(CSubPatch.getExtention()));
			File wFile = new File(wCXFile.getAbsolutePath());
			// The archive is closed once the entry loop ends.
			try (ZipFile wZipFile = new ZipFile(wFile)) {
				Enumeration<?> wZipEntries = wZipFile.entries();
				while (wZipEntries.hasMoreElements()) {
					ZipEntry wZipEntry = (ZipEntry) wZipEntries.nextElement();
					// Ajout seulement si l'entry du patch contient le bon type
					if (wZipEntry.getName().contains(aType)) this.add(new CSubPatchDelivery(wZipEntry, wZipFile));
				}
			}
		} catch (IOException e) {
			// Every IOException, not only a missing file, is reported under the not-found key.
			String wMess = ESubPatchResult.ZIP_FILE_NOT_FOUND.getMessageKey();
			throw new CSubPatchException(CSubPatchException.ZIP_FILE_NOT_FOUND, wMess);
		}

	}
	
	public String getType() {
		return pType;
	}

	@Override
	public void clear() {
		 int wL = this.size();
		 // Removing from the last index down drops the tail each time, so no elements shift.
		 for (int i = wL - 1; i >= 0; i--) this.remove(i);
	}

	
}
