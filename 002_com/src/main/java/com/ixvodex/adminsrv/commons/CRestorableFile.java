/*
 * Pairs a file changed during a request with a saved copy of its earlier text, and decides at
 * close whether the change stays. close must run once the work on the file is over, because it
 * also deletes the copy.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXFileText;

/**
 * A file modified by a request, with a copy of its text before the modification. At the close of
 * the context the file keeps its modification (KEEPMODIF) or gets its previous text back
 * (RESTORE); the copy is then deleted.
 */
public class CRestorableFile extends CAdminObject {

	/**
	 * Any mode other than RESTORE behaves as KEEPMODIF in close.
	 */
	public static final int KEEPMODIF = 1;
	public static final int RESTORE = 0;

	private final CXFileText pFile;
	private final int pMode;
	private final CXFileText pRestoreFile;

	public CRestorableFile(CAdminContext aContext, CXFileText aFile, CXFileText aRestoreFile, int aMode) {
		super(aContext);
		pFile = aFile;
		pRestoreFile = aRestoreFile;
		pMode = aMode;
	}

	/** ----
	 * Gives the file its previous text back if RESTORE, then deletes the copy.
	 */
	public void close() throws Exception {
		logWriteDescr(pMode == RESTORE ? "Restore" : "Keep modification of", pFile.getAbsolutePath());
		// The text must be copied back before the copy is deleted on the next line; in KEEPMODIF
		// mode the copy is just deleted.
		if (pMode == RESTORE) pFile.replaceContentBy(pRestoreFile);
		pRestoreFile.delete();
	}
}
