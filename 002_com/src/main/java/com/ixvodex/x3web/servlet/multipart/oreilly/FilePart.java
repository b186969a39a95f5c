/*
 * Wraps one commons-fileupload item and keeps its file name with any browser-sent folder part
 * stripped. It can write the item into a folder, under a name chosen by a rename policy if one is
 * given. After writing, the kept name is the name on disk.
 */
package com.ixvodex.x3web.servlet.multipart.oreilly;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

/**
 * A file of a multipart request, as commons-fileupload read it: its name (without the folders the
 * browser may send), its content type, and its writing in a folder.
 */
public class FilePart {

	private final FileItem pItem;
	private String pFileName;

	public FilePart(FileItem aItem) {
		pItem = aItem;
		String wName = aItem.getName();
		pFileName = wName == null || wName.isEmpty() ? null : wName.substring(Math.max(wName.lastIndexOf('/'), wName.lastIndexOf('\\')) + 1);
	}

	public String getContentType() {
		return pItem.getContentType();
	}

	/** ----
	 * @return the name of the file: the one the browser sent, then the one it was written under
	 */
	public String getFileName() {
		return pFileName;
	}

	/** ----
	 * Writes the file in aDir, under the name aPolicy gives to its own (if aPolicy is not null).
	 *
	 * @return the file written
	 */
	public File writeTo(File aDir, FileRenamePolicy aPolicy) throws Exception {
		// Call this only when getFileName is not null, as MultipartRequest checks; a File with a
		// null child throws NullPointerException.
		File wFile = new File(aDir, pFileName);
		if (aPolicy != null) wFile = aPolicy.rename(wFile);
		// Keeps the final name, so getFileName then reports the name on disk.
		pFileName = wFile.getName();
		pItem.write(wFile);
		return wFile;
	}
}
