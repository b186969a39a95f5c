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

	private final PrintWriter pWriter;

	/** ----
	 * Opens (or creates) the file aFileName of the folder aDirPath to append lines in it.
	 */
	public CFormatedLog(String aFileName, String aDirPath) throws IOException {
		pWriter = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(new File(aDirPath, aFileName), true), StandardCharsets.UTF_8), true);
	}

	private String buildLine(Object aWho, String aLine) {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(CStringFacilities.timeToStringAAAAMMJJHHMMSS(System.currentTimeMillis())).append(' ');
		wSB.append(aWho != null ? CStringFacilities.getClasseName(aWho.getClass()) : "null");
		return wSB.append(' ').append(aLine).toString();
	}

	@Override
	public synchronized void logErr(Object aWho, String aLine, String aErr) {
		pWriter.println(buildLine(aWho, aLine) + " ERROR: " + aErr);
	}

	@Override
	public synchronized void logErr(Object aWho, String aLine, Throwable e) {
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
