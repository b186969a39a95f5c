/*
 * A text file whose encoding is always UTF-8, through the getEncoding override; everything else is
 * left to CXFileText.
 */
package com.ixvodex.util;

import java.io.File;

/**
 * A text file in UTF-8.
 */
public class CXFileUtf8 extends CXFileText {

	private static final long serialVersionUID = 1L;

	public CXFileUtf8(File aFile) {
		super(aFile);
	}

	public CXFileUtf8(File aDir, String aName) {
		super(aDir, aName);
	}

	public CXFileUtf8(String aPath) {
		super(aPath);
	}

	@Override
	public String getEncoding() {
		return "UTF-8";
	}
}
