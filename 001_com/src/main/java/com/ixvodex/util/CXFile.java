package com.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file that reads itself.
 */
public class CXFile extends File {

	private static final long serialVersionUID = 1L;

	public CXFile(File aDir, String aName) {
		super(aDir, aName);
	}

	public CXFile(String aPath) {
		super(aPath);
	}

	public CXFile(String aDirPath, String aName) {
		super(aDirPath, aName);
	}

	public byte[] readAllBytes() throws IOException {
		return Files.readAllBytes(toPath());
	}
}
