/*
 * Runs an external command with its error stream merged into its output, waits for its end, and
 * logs the command, exit code and output.
 */
package com.ixvodex.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

/**
 * Runs OS commands.
 */
public class CProcessFacilities {

	/** ----
	 * Runs aCommand (words separated by spaces), waits for its end and logs it in aLog.
	 *
	 * @return what the command wrote (output and errors)
	 * @throws CFacilitiesException 105 if it can't be run
	 */
	public static String lauchCommand(CTraceFacility aLog, String aCommand) throws CFacilitiesException {
		// Words are cut on spaces, so no single argument can hold a space; a run of spaces gives
		// no empty words.
		StringTokenizer wST = new StringTokenizer(aCommand, " ");
		String[] wArgs = new String[wST.countTokens()];
		for (int wI = 0; wI < wArgs.length; wI++) wArgs[wI] = wST.nextToken();
		try {
			Process wProcess = new ProcessBuilder(wArgs).redirectErrorStream(true).start();
			// The output is read to its end before waitFor. Otherwise a process that fills its
			// pipe would block, and waitFor with it.
			String wOutput = new String(wProcess.getInputStream().readAllBytes(), Charset.defaultCharset());
			int wExit = wProcess.waitFor();
			aLog.addLine(CProcessFacilities.class, aCommand + " exit=" + wExit);
			aLog.addText(wOutput);
			return wOutput;
		} catch (IOException | InterruptedException e) {
			aLog.addThrowable(e);
			// The exception is also written to aLog before it is turned into code 105.
			throw new CFacilitiesException(105, "can't run [" + aCommand + "] " + e.getMessage());
		}
	}
}
