/*
 * One log file per opening of a trace server, named after the server and the time of opening.
 * Every accepted trace line is appended to it as UTF-8, followed by a newline and a flush.
 */
package com.ixvodex.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The file where a trace server writes the lines of all its channels, e.g. "ServBatch_20080101_120000.log". */
public class CTraceMergerFile {

	private final File pFile;
	private final Writer pWriter;

	CTraceMergerFile(File aDir, String aServerName) throws IOException {
		// The name is precise to the second, so two openings in the same second share one file.
		// The true flag appends to that file instead of truncating it.
		pFile = new File(aDir, aServerName + '_' + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log");
		pWriter = new OutputStreamWriter(new FileOutputStream(pFile, true), StandardCharsets.UTF_8);
	}

	synchronized void close() {
		try {
			pWriter.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public String getFileName() {
		return pFile.getAbsolutePath();
	}

	@Override
	public String toString() {
		return getFileName();
	}

	/**
	 * Synchronized so that lines from different connection threads never interleave, and flushed
	 * after each line so the file holds every line written so far.
	 */
	synchronized void write(String aLine) throws IOException {
		pWriter.write(aLine);
		pWriter.write('\n');
		pWriter.flush();
	}
}
