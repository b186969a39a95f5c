/*
 * A File for a folder, with recursive listing, copying, emptying and deleting of its tree, and
 * static builders that join path parts. The recursive methods each create a CXFileDir for every
 * sub folder and call themselves on it. getMyFiles sorts each level, so listings come out in a
 * stable path order. The scan methods wrap that listing in a CXSortListFiles.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A folder, e.g. the configs folder of the user dir.
 */
public class CXFileDir extends File {

	private static final long serialVersionUID = 1L;

	public CXFileDir(File aParentDir, String aName) {
		super(aParentDir, aName);
	}

	public CXFileDir(String aPath) {
		super(aPath);
	}

	public CXFileDir(String aParentPath, String aName) {
		super(aParentPath, aName);
	}

	/** ----------------------------------
	 * Creates the folder and its missing parents.
	 *
	 * @return true if created
	 */
	public boolean createHierarchy() {
		// mkdirs returns false when the folder already exists as well as when creation fails.
		return mkdirs();
	}

	/** ----------------------------------
	 * Copies the folder and its content in aDst; existing files are replaced if aOverwrite.
	 */
	public void copyTo(CXFileDir aDst, boolean aOverwrite) throws IOException {
		// The destination is created before its content is copied, and each sub folder is handled
		// by a recursive call into the matching sub folder of aDst.
		aDst.mkdirs();
		for (File wFile : listFiles()) {
			if (wFile.isDirectory()) new CXFileDir(wFile.getPath()).copyTo(new CXFileDir(aDst, wFile.getName()), aOverwrite);
			else new CXFile(wFile).copyTo(new File(aDst, wFile.getName()), aOverwrite);
		}
	}

	/** ----------------------------------
	 * @return the files of the folder accepted by aFilter (with those of its sub folders if
	 *         aRecursive), sorted by path
	 */
	public ArrayList<File> getMyFiles(FileFilter aFilter, boolean aRecursive) {
		ArrayList<File> wResult = new ArrayList<>();
		File[] wFiles = listFiles();
		// listFiles returns null when this is not a folder or cannot be read; the result is then
		// an empty list.
		if (wFiles == null) return wResult;
		// Each level is sorted and a sub folder's files are inserted where the sub folder sorts.
		// For a.txt, b/x.txt and c.txt the order is a.txt, b/x.txt, c.txt. Folders themselves are
		// never in the result and the filter is never applied to them.
		java.util.Arrays.sort(wFiles);
		for (File wFile : wFiles) {
			if (wFile.isDirectory()) {
				if (aRecursive) wResult.addAll(new CXFileDir(wFile.getPath()).getMyFiles(aFilter, true));
			} else if (aFilter == null || aFilter.accept(wFile)) wResult.add(wFile);
		}
		return wResult;
	}

	public CXFileDir getParentDirectory() {
		return new CXFileDir(getAbsoluteFile().getParent());
	}

	/** ----------------------------------
	 * Deletes the folder and its content.
	 *
	 * @return the number of files deleted
	 */
	public int remove() {
		int wNb = 0;
		File[] wFiles = listFiles();
		if (wFiles != null) for (File wFile : wFiles) {
			// Only files are counted; deleted folders add nothing to the number.
			if (wFile.isDirectory()) wNb += new CXFileDir(wFile.getPath()).remove();
			else if (wFile.delete()) wNb++;
		}
		// The result of delete is ignored: if some file could not be deleted, the folder is not
		// empty and stays in place.
		delete();
		return wNb;
	}

	/** ----------------------------------
	 * @return the files of the folder and of its sub folders
	 */
	public CXSortListFiles scanAllFiles() {
		return new CXSortListFiles(getMyFiles(null, true));
	}

	/** ----------------------------------
	 * @return the files of the folder and of its sub folders, as text files
	 */
	public CXSortListFiles scanAllTextFiles() {
		CXSortListFiles wList = new CXSortListFiles();
		for (File wFile : getMyFiles(null, true)) wList.add(new CXFileText(wFile.getPath()));
		return wList;
	}

	/** ----------------------------------
	 * Deletes the files and sub folders of the folder, which is kept.
	 *
	 * @return the number of files deleted
	 */
	public int clean() {
		int wNb = 0;
		File[] wFiles = listFiles();
		if (wFiles != null) for (File wFile : wFiles) {
			// Sub folders are deleted whole through remove; only this folder is kept.
			if (wFile.isDirectory()) wNb += new CXFileDir(wFile.getPath()).remove();
			else if (wFile.delete()) wNb++;
		}
		return wNb;
	}

	/** ----------------------------------
	 * @return a filter of the files whose name ends with "." and aExtension ("log")
	 */
	public static FileFilter getFilterExtension(String aExtension) {
		// The char '.' concatenates with the String, so "log" matches names ending in ".log".
		// isFile keeps out folders whose name ends the same way.
		return aFile -> aFile.isFile() && aFile.getName().endsWith('.' + aExtension);
	}

	/** ----------------------------------
	 * @return the path of the folder, ended by a separator if aWithEndSeparator
	 */
	public String getPath(boolean aWithEndSeparator) {
		// separatorChar is the platform separator: '/' on Unix, '\\' on Windows.
		return aWithEndSeparator ? getPath() + separatorChar : getPath();
	}

	/** ----------------------------------
	 * @return the folder aDir/aSubPath[0]/aSubPath[1]...
	 */
	public static CXFileDir newInstance(CXFileDir aDir, Object... aSubPath) {
		File wDir = aDir;
		// Each part goes through String.valueOf, so numbers work: (dir, "logs", 3) gives
		// dir/logs/3.
		for (Object wPart : aSubPath) wDir = new File(wDir, String.valueOf(wPart));
		return new CXFileDir(wDir.getPath());
	}

	/** ----------------------------------
	 * @return the folder aPath[0]/aPath[1]... (a first part File or String)
	 */
	public static CXFileDir newInstance(Object... aPath) {
		File wDir = null;
		// A File as the first part contributes its path, because File.toString returns getPath. At
		// least one part is needed, or wDir stays null.
		for (Object wPart : aPath) wDir = (wDir == null) ? new File(String.valueOf(wPart)) : new File(wDir, String.valueOf(wPart));
		return new CXFileDir(wDir.getPath());
	}
}
