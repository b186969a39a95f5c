package com.ixvodex.util;

import java.io.File;
import java.io.IOException;

/**
 * A text file, in the default encoding of the platform.
 */
public class CXFileText extends CXFile {

	private static final long serialVersionUID = 1L;

	public CXFileText(File aDir, String aName) {
		super(aDir, aName);
	}

	public CXFileText(String aDirPath, String aName) {
		super(aDirPath, aName);
	}

	public String readAll() throws IOException {
		return new String(readAllBytes());
	}
}
