/*
 * Opens an optional rotating activity log for the web server when constructed, then forwards
 * request info and error lines to it only while it is open. Whether it opens depends on the
 * install parameter http.cx3weblogsvc.activitylog.on, which defaults to false. The file size limit
 * and file count come from install parameters, with defaults when these are negative. dispose
 * closes the logger and writes the closing to the service log; after that, isOpened is false and
 * the log calls do nothing.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.io.File;

public class CX3WebActivityLogger {

	/**
	 * Default number of log files when the install parameter gives a negative value.
	 */
	private static final int FILECOUNT = 10;
	private static final String FILENAME_EXT = "txt";
	private static final String FILENAME_NUM = "%g";
	private static final String FILENAME_PREFIX = "WebServer";
	/**
	 * Default size limit per file in bytes: 10485760 = 10 MiB.
	 */
	private static final int FILESIZELIMIT = 10485760;

	private final CInstallParams pInstallParams;
	private IActivityLogger pLogger;
	private final String pLoggerName = getClass().getSimpleName();
	private final CX3WebLogSvc pLogSvc;
	private final CWebAppResources pResources;

	CX3WebActivityLogger( CX3WebLogSvc aLogSvc, CWebAppResources aResources, CInstallParams aInstallParams )
					throws Exception {
		pLogSvc = aLogSvc;
		pResources = aResources;
		pInstallParams = aInstallParams;
		open();
	}

	/**
	 * Produces the pattern "WebServer.%g.txt".
	 */
	private String buildFileNamePattern() {

		StringBuffer wSB = new StringBuffer();
		wSB.append( FILENAME_PREFIX );
		wSB.append( '.' );
		wSB.append( FILENAME_NUM );
		wSB.append( '.' );
		wSB.append( FILENAME_EXT );

		return wSB.toString();
	}

	/**
	 * Example: data root "/d" gives "/d/SERVERSLOGS/WAWEBSERVER/WebServer.%g.txt"; if the install
	 * parameter all.host.plateform is set, "logs" replaces "SERVERSLOGS".
	 */
	private String buildFilePathPattern() {


		String wDataRootPath = getInstallParams().getDataRoot();
		String logFolder = "SERVERSLOGS";
		if (getInstallParams().getProperty( "all.host.plateform" ) != null) {
			logFolder = "logs";
		}
		File wFileSL = new File( wDataRootPath, logFolder );
		File wFileWS = new File( wFileSL, "WAWEBSERVER" );
		File wFileFL = new File( wFileWS, buildFileNamePattern() );

		return wFileFL.getAbsolutePath();
	}

	void dispose() {

		pLogger.close();

		// Clearing the field makes isOpened false, so later log calls are skipped.
		pLogger = null;

		String wLine = getResources().getLabel( "log.pool.alogger.close", new Object[] { pLoggerName } );
		getLog().logLine( this, wLine );
	}

	private int getFileNumber() {
		return getFileProperty( "http.cx3weblogsvc.activitylog.filenumber", FILECOUNT );
	}

	private int getFileProperty( String aparamId, int aDefaultValue ) {

		int wInt = getInstallParams().getIntProperty( aparamId );

		// Any negative value, such as -1, selects the default; zero is kept as given.
		return wInt > -1 ? wInt : aDefaultValue;
	}

	private int getFileSizeLimit() {
		return getFileProperty( "http.cx3weblogsvc.activitylog.filesize", FILESIZELIMIT );
	}

	private CInstallParams getInstallParams() {
		return pInstallParams;
	}

	private CLogSvc getLog() {
		return pLogSvc;
	}

	private CWebAppResources getResources() {
		return pResources;
	}

	private boolean isLogActivityOn() {

		return getInstallParams().getBoolProperty( "http.cx3weblogsvc.activitylog.on", false );
	}

	boolean isOpened() {
		return pLogger != null;
	}

	void logRequestError( Object aLogger, String aMethod, String aLine, Throwable e ) {
		if (isOpened()) {
			pLogger.logError( aLogger, aMethod, aLine, e );
		}
	}

	void logRequestInfo( Object aLogger, String aMethod, String aLine ) {
		if (isOpened()) {
			pLogger.logInfo( aLogger, aMethod, aLine );
		}
	}

	private void open() throws Exception {

		boolean wIsLogActivityOn = isLogActivityOn();

		// The open attempt and the on/off flag are logged before anything else, so the log shows
		// the outcome even when activity logging is off.
		String wLine = getResources().getLabel( "log.pool.alogger.open", new Object[] { pLoggerName, wIsLogActivityOn } );
		getLog().logLine( this, wLine );

		if (wIsLogActivityOn) {

			String wFilePathPatternBasic = buildFilePathPattern();
			try {
				pLogger = CActivityLoggerBasic.newLogger(
								pLoggerName,
								wFilePathPatternBasic,
								IActivityLogger.ALL,
								getFileSizeLimit(),
								getFileNumber() );
			} catch (Throwable e) {
				String wMess = getResources().getMessage( "error.cant.open.logger", new Object[] { pLoggerName, wFilePathPatternBasic } );
				getLog().logErr( this, wMess, e );
				// Logs the failure and rethrows it wrapped, so the constructor fails instead of
				// leaving a half-open logger.
				throw new Exception( wMess, e );
			}
		}
	}
}
