/*
 * Validates uploaded patch zips and moves them into the patch folder. isValidFileType checks the
 * MIME type the upload declared. isValidFileName and isValidPatchNum compare the dot-separated
 * parts of a zip name with a version string. writeNewFilePatch copies a temporary upload to its
 * final file. The folder-name constants are shared with the other patch classes; for example,
 * CSubPatch.install builds its history subfolder from PATCH_DIR.
 */
package com.zenvonor.x3.patcher;

import com.ixvodex.util.CXFile;

import org.apache.commons.fileupload.FileItem;

public class CPatcherUtil {

	public static final String FILE_CONTENT_TYPE = "application/x-zip-compressed";
	public static final String PATCH_DIR = "SUBPATCHES";
	public static final String PATCH_LOG_DIR = "SUBPATCHESLOG";
	public static final String HISTORY_DIR = "HISTORY";
	/**
	 * On Unix this gives "HISTORY/DELIVERY"; the separator is the platform's own.
	 */
	public static final String HISTORY_DELIVERY_DIR = HISTORY_DIR.concat(java.io.File.separator + "DELIVERY");
	


	public static boolean isValidFileType(FileItem fileUpload)  {
		// Only an exact, case-sensitive match passes, so a zip declared under any other MIME type
		// is rejected.
		if (!fileUpload.getContentType().equals(FILE_CONTENT_TYPE)) return false;
		return true;
	}

	public static boolean isValidFileName(String aCurrentVersion, CXFile XFile) {
		try {
			String wFileName = XFile.getCanonicalFile().getName();
			// The name must split into exactly three parts, e.g. "12.05.zip" gives
			// ["12","05","zip"]; only the first part is compared, ignoring case, with the first
			// part of aCurrentVersion. Any exception, such as a failed canonical path, returns
			// false.
			String[] wResult = wFileName.split("\\.");
			String[] wResult1 = aCurrentVersion.split("\\.");
			if (wResult.length != 3) return false;
			if (wResult[0].equalsIgnoreCase(wResult1[0])) return true;
			else return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses the same three-part rule, but the first two parts must match the version read from the
	 * zip's own manifest: "12.05.zip" passes only if that version starts with "12" and "05".
	 * Errors while reading the manifest propagate to the caller.
	 */
	public static boolean isValidPatchNum(CXFile aZipPatch) throws Exception {
		String wFileName = aZipPatch.getCanonicalFile().getName();
		String[] wResult = wFileName.split("\\.");
		CSubPatchMan wMan = new CSubPatchMan(aZipPatch);
		String wVersion = wMan.getVersion();
		String[] wResult1 = wVersion.split("\\.");
		if (wResult.length != 3) return false;
		if (!wResult[0].equalsIgnoreCase(wResult1[0])) return false;
		if (!wResult[1].equalsIgnoreCase(wResult1[1])) return false;
		return true;
	}
	
	public static boolean isValidFileContent(CXFile aXTempFile) {
		return true;
	}

	public static ESubPatchResult writeNewFilePatch(CXFile aXTempFile, CXFile aXPatchFile, boolean aCanErase, String aCurrentVersion) throws Exception {
		if (!isValidFileContent(aXTempFile)) {
			aXTempFile.delete();
			String wMess = ESubPatchResult.UPLOAD_INVALID_CONTENT.getMessageKey();
			throw new CSubPatchException(CSubPatchException.UPLOAD_INVALID_CONTENT, wMess);
		}
		// If the target exists and erasing is not allowed, the exception is thrown before the
		// temporary file is touched, so that file stays in place.
		if (aXPatchFile.exists()) {
			if (!aCanErase) {
				String wMess = ESubPatchResult.UPLOAD_FILE_EXIST.getMessageKey();
				throw new CSubPatchException(CSubPatchException.UPLOAD_FILE_EXIST, wMess);
			} else {
				aXPatchFile.delete();
			}
		}
		try {
			// When the temporary file cannot be removed right away, it is scheduled for deletion
			// when the JVM exits.
			aXTempFile.copyTo(aXPatchFile, true);
			boolean aDeleted = aXTempFile.delete();
			if (!aDeleted) aXTempFile.deleteOnExit();
		} catch (Exception e) {
			// On a failed copy the temporary file is still removed or scheduled for removal. The
			// failure is then reported as UPLOAD_PUT_FILEERROR without the original cause.
			boolean aDeleted = aXTempFile.delete();
			if (!aDeleted) aXTempFile.deleteOnExit();
			String wMess = ESubPatchResult.UPLOAD_PUT_FILEERROR.getMessageKey();
			throw new CSubPatchException(CSubPatchException.UPLOAD_PUT_FILEERROR, wMess);
		}
		aXTempFile.delete();
		return ESubPatchResult.UPLOAD_OK;
	}
}
