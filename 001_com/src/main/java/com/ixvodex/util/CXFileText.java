/*
 * Reads and writes a file as text in the platform default charset. The whole text is handled
 * through readAll and writeAll, which convert bytes from CXFile. For line work, openReadLine or
 * openWrite/openAppend sets pReader or pWriter, readLine, write and writeLine then use it, and
 * close releases both streams. Calling readLine or write before the matching open fails on the
 * null field.
 */
package com.ixvodex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A text file, in the default encoding of the platform (see getEncoding): read or written whole,
 * or line by line between an open and a close.
 */
public class CXFileText extends CXFile {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by openReadLine and released by close; readLine needs it.
	 */
	private transient BufferedReader pReader;
	/**
	 * Set by openWrite or openAppend and released by close. The writer is not buffered beyond
	 * OutputStreamWriter's own encoder, so text can sit in memory until close.
	 */
	private transient Writer pWriter;

	public CXFileText(File aFile) {
		super(aFile);
	}

	public CXFileText(File aDir, String aName) {
		super(aDir, aName);
	}

	public CXFileText(String aPath) {
		super(aPath);
	}

	public CXFileText(String aDirPath, String aName) {
		super(aDirPath, aName);
	}

	/** ----
	 * Closes the reader or the writer opened (a failure, e.g. to write the end of the text, is
	 * thrown as an UncheckedIOException).
	 */
	@Override
	public void close() {
		try {
			if (pReader != null) pReader.close();
			// Closing the OutputStreamWriter flushes its pending bytes, so written text may not be
			// complete in the file before this call.
			if (pWriter != null) pWriter.close();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		} finally {
			// Both fields are cleared even when a close fails, so a later close does not retry the
			// failed streams.
			pReader = null;
			pWriter = null;
		}
		super.close();
	}

	/** ----
	 * Writes the text of this file in aDst (its folders created first if aCreateDirs).
	 */
	public void duplicateIn(CXFileText aDst, boolean aCreateDirs) throws IOException {
		// getParentDirectory works from the absolute path, so a relative aDst still gets its
		// folder created.
		if (aCreateDirs) aDst.getParentDirectory().mkdirs();
		aDst.writeAll(readAll());
	}

	/** ----
	 * @return the name of the encoding of the file
	 */
	public String getEncoding() {
		// The charset depends on the platform and JVM settings, so the same file may read
		// differently on another machine.
		return Charset.defaultCharset().name();
	}

	public void openAppend() throws IOException {
		// Opening with append keeps the existing text; openWrite below truncates it.
		pWriter = new OutputStreamWriter(new FileOutputStream(this, true), getEncoding());
	}

	public void openReadLine() throws IOException {
		pReader = new BufferedReader(new InputStreamReader(new FileInputStream(this), getEncoding()));
	}

	public void openWrite() throws IOException {
		pWriter = new OutputStreamWriter(new FileOutputStream(this), getEncoding());
	}

	public String readAll() throws IOException {
		return new String(readAllBytes(), getEncoding());
	}

	/** ----
	 * @return the next line (opened by openReadLine), null at the end
	 */
	public String readLine() throws IOException {
		// Line terminators are stripped from the result.
		return pReader.readLine();
	}

	/** ----
	 * Replaces the text of this file by the one of aSrc.
	 */
	public void replaceContentBy(CXFileText aSrc) throws IOException {
		// Any open reader or writer on this file is closed first, so pending text is flushed
		// before the file is overwritten.
		close();
		writeAll(aSrc.readAll());
	}

	public void write(String aText) throws IOException {
		pWriter.write(aText);
	}

	/** ----
	 * Replaces the text of the file by aText.
	 */
	public void writeAll(String aText) throws IOException {
		// getBytes with a charset name can throw UnsupportedEncodingException, which is an
		// IOException.
		writeAll(aText.getBytes(getEncoding()));
	}

	/** ----
	 * Writes a line separator.
	 */
	public void writeLine() throws IOException {
		// System.lineSeparator is "\r\n" on Windows and "\n" on Unix.
		pWriter.write(System.lineSeparator());
	}

	public void writeLine(String aLine) throws IOException {
		write(aLine);
		writeLine();
	}
}
