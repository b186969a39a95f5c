/*
 * A line log in which implementers supply the six core methods and the defaults send everything
 * else to logText. Descriptions go through CStringFacilities.toStringDescr, exceptions through
 * CException.eInString and formats through String.format. logTitle is logLine unless it is
 * overridden.
 */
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

	/** logs the description "aId=[aValue]" */
	default void logDescr(String aId, boolean aValue) {
		// One overload for each value type, each formatted as aId=[aValue] and written as it is
		// through logText.
		logText(CStringFacilities.toStringDescr(aId, aValue));
	}

	default void logDescr(String aId, int aValue) {
		logText(CStringFacilities.toStringDescr(aId, aValue));
	}

	default void logDescr(String aId, long aValue) {
		logText(CStringFacilities.toStringDescr(aId, aValue));
	}

	default void logDescr(String aId, String aValue) {
		logText(CStringFacilities.toStringDescr(aId, aValue));
	}

	/** logs the error text aErr */
	default void logErr(String aErr) {
		// Goes through logText, so unlike the logErr overloads with aWho it carries no stamp and
		// no writer.
		logText(aErr);
	}

	/** logs the description of e */
	default void logErr(Throwable e) {
		logText(CException.eInString(e));
	}

	/** logs the text of the format aFormat (see String.format) */
	default void logText(String aFormat, Object... aArgs) {
		// A "%" meant literally must be written "%%" here, or String.format throws.
		logText(String.format(aFormat, aArgs));
	}

	/** logs the title aTitle of aWho */
	default void logTitle(Object aWho, String aTitle) {
		logLine(aWho, aTitle);
	}
}
