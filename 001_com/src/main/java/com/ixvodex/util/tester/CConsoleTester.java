/*
 * Runs a command console for a tester subclass: main calls initTester, prints the class name,
 * version and correction lines, then feeds each stdin line to execLine until quit or end of input,
 * and finally calls disposeTester. execLine offers each command to the subclass's monitorCommand
 * before the built-in help and quit. The constructor opens a trace channel named after the class,
 * and every addLine variant prints to stdout and, for the leveled ones, also traces when the
 * tracer's level filter lets the level through.
 */
package com.ixvodex.util.tester;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * The console every tester extends: it reads the lines typed on stdin and hands each one, cut in
 * words, to the command handler of the tester (monitorCommand); "help" shows the commands,
 * "quit" (or the end of stdin) ends. With the argument -nointeractive nothing is read. The tester
 * traces in the channel of its name of a trace client (server localhost:1515).
 */
public abstract class CConsoleTester {

	private static final String ARG_NOINTERACTIVE = "-nointeractive";

	private static final String CMDE_HELP = "help";

	private static final String CMDE_QUIT = "quit";

	/** the line separator of the texts written */
	protected static final String CR = "\n";

	protected static final String EMPTY = "";

	private static final String PROMPT = "> ";

	/** ----------------------------------
	 * Runs aTester: initTester, the console until "quit", then disposeTester.
	 */
	public static void main(CConsoleTester aTester) throws IOException, CException {
		aTester.initTester();
		aTester.addLine(aTester.getClass().getSimpleName() + " version=[" + aTester.getVersion() + ']');
		if (aTester.getCorrections() != null) for (String wCorrection : aTester.getCorrections()) aTester.addLine(wCorrection);
		if (aTester.pInteractive) {
			// Covers an initTester override that doesn't call super and so leaves the keyboard
			// unopened.
			if (aTester.pKeyboard == null) aTester.pKeyboard = new BufferedReader(new InputStreamReader(System.in));
			aTester.addLineAndPrompt("Type \"" + CMDE_HELP + "\" for the commands.");
			String wLine;
			while (aTester.pContinue && (wLine = aTester.pKeyboard.readLine()) != null) aTester.execLine(wLine);
		}
		// Runs whether the loop ended by quit or by end of stdin, and also in non-interactive
		// mode.
		aTester.disposeTester();
	}

	private final String[] pArgs;

	private boolean pContinue = true;

	private final boolean pInteractive;

	private BufferedReader pKeyboard;

	private final CTraceCli pTraceCli;

	private final CTraceCliChanel pTraceChanel;

	/**
	 * Protected so a subclass may trace through another tracer; it starts as the tester's own
	 * channel.
	 */
	protected ITracer pTracer;

	/** ----------------------------------
	 * @param aArgs the arguments of the program, given to initArgs
	 */
	public CConsoleTester(String[] aArgs) throws CTesterException {
		super();
		// initArgs and getTraceClientName are called from this constructor, before any subclass
		// field is set, so their overrides must not rely on subclass state.
		pArgs = initArgs(aArgs);
		// The flag is looked for in the arguments kept by initArgs, so an override that drops it
		// also drops non-interactive mode.
		pInteractive = !Arrays.asList(pArgs).contains(ARG_NOINTERACTIVE);
		pTraceCli = new CTraceCli(getTraceClientName(), true, CTraceCli.DEFAULT_HOST, CTraceCli.DEFAULT_PORT);
		pTraceChanel = pTraceCli.newChanel(getTraceClientName(), 9);
		pTracer = pTraceChanel;
	}

	/** ----------------------------------
	 * Writes an empty line.
	 */
	public void addLine() {
		addLine(EMPTY);
	}

	/** ----------------------------------
	 * Writes aLine and traces it at the level aLevel.
	 */
	public void addLine(int aLevel, String aLine) {
		addLine(aLine);
		// The line is always printed; it is traced only when the tracer accepts aLevel.
		if (pTracer.traceLevelFilter(aLevel)) pTracer.trace(this, aLevel, aLine);
	}

	public void addLine(String aLine) {
		System.out.println(aLine);
	}

	/** ----------------------------------
	 * Writes aLine and traces it at the level aLevel for the object aObj.
	 */
	public void addLineObj(Object aObj, int aLevel, String aLine) {
		addLine(aLine);
		if (pTracer.traceLevelFilter(aLevel)) pTracer.trace(aObj, aLevel, aLine);
	}

	/** ----------------------------------
	 * Writes aText without ending the line and traces it at the level aLevel.
	 */
	public void addText(int aLevel, String aText) {
		// No line end is printed, so consecutive calls continue the same console line.
		System.out.print(aText);
		if (pTracer.traceLevelFilter(aLevel)) pTracer.trace(this, aLevel, aText);
	}

	/** ----------------------------------
	 * Writes and traces the exception e.
	 */
	public void addLine(Throwable e) {
		addLine(CException.eInString(e));
		// Unlike the leveled variants, the exception is traced without any level check.
		pTracer.trace(this, e);
	}

	public void addLineAndPrompt(int aLevel, String aLine) {
		addLine(aLevel, aLine);
		prompt();
	}

	public void addLineAndPrompt(String aLine) {
		addLine(aLine);
		prompt();
	}

	/** ----------------------------------
	 * Writes "aLabel=[aValue]".
	 */
	public void addLineDescr(String aLabel, Object aValue) {
		addLine(aLabel + "=[" + aValue + ']');
	}

	public void addLineFormated(String aFormat, Object... aArgs) {
		addLine(String.format(aFormat, aArgs));
	}

