/*
 * Appends timestamped lines to one UTF-8 text file. buildLine makes each line from the current
 * local time, the short class name of the caller object and the text. The PrintWriter is opened
 * once in the constructor and kept for the life of the object, with auto-flush so each println
 * reaches the file at once. Every write method is synchronized on the log, so lines from several
 * threads never interleave. The size-limited constructor first makes the folder and deletes an
 * oversized file, then delegates to the plain constructor.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * IFormatedLog written in a file (appended, UTF-8): a line is "AAAA/MM/JJ HH:MM:SS ClassName line".
 */
public class CFormatedLog implements IFormatedLog {

	/**
	 * PrintWriter reports write failures through checkError instead of throwing them.
	 */
	private final PrintWriter pWriter;

	/** ----
	 * Opens (or creates) the file aFileName of the folder aDirPath to append lines in it.
	 */
	public CFormatedLog(String aFileName, String aDirPath) throws IOException {
		pFilePath = new File(aDirPath, aFileName).getPath();
		// The true of FileOutputStream appends to an existing file; the true of PrintWriter
		// flushes after each println.
		pWriter = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(new File(aDirPath, aFileName), true), StandardCharsets.UTF_8), true);
	}

	/** ----
	 * Opens the log of the folder aDirPath (created if missing); a file bigger than aMaxSize bytes
	 * (if aMaxSize &gt; 0) is started again.
	 */
	public CFormatedLog(String aFileName, String aDirPath, int aMaxSize) throws IOException {
		// prepareFile runs as the argument of this(...), so the folder exists and an oversized
		// file is gone before the file is opened for append. With aMaxSize 1000 and a 1500-byte
		// file, the file is deleted and a new empty one is started; a missing file has length 0
		// and nothing is deleted.
		this(aFileName, prepareFile(aFileName, aDirPath, aMaxSize));
	}

	private static String prepareFile(String aFileName, String aDirPath, int aMaxSize) {
		// The result of mkdirs is ignored; a folder that cannot be made shows up as the
		// FileNotFoundException of the FileOutputStream.
		new File(aDirPath).mkdirs();
		File wFile = new File(aDirPath, aFileName);
		if (aMaxSize > 0 && wFile.length() > aMaxSize) wFile.delete();
		return aDirPath;
	}

	private final String pFilePath;

	public String getFilePath() {
		return pFilePath;
	}

	private String buildLine(Object aWho, String aLine) {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(CStringFacilities.timeToStringAAAAMMJJHHMMSS(System.currentTimeMillis())).append(' ');
		// A null caller is written as "null" instead of failing on getClass.
		wSB.append(aWho != null ? CStringFacilities.getClasseName(aWho.getClass()) : "null");
		return wSB.append(' ').append(aLine).toString();
	}

	@Override
	public synchronized void logErr(Object aWho, String aLine, String aErr) {
		pWriter.println(buildLine(aWho, aLine) + " ERROR: " + aErr);
	}

	@Override
	public synchronized void logErr(Object aWho, String aLine, Throwable e) {
		// The lock held here is reentrant and is taken again by the String overload.
		logErr(aWho, aLine, CException.eInString(e));
	}

	@Override
	public synchronized void logLine(Object aWho, String aLine) {
		pWriter.println(buildLine(aWho, aLine));
	}

	@Override
	public synchronized void logLine(Object aWho, String aLine, String aText) {
		pWriter.println(buildLine(aWho, aLine) + ' ' + aText);
	}

	@Override
	public synchronized void logLine(Object aWho, String aLine, Throwable e) {
		logLine(aWho, aLine, CException.eMiniInString(e));
	}

	@Override
	public synchronized void logText(String aText) {
		pWriter.println(aText);
	}
}
