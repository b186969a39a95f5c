package com.ixvodex.util;

/**
 * A log of formated lines: each line is stamped and tells who writes it; a text goes as it is.
 */
public interface IFormatedLog {

	/** logs the line aLine of aWho followed by the error text aErr */
	void logErr(Object aWho, String aLine, String aErr);

	/** logs the line aLine of aWho followed by the description of e */
	void logErr(Object aWho, String aLine, Throwable e);

	/** logs the line aLine of aWho */
	void logLine(Object aWho, String aLine);

	/** logs the line aLine of aWho followed by the text aText */
	void logLine(Object aWho, String aLine, String aText);

	/** logs the line aLine of aWho followed by the short description of e */
	void logLine(Object aWho, String aLine, Throwable e);

	/** logs aText as it is */
	void logText(String aText);
}
