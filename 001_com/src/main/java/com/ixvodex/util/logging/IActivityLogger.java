/*
 * Implemented by CActivityLoggerBasic; ALL holds the value of Level.ALL, the lowest level, so a
 * logger set to it writes every record.
 */
package com.ixvodex.util.logging;

import java.util.logging.Level;

/**
 * A log of the activity of a server part, one line by event.
 */
public interface IActivityLogger {

	/** Level of a logger writing everything */
	int ALL = Level.ALL.intValue();

	void close();

	boolean isErrorLoggable();

	boolean isInfoLoggable();

	boolean isWarnLoggable();

	void logError(Object aLogger, String aMethod, String aLine, Throwable e);

	void logInfo(Object aLogger, String aMethod, String aLine);
}
