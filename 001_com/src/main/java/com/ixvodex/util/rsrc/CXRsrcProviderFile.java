/*
 * Serves the files under a root folder as resources: rsrcReadByte finds the file through getFile,
 * types it from its name, and reads it whole into a CXRsrcByte.
 */
package com.ixvodex.util.rsrc;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Gives the files of a folder: their content type comes from their name ("application/pdf"), the
 * one of a text file with the charset of the provider ("text/html; charset=UTF-8").
 */
public class CXRsrcProviderFile implements CXRsrcProvider {

	private final Charset pCharset;
	private final File pRoot;

	public CXRsrcProviderFile(File aRoot, Charset aCharset) {
		pRoot = aRoot;
		pCharset = aCharset;
	}

	/** ----
	 * @return the file of aPath in the folder, null if it has none
	 */
	public File getFile(CXRsrcUriPath aPath) {
		// The path is resolved against the root; isFile is false for a folder or a missing path,
		// so both give null.
		File wFile = new File(pRoot, aPath.getPath());
		return wFile.isFile() ? wFile : null;
	}

	@Override
	public CXRsrcByte rsrcReadByte(CXRsrcUriPath aPath) throws Exception {
		File wFile = getFile(aPath);
		if (wFile == null) throw new FileNotFoundException("No resource [" + aPath.getPath() + "] in [" + pRoot + "].");
		String wType = URLConnection.guessContentTypeFromName(wFile.getName());
		// A name the JDK's name-to-type table doesn't map falls back to the generic binary type;
		// only "text/" types get the provider's charset appended.
		if (wType == null) wType = "application/octet-stream";
		else if (wType.startsWith("text/")) wType += "; charset=" + pCharset.name();
		// The whole file is read into memory at once.
		return new CXRsrcByte(wType, Files.readAllBytes(wFile.toPath()));
	}
}
