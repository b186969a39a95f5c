/*
 * Connects a named java.util.logging Logger to its own FileHandler, so records go only to the
 * rolling files. Error lines are logged at SEVERE and info lines at INFO, with the source class
 * taken from the object passed in.
 */
package com.ixvodex.util.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Activity logger writing in rolling files through java.util.logging.
 */
public class CActivityLoggerBasic implements IActivityLogger {

	public static IActivityLogger newLogger(IActivityConfig aConfig) throws IOException {
		return newLogger(aConfig.getName(), aConfig.getFilePattern(), aConfig.getLevel(), aConfig.getFileLimit(), aConfig.getFileCount());
	}

	/** ----------------------------------
	 * @param aName the name of the logger
	 * @param aFilePattern the path of the files, "%g" standing for the file number
	 * @param aLevel the lowest level logged
	 * @param aFileLimit the size limit of one file, in bytes
	 * @param aFileCount the number of rolling files
	 */
	public static IActivityLogger newLogger(String aName, String aFilePattern, int aLevel, int aFileLimit, int aFileCount) throws IOException {
		return new CActivityLoggerBasic(aName, aFilePattern, aLevel, aFileLimit, aFileCount);
	}

	private final FileHandler pHandler;

	private final Logger pLogger;

	private CActivityLoggerBasic(String aName, String aFilePattern, int aLevel, int aFileLimit, int aFileCount) throws IOException {
		// The last argument appends to existing files instead of truncating them.
		pHandler = new FileHandler(aFilePattern, aFileLimit, aFileCount, true);
		pHandler.setFormatter(new SimpleFormatter());
		pLogger = Logger.getLogger(aName);
		// Without this, records would also reach the parent handlers, such as the console handler
		// of the root logger.
		pLogger.setUseParentHandlers(false);
		// Level.parse takes the number as text: 800 gives INFO and IActivityLogger.ALL gives ALL.
		pLogger.setLevel(Level.parse(String.valueOf(aLevel)));
		pLogger.addHandler(pHandler);
	}

	public void close() {
		// Logger.getLogger shares one logger per name, so only this instance's handler is removed,
		// and it is removed before closing so no record reaches a closed handler.
		pLogger.removeHandler(pHandler);
		pHandler.close();
	}

	public boolean isErrorLoggable() {
		return pLogger.isLoggable(Level.SEVERE);
	}

	public boolean isInfoLoggable() {
		return pLogger.isLoggable(Level.INFO);
	}

	public boolean isWarnLoggable() {
		return pLogger.isLoggable(Level.WARNING);
	}

	public void logError(Object aLogger, String aMethod, String aLine, Throwable e) {
		pLogger.logp(Level.SEVERE, aLogger.getClass().getName(), aMethod, aLine, e);
	}

	public void logInfo(Object aLogger, String aMethod, String aLine) {
		pLogger.logp(Level.INFO, aLogger.getClass().getName(), aMethod, aLine);
	}
}
