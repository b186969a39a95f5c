/*
 * Base of the admin objects. It holds the shared context and sends every log call both to the
 * context's log, when one is set, and to its tracer at level 5. Begin and end step calls wrap a
 * unit of work and are meant to be paired, message calls go to the context's reply messages, and
 * toConsole also prints to standard output.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileText;

import java.util.Collection;

/**
 * Root of the objects of the admin server: each one works in a context and writes its steps in
 * the log of that context (if it has one) and in its tracer; it adds its warnings and infos to
 * the messages of the reply.
 */
public class CAdminObject {

	private static final String LINE_BOLD = "==========================================================================";

	private final CAdminContext pContext;

	public CAdminObject(CAdminContext aContext) {
		pContext = aContext;
	}

	/** ----
	 * Adds the info message aCode of the resources, with its arguments, to the reply.
	 */
	public void addMsgInfo(String aCode, String... aArgs) {
		getContext().addMsgInfo(aCode, aArgs);
	}

	public void addMsgWarning(String aCode, String... aArgs) {
		getContext().addMsgWarning(aCode, aArgs);
	}

	public CAdminContext getContext() {
		return pContext;
	}

	public void logBeginStep(String aText) {
		if (getContext().hasLog()) getContext().getLog().logBeginStep(aText);
		// The trace text gets a "> " prefix to mark the start of a step; logEndStep writes nothing
		// to the tracer.
		trace("> " + aText);
	}

	/** ----
	 * Writes aTitle then the text aConfig, between two bold lines.
	 */
	public void logConfig(String aTitle, String aConfig) {
		logLineBold();
		logWrite(aTitle);
		logWrite(aConfig);
		logLineBold();
	}

	/** ----
	 * Writes aTitle then each line of aLines.
	 */
	public void logConfig(String aTitle, Collection<?> aLines) {
		logLineBold();
		logWrite(aTitle);
		// String.valueOf writes "null" for a null line instead of failing.
		for (Object wLine : aLines) logWrite(String.valueOf(wLine));
		logLineBold();
	}

	/** ----
	 * Writes the name and the text of the file aFile.
	 */
	public void logConfig(CXFileText aFile) throws Exception {
		logConfig(aFile.getAbsolutePath(), aFile.readAll());
	}

	public void logEndStep() {
		if (getContext().hasLog()) getContext().getLog().logEndStep();
	}

	public void logLineBold() {
		logWrite(LINE_BOLD);
	}

	public void logWrite(String aText) {
		if (getContext().hasLog()) getContext().getLog().logWrite(aText);
		trace(aText);
	}

	/** ----
	 * Writes aFormat where each "%s", "%d", "%b"... is replaced by the next argument.
	 */
	public void logWrite(String aFormat, Object... aArgs) {
		// Uses String.format, so a bad pattern or argument type throws IllegalFormatException; for
		// example, ("%s=%d", "n", 3) writes "n=3".
		logWrite(String.format(aFormat, aArgs));
	}

	/** ----
	 * Writes the exception, its causes and its stack.
	 */
	public void logWrite(Throwable aThrowable) {
		if (getContext().hasLog()) getContext().getLog().logWrite(aThrowable);
		// The throwable goes to the tracer's own throwable method, not through trace(String).
		if (getContext().getTrace().traceLevelFilter(5)) getContext().getTrace().trace(this, aThrowable);
	}

	/** ----
	 * Writes the text of the file aFile.
	 */
	public void logWrite(CXFileText aFile) throws Exception {
		logWrite(aFile.readAll());
	}

	/** ----
	 * Writes "aLabel=[aValue]".
	 */
	public void logWriteDescr(String aLabel, Object aValue) {
		// For example, ("NbLibs", 12) writes "NbLibs=[12]", and a null value writes "null" inside
		// the brackets.
		logWrite(aLabel + "=[" + aValue + ']');
	}

	public void logWriteFormated(String aFormat, Object... aArgs) {
		logWrite(aFormat, aArgs);
	}

	/** ----
	 * Writes on the console and in the log aFormat with its "%s" replaced by aArgs; without "%s"
	 * aFormat is a label: "aFormat=[arg]".
	 */
	public void toConsole(String aFormat, Object... aArgs) {
		// Text with "%s", or with no arguments, goes through CStringFacilities.sprintf; any other
		// text with arguments is treated as a label for toStringDescr, so a pattern with only "%d"
		// is not formatted.
		String wText = aFormat.contains("%s") || aArgs.length == 0 ? CStringFacilities.sprintf(aFormat, aArgs) : CStringFacilities.toStringDescr(aFormat, aArgs);
		System.out.println(wText);
		logWrite(wText);
	}

	private void trace(String aText) {
		// The level is checked first, so the text is passed only when the tracer accepts level 5.
		if (getContext().getTrace().traceLevelFilter(5)) getContext().getTrace().trace(this, 5, aText);
	}
}
