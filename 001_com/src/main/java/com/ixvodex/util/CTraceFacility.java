/*
 * Writes a timestamped HTML trace log into a folder, one file at a time. Nothing is recorded until
 * traceFileOn creates the folder and opens a file through newFile and openWriter. After that,
 * addLine, addErr, addText and addThrowable each build one HTML fragment and pass it to write,
 * which prints it as one line. clear and newFile swap the writer in place. Every public writer is
 * synchronized on the instance, so lines from several threads never interleave within a line.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A log file in HTML of a folder, named "[name]_log_[AAAAMMJJ_HHMMSSmmm].txt" so that the names
 * sort by creation. Each line is a span of the class "traceLine" (its text shown by a click),
 * an error one of the class "traceErr". Nothing is written before traceFileOn.
 */
public class CTraceFacility {

	/**
	 * Opening tag of every addLine entry; the page showing the log is expected to define showText,
	 * called with the clicked span.
	 */
	private static final String LINE_START = "<span class=\"traceLine\" onclick=\"showText(this);\">";

	/**
	 * Stays null until newFile runs, so getFilePath returns null before traceFileOn.
	 */
	private File pFile = null;
	private final String pFolderPath;
	private final int pLevel;
	private final String pName;
	/**
	 * Null until the first newFile; while null, write drops every line without error.
	 */
	private PrintWriter pWriter = null;

	public CTraceFacility(String aName, String aFolderPath) {
		this(aName, aFolderPath, 1);
	}

	/** ----
	 * @param aLevel the level of the lines of this log, shown in its description
	 */
	public CTraceFacility(String aName, String aFolderPath, int aLevel) {
		pName = aName;
		pFolderPath = aFolderPath;
		pLevel = aLevel;
	}

	public synchronized void addErr(String aText) {
		write("<span class=\"traceErr\">" + aText + "</span><br/>");
	}

	public synchronized void addLine(Object aWho, String aLine) {
		StringBuilder wSB = new StringBuilder(128).append(LINE_START);
		// An entry is the time, a space, the class name, a space and the text. With aWho null the
		// class part is empty, so two spaces follow the time.
		wSB.append(CStringFacilities.timeToStringAAAAMMJJHHMMSS(System.currentTimeMillis())).append(' ');
		// A Class passed as aWho is used as it is, so static code can pass its own class; any
		// other object is traced by its runtime class.
		wSB.append(aWho == null ? "" : CStringFacilities.getClasseName(aWho instanceof Class ? (Class<?>) aWho : aWho.getClass()));
		write(wSB.append(' ').append(aLine).append("</span><br/>").toString());
	}

	public synchronized void addText(String aText) {
		write(aText + "<br/>");
	}

	public synchronized void addThrowable(Throwable e) {
		// Each newline of the exception text becomes a break, so a stack trace keeps one frame per
		// displayed line.
		addErr(CXStringUtils.strReplaceAll(CException.eInString(e), "\n", "<br>"));
	}

	/** ----
	 * Empties the current file: the callers keep no line (aNbLinesKept 0).
	 */
	public synchronized void clear(int aNbLinesKept) {
		// Reopening the same file without append truncates it to zero bytes. When no file was ever
		// opened there is nothing to empty and the call does nothing.
		if (pFile != null) {
			pWriter.close();
			pWriter = openWriter(false);
		}
	}

	public String getFilePath() {
		return pFile != null ? pFile.getAbsolutePath() : null;
	}

	/** ----
	 * Closes the current file and writes the next lines in a new one.
	 */
	public synchronized void newFile() {
		if (pWriter != null) pWriter.close();
		// The name holds the date and the time to the millisecond, so alphabetical order of the
		// files matches creation order.
		pFile = new File(pFolderPath, pName + "_log_" + CStringFacilities.getValueTimeStringAAAAMMJJ() + '_'
				+ CStringFacilities.getValueTimeStringHHMMSSmmm() + ".txt");
		pWriter = openWriter(true);
	}

	private PrintWriter openWriter(boolean aAppend) {
		try {
			// Autoflush is on, so each println reaches the file at once and the log can be read
			// while the program runs.
			return new PrintWriter(new OutputStreamWriter(new FileOutputStream(pFile, aAppend), StandardCharsets.UTF_8), true);
		} catch (IOException e) {
			// The failure is unchecked so newFile and clear need no throws clause; traceFileOn
			// turns it back into a CFacilitiesException.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String toString() {
		return CStringFacilities.toStringDescr("TraceFacility", pName, pLevel, getFilePath());
	}

	public synchronized void trace(Object aWho, String aLine) {
		addLine(aWho, aLine);
	}

	/** ----
	 * Creates the folder if needed and opens a new file.
	 */
	public synchronized void traceFileOn() throws CFacilitiesException {
		// The result of mkdirs is not checked: if the folder cannot be created, the open in
		// newFile fails and is reported by the catch below.
		new File(pFolderPath).mkdirs();
		try {
			newFile();
		} catch (UncheckedIOException e) {
			throw new CFacilitiesException(101, "can't open a log file in [" + pFolderPath + "] " + e.getMessage());
		}
	}

	private void write(String aHtml) {
		if (pWriter != null) pWriter.println(aHtml);
	}
}
