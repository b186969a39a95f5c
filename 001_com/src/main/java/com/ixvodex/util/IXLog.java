/*
 * A log made of steps: logBeginStep opens a step and indents the lines after it, and logEndStep
 * closes it. Calls must come in pairs to keep the indentation right.
 */
package com.ixvodex.util;

/**
 * A log of steps: each line is indented by the steps begun and not ended.
 */
public interface IXLog {

	void logBeginStep(String aText);

	/**
	 * Ends the step begun last.
	 */
	void logEndStep();

	/** @return where the log is written and how many files it keeps */
	String logGetInfo();

	/** @return logGetInfo with aSep between its parts */
	String logGetInfo(String aSep);

	void logWrite(String aText);

	/** ----
	 * Writes aFormat where each "%s", "%d", "%b"... is replaced by the next argument.
	 */
	void logWrite(String aFormat, Object... aArgs);

	/** ----
	 * Writes the exception with its causes and its stack.
	 */
	void logWrite(Throwable aThrowable);

	/** ----
	 * Writes "aLabel=[aValue]".
	 */
	void logWriteDescr(String aLabel, Object aValue);
}
