package com.ixvodex.util;

import java.io.File;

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
		return mkdirs();
	}
}
