/*
 * Runs an external command and keeps what happened. getArgs splits the command line into the argv
 * given to ProcessBuilder. run starts the process, drains both outputs on daemon threads while it
 * waits, then records the exit value, the time-out or the exception. The getters and toString only
 * read those fields, so they mean something only after run. The launch report goes to the tracer
 * when pTraceLevel passes its filter.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An OS command line run as a process: its standard and error outputs are read to the end, its
 * exit value kept. The line is cut at the spaces, a part between double quotes staying one
 * argument.
 */
public class CXOSCommand {

	/**
	 * Exit value kept when the process did not end by itself: after a time-out or an exception.
	 */
	private static final int NO_EXIT_VALUE = -1;

	private final String pCommandLine;
	private int pExitValue = NO_EXIT_VALUE;
	private Exception pRunException = null;
	private String pStdErr = null;
	private String pStdOutput = null;
	private boolean pTimedOut = false;
	private final int pTraceLevel;
	private final ITracer pTracer;

	public CXOSCommand(ITracer aTracer, String aCommandLine) {
		this(aTracer, aCommandLine, 1);
	}

	/** ----
	 * @param aTraceLevel the level at which the launch report is traced
	 */
	public CXOSCommand(ITracer aTracer, String aCommandLine, int aTraceLevel) {
		// A null tracer is replaced by CTracerNull, so run calls the tracer without testing it.
		pTracer = aTracer != null ? aTracer : CTracerNull.getInstance();
		pCommandLine = aCommandLine;
		pTraceLevel = aTraceLevel;
	}

	public CXOSCommand(String aCommandLine) {
		this(null, aCommandLine);
	}

	/** @return the parts of the command line */
	ArrayList<String> getArgs() {
		ArrayList<String> wArgs = new ArrayList<>();
		StringBuilder wPart = new StringBuilder();
		boolean wQuoted = false;
		// A double quote toggles quoting and is dropped: cp "a b" c gives cp, a b and c. Quotes
		// inside a word join it, so x"y z" gives the one part xy z. Several spaces in a row make
		// no empty part, and "" alone gives no part at all.
		for (char wChar : pCommandLine.toCharArray()) {
			if (wChar == '"') wQuoted = !wQuoted;
			else if (wChar == ' ' && !wQuoted) {
				if (wPart.length() > 0) wArgs.add(wPart.toString());
				wPart.setLength(0);
			} else wPart.append(wChar);
		}
		if (wPart.length() > 0) wArgs.add(wPart.toString());
		return wArgs;
	}

	public String getCommandLine() {
		return pCommandLine;
	}

	/** @return the error output, or the message of the exception if the run failed */
	public String getErrMess() {
		// An error output that is only blanks falls through to the exception message; the result
		// is null when there is neither.
		if (hasRunStdOutputErr()) return pStdErr;
		return pRunException != null ? CException.eMiniInString(pRunException) : null;
	}

	public Exception getRunException() {
		return pRunException;
	}

	/** @return how the run ended: "exit N", "time out" or "exception" */
	public String getRunExitString() {
		if (pRunException != null) return "exception";
		if (pTimedOut) return "time out";
		return "exit " + pExitValue;
	}

	public int getRunExitValue() {
		return pExitValue;
	}

	public String getRunStdOutput() {
		return pStdOutput;
	}

	public String getRunStdOutputErr() {
		return pStdErr;
	}

	/** @return true if the command wrote in its error output */
	public boolean hasRunStdOutputErr() {
		return pStdErr != null && pStdErr.trim().length() > 0;
	}

	/** @return true if the process ended with the exit value 0 */
	public boolean isExitOk() {
		return pRunException == null && !pTimedOut && pExitValue == 0;
	}

	public boolean isRunException() {
		return pRunException != null;
	}

	/** @return true if the process ran to its end, without exception, with the exit value 0 */
	public boolean isRunOk() {
		return isExitOk();
	}

	/** ----
	 * Forgets the error output (e.g. when it only holds warnings).
	 */
	public void razRunStdOutputErr() {
		pStdErr = null;
	}

	private static Thread readAll(InputStream aStream, ByteArrayOutputStream aBuffer) {
		Thread wThread = new Thread(() -> {
			try {
				aStream.transferTo(aBuffer);
			} catch (Exception e) {
				// the stream is closed when the process is destroyed
			}
		});
		wThread.setDaemon(true);
		wThread.start();
		return wThread;
	}

	/** ----
	 * Runs the command and waits its end, at most aTimeOut millis (no limit if 0): a command
	 * still running then is destroyed.
	 *
	 * @return isRunOk
	 */
	public boolean run(long aTimeOut) {
		try {
			Process wProcess = new ProcessBuilder(getArgs()).start();
			// Closing the child's stdin tells it no input will come, so a command that reads its
			// input does not wait forever.
			wProcess.getOutputStream().close();
			ByteArrayOutputStream wOut = new ByteArrayOutputStream();
			ByteArrayOutputStream wErr = new ByteArrayOutputStream();
			// Both streams are drained at the same time, because a child that fills a pipe nobody
			// reads would block and never end.
			Thread wOutReader = readAll(wProcess.getInputStream(), wOut);
			Thread wErrReader = readAll(wProcess.getErrorStream(), wErr);
			if (aTimeOut > 0) pTimedOut = !wProcess.waitFor(aTimeOut, TimeUnit.MILLISECONDS);
			else wProcess.waitFor();
			// After a time-out the process is killed, and pExitValue stays -1.
			if (pTimedOut) wProcess.destroyForcibly();
			else pExitValue = wProcess.exitValue();
			// Each join waits at most a second, so a reader stuck on a stream left open cannot
			// hang run.
			wOutReader.join(1000);
			wErrReader.join(1000);
			// The bytes are decoded with the platform default charset.
			pStdOutput = wOut.toString();
			pStdErr = wErr.toString();
		} catch (Exception e) {
			// Any failure, such as a command that is not found or an interrupted wait, is kept
			// instead of thrown; the outputs are not read then.
			pRunException = e;
		}
		// The report is built only when the level passes the filter, so toString is not built for
		// nothing.
		if (pTracer.traceLevelFilter(pTraceLevel)) pTracer.trace(this, pTraceLevel, toString());
		return isRunOk();
	}

	/** @return the launch report: the command line, how it ended and its outputs */
	@Override
	public String toString() {
		StringBuilder wSB = new StringBuilder(256);
		wSB.append("CommandLine=[").append(pCommandLine).append("]\n");
		wSB.append("Exit=[").append(getRunExitString()).append("]\n");
		if (pRunException != null) wSB.append("Exception=[").append(CException.eMiniInString(pRunException)).append("]\n");
		wSB.append("StdOutput=[").append(pStdOutput).append("]\n");
		wSB.append("StdErr=[").append(pStdErr).append(']');
		return wSB.toString();
	}
}