	/** ----------------------------------
	 * Appends the commands of the console in aHelp; a tester appends its own after.
	 */
	protected void buildHelp(StringBuilder aHelp) {
		aHelp.append(CMDE_HELP).append("\n\t Liste les commandes\n");
		aHelp.append(CMDE_QUIT).append("\n\t Termine le testeur\n");
	}

	/** ----------------------------------
	 * Ends the trace client.
	 */
	public void disposeTester() {
		pTraceCli.destroyAllChanels();
		pTraceCli.closeDefaultConn();
	}

	/** ----------------------------------
	 * Runs one command line: first word the command, the others its arguments.
	 *
	 * @return false if the command is unknown
	 */
	public boolean execLine(String aLine) {
		// Splits on blanks, so " load  a.xml " gives the command "load" and the single argument
		// "a.xml".
		StringTokenizer wST = new StringTokenizer(aLine);
		if (!wST.hasMoreTokens()) {
			// An empty or blank line only re-prompts and counts as a known command.
			prompt();
			return true;
		}
		String wCommand = wST.nextToken();
		try {
			// The subclass sees the command first, with the tokenizer already past it, so it can
			// take over help or quit; its matching is its own, while the built-in commands ignore
			// case.
			if (monitorCommand(wCommand, aLine, wST)) return true;
		} catch (Throwable e) {
			// Any throwable from a command is printed with a new prompt and the line still counts
			// as known, so one failing command doesn't end the console.
			addLine(e);
			prompt();
			return true;
		}
		if (CMDE_HELP.equalsIgnoreCase(wCommand)) {
			StringBuilder wHelp = new StringBuilder();
			buildHelp(wHelp);
			addLineAndPrompt(wHelp.toString());
		} else if (CMDE_QUIT.equalsIgnoreCase(wCommand)) {
			// No prompt is printed here: main's loop stops before reading again.
			pContinue = false;
		} else {
			addLineAndPrompt("Unknown command [" + wCommand + "]. Type \"" + CMDE_HELP + "\" for the commands.");
			return false;
		}
		return true;
	}

	/** ----------------------------------
	 * Waits aMillis milliseconds (e.g. between two steps of an "auto" command).
	 */
	public void execTempo(int aMillis) throws InterruptedException {
		Thread.sleep(aMillis);
	}

	/** @return the arguments kept by initArgs */
	public String[] getArgs() {
		return pArgs;
	}

	public Class<?> getClassOfObj(Object aObj) {
		return aObj.getClass();
	}

	/** @return the lines of the history of the tester */
	public abstract String[] getCorrections();

	public CTraceCliChanel getTraceChanel() {
		return pTraceChanel;
	}

	public int getTraceChanelLevel() {
		return pTraceChanel.getLevel();
	}

	/** @return the name of the trace client and of the channel of the tester */
	protected String getTraceClientName() {
		// The simple class name, e.g. "MyTester" for a subclass of that name, names both the trace
		// client and its channel.
		return getClass().getSimpleName();
	}

	public ITracer getTracer() {
		return pTracer;
	}

	/** @return the folder the tester runs in */
	public String getUserDir() {
		return System.getProperty("user.dir");
	}

	public abstract String getVersion();

	/** ----------------------------------
	 * @return the arguments kept by the tester, here aArgs
	 */
	public String[] initArgs(String[] aArgs) {
		return aArgs;
	}

	/** ----------------------------------
	 * Prepares the tester before the first command: opens the keyboard (stdin).
	 */
	public void initTester() throws CException {
		// Opens the keyboard even in non-interactive mode; main reads it only when interactive.
		pKeyboard = new BufferedReader(new InputStreamReader(System.in));
	}

	/** ----------------------------------
	 * Runs the command aCommand of the line aLine; aST gives its arguments.
	 *
	 * @return false if the tester has no command aCommand
	 */
	public abstract boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST);

	private void prompt() {
		// Nothing is printed in non-interactive mode; the flush shows the prompt, which has no
		// line end, at once.
		if (pInteractive) {
			System.out.print(PROMPT);
			System.out.flush();
		}
	}

	public void setTraceChanelLevel(int aLevel) {
		pTraceChanel.setLevel(aLevel);
	}

	/** ----------------------------------
	 * Writes a line of dashes, to separate the outputs of two commands.
	 */
	/** ----------------------------------
	 * Appends the command aCommand to the help aHelp (in buildHelp).
	 */
	protected void addHelpLine(StringBuilder aHelp, String aCommand) {
		addHelpLine(aHelp, aCommand, EMPTY);
	}

	/** ----------------------------------
	 * Appends the command aCommand and its arguments aArgs to the help aHelp.
	 */
	protected void addHelpLine(StringBuilder aHelp, String aCommand, String aArgs) {
		aHelp.append(aCommand).append(aArgs).append(CR);
	}

	/** ----------------------------------
	 * Appends a line of explanation of the last command to the help aHelp.
	 */
	protected void addHelpSubLine(StringBuilder aHelp, String aText) {
		aHelp.append('\t').append(aText).append(CR);
	}

	/** ----------------------------------
	 * Appends the title of a group of commands to the help aHelp.
	 */
	protected void addHelpTitle(StringBuilder aHelp, String aTitle) {
		// A blank line comes first, so "Files" gives an empty line and then "--- Files ---".
		aHelp.append(CR).append("--- ").append(aTitle).append(" ---").append(CR);
	}

	public void addLineSep() {
		addLine("----------------------------------------------------------------------");
	}

	/** ----------------------------------
	 * @return the argument aIdx of the program, null if there are fewer
	 */
	public String getArg(int aIdx) {
		// A negative aIdx isn't checked and throws; an index past the end gives null.
		return aIdx < pArgs.length ? pArgs[aIdx] : null;
	}

	public CTraceCli getTraceCli() {
		return pTraceCli;
	}
}
