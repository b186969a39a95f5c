/*
 * Extends File with whole-file reads and writes through java.nio.file.Files, copies, and name and
 * path helpers. A single FileInputStream handed out by getInputStream is kept in pInputStream
 * until close releases it.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

	public CXFile(File aFile) {
		// Only the path is copied; the new object shares no state with aFile.
		super(aFile.getPath());
	}

	/** ----
	 * Copies this file in aDst, which is replaced if aOverwrite (else an existing aDst fails).
	 */
	public void copyTo(File aDst, boolean aOverwrite) throws IOException {
		// Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException when aDst exists.
		if (aOverwrite) Files.copy(toPath(), aDst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		else Files.copy(toPath(), aDst.toPath());
	}

	public void copyTo(CXFileDir aDir, String aName, boolean aOverwrite) throws IOException {
		copyTo(new File(aDir, aName), aOverwrite);
	}

	/** ----
	 * @return the name without its last extension ("job" for "job.xml")
	 */
	public String getNameWithoutExtension() {
		// Only the last dot counts: "a.tar.gz" gives "a.tar". A name starting with its only dot,
		// like ".profile", gives "".
		int wPos = getName().lastIndexOf('.');
		return wPos < 0 ? getName() : getName().substring(0, wPos);
	}

	public CXFileDir getParentDirectory() {
		// Uses the absolute form, so even a bare relative name such as "job.xml" has a parent.
		return new CXFileDir(getAbsoluteFile().getParent());
	}

	public byte[] readAllBytes() throws IOException {
		return Files.readAllBytes(toPath());
	}

	/** ----
	 * Replaces the content of the file by aData.
	 */
	public void writeAll(byte[] aData) throws IOException {
		// With no options, Files.write creates the file or truncates an existing one before
		// writing.
		Files.write(toPath(), aData);
	}

	/** the stream opened by getInputStream, closed by close */
	private transient java.io.FileInputStream pInputStream = null;

	/** ----
	 * Closes the stream opened by getInputStream, if any (an error while closing is ignored: the
	 * stream is released anyway).
	 */
	public void close() {
		try {
			if (pInputStream != null) pInputStream.close();
		} catch (IOException e) {
			// the file was only read: nothing is lost
		}
		pInputStream = null;
	}

	/** ----
	 * @return a stream reading this file, closed by close
	 */
	public java.io.FileInputStream getInputStream() throws IOException {
		// Any previous stream is closed first, so at most one stream per object stays open.
		close();
		pInputStream = new java.io.FileInputStream(this);
		return pInputStream;
	}

	/** ----
	 * @return the path of this file from the folder aRoot ("a/b.txt" for "/x/a/b.txt" and "/x")
	 */
	public String getRelativePath(String aRoot) {
		// Both paths are made absolute before relativize. A file outside aRoot gives a path with
		// "..", e.g. "../y/b.txt" for "/y/b.txt" from "/x".
		return new File(aRoot).getAbsoluteFile().toPath().relativize(getAbsoluteFile().toPath()).toString();
	}
}
