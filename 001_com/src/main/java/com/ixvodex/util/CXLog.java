/*
 * Writes a timestamped, indented text log to pName.log in pDir, rotating the previous file on each
 * logOpen. logOpen must be called before writes take effect; until then, and after logClose,
 * logWrite does nothing. logBeginStep and logEndStep move pLevel, which sets the indent of every
 * later line. Writing, opening and closing are synchronized on the instance.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A log file "aName.log" in a folder, written in UTF-8, one line a write with its time. At each
 * opening the previous file is kept as "aName_AAAAMMJJ_HHMMSSmmm.log" and only the aNbMax - 1
 * newest of these are kept.
 */
public class CXLog implements IXLog {

	private static final String INDENT = "  ";

	private final CXFileDir pDir;
	/**
	 * Depth of the steps begun and not ended; each level adds INDENT (two spaces) after the time.
	 */
	private int pLevel = 0;
	private final String pName;
	private final int pNbMax;
	private PrintWriter pWriter;

	public CXLog(CXFileDir aDir, String aName, int aNbMax) {
		pDir = aDir;
		pName = aName;
		pNbMax = aNbMax;
	}

	public File getFile() {
		return new File(pDir, pName + ".log");
	}

	@Override
	public void logBeginStep(String aText) {
		logWrite("> " + aText);
		pLevel++;
	}

	public synchronized void logClose() {
		if (pWriter != null) pWriter.close();
		pWriter = null;
	}

	@Override
	public void logEndStep() {
		if (pLevel > 0) pLevel--;
		logWrite("<");
	}

	@Override
	public String logGetInfo() {
		return logGetInfo(" ");
	}

	@Override
	public String logGetInfo(String aSep) {
		return "File=[" + getFile().getAbsolutePath() + ']' + aSep + "NbMax=[" + pNbMax + ']';
	}

	/** ----
	 * Opens the log file (its folder created if missing), after keeping the previous one.
	 *
	 * @return false if it can't be opened: the log then writes nothing
	 */
	public synchronized boolean logOpen() {
		try {
			pDir.mkdirs();
			File wFile = getFile();
			// With pNbMax of 1 or less nothing is renamed, and the new FileOutputStream overwrites
			// the old file.
			if (wFile.exists() && pNbMax > 1) {
				String wTime = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date(wFile.lastModified()));
				wFile.renameTo(new File(pDir, pName + '_' + wTime + ".log"));
				// Only names made of pName followed by the 8-digit and 9-digit time parts match;
				// quoting pName keeps any regex characters in it literal.
				ArrayList<File> wOlds = pDir.getMyFiles(aFile -> aFile.getName().matches(java.util.regex.Pattern.quote(pName) + "_\\d{8}_\\d{9}\\.log"), false);
				// Deletes from the start of the list until pNbMax - 1 remain. With pNbMax 3 and
				// five old files, the first two go; which ones are the oldest depends on the order
				// getMyFiles returns.
				for (int wI = 0; wI < wOlds.size() - (pNbMax - 1); wI++) wOlds.get(wI).delete();
			}
			// Autoflush is on, so each println reaches the file at once.
			pWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(wFile), StandardCharsets.UTF_8), true);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public synchronized void logWrite(String aText) {
		if (pWriter == null) return;
		StringBuilder wSB = new StringBuilder(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())).append(' ');
		for (int wI = 0; wI < pLevel; wI++) wSB.append(INDENT);
		pWriter.println(wSB.append(aText));
	}

	@Override
	public void logWrite(String aFormat, Object... aArgs) {
		logWrite(String.format(aFormat, aArgs));
	}

	@Override
	public void logWrite(Throwable aThrowable) {
		logWrite(CException.eInString(aThrowable));
	}

	@Override
	public void logWriteDescr(String aLabel, Object aValue) {
		logWrite(CStringFacilities.toStringDescr(aLabel, aValue));
	}
}
