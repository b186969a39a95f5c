/*
 * Console tester that drives a single CX3Runtime through start, dump and end commands typed at the
 * console. pX3Runtime is the only state. start refuses while it is set, then creates it, launches
 * its services and installs the session factory. end and dump refuse while it is null, and end,
 * like disposeTester, stops the services and clears the field so a later start can succeed. Each
 * command logs an opening line and closes with END OK or END NOTOK plus the prompt, printing any
 * throwable instead of propagating it.
 */
package com.ixvodex.testers.x3.servers;

import com.ixvodex.util.CException;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.util.StringTokenizer;

public class CTesterX3Server extends CConsoleTester {

	/**
	 * Command words, compared case-insensitively in monitorCommand.
	 */
	private static final String CMDE_END               = "end";
	private static final String CMDE_START             = "start";
	private static final String CMDE_DUMP              = "dump"   ;
	private static final String[] CORRECTIONS = {
		"2001/09/10: Création",
	};

	private static final String VERSION = "2001/04/10,12:00:00,000";

	public static void main(String[] args) {
		// Any throwable while building or running the tester is printed and ends the process with
		// status 1.
		try {
			CConsoleTester.main(new CTesterX3Server(args));
		} catch (Throwable e) {
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}

	// Active X3 runtime
	CX3Runtime   pX3Runtime = null;

	/** ----------------------------------
	 * @see com.ixvodex.util.tester.CConsoleTester#CConsoleTester(String[] aArgs)
	 */
	public CTesterX3Server(String[] aArgs) throws CTesterException {
		super(aArgs);
	}

	@Override
	protected void buildHelp(StringBuilder aHelp) {
		super.buildHelp(aHelp);
		// Adds only a line break to the base help text.
		aHelp.append('\n');
	}

	/** ----------------------------------
	 * Handles the "end" command: stops the X3 runtime services.
	 */
	private void displayEnd(String aLine, StringTokenizer aST) {

		addLine(1, CMDE_END + " BEGIN");

		try {
			// Can end
			if (pX3Runtime == null) throw new Exception("pX3Runtime est nul. Aucune fermeture possible" );

			// Reached only when a runtime exists; an error while ending services leaves the field
			// set, so end can be retried.
			destroyServices() ;

			// End ok
			super.addLineAndPrompt(1, CMDE_END + " END OK");
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt(1, CMDE_END + " END NOTOK");
		}
	}

	/** ----------------------------------------------------
	 * Ends the X3 runtime services, if any, and releases the runtime.
	 */
	private void destroyServices() throws Exception {
		if (pX3Runtime != null) {
			pX3Runtime.endServices();
			// Cleared only after endServices returns, so a later start is allowed again.
			pX3Runtime = null;
		}
	}

	/** ----------------------------------
	 * Handles the "start" command: creates and launches the X3 runtime services.
	 */
	private void displayStart(String aLine, StringTokenizer aST) {

		addLine(1, CMDE_START + " BEGIN");

		try {
			// Can start
			if (pX3Runtime != null) throw new Exception("pX3Runtime n'est pas null. Aucune création possible" );

			// The field is set before launching, so if launchServices fails, start keeps refusing
			// until end clears it; the runtime and the factory below both get the tester's tracer.
			pX3Runtime = new CX3Runtime(pTracer);
			pX3Runtime.launchServices();
			// Set once services are launched, so every later session comes from
			// CIxvodexSessionFactory.
			pX3Runtime.getIxvodexService().setSessionFactory(new CIxvodexSessionFactory(pTracer));
						
			addLine(pX3Runtime.toStringDescr());
			// End ok
			super.addLineAndPrompt(1, CMDE_START + " END OK");
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt(1, CMDE_START + " END NOTOK");
		}
	}

	/** ----------------------------------
	 * Handles the "dump" command: displays the X3 runtime description.
	 */
	private void displayDump(String aLine, StringTokenizer aST) {

		addLine(1, CMDE_DUMP + " START");
		try {
			// dump only reads the runtime and changes no state.
			if (pX3Runtime == null) throw new Exception("la liste de services est nulle. Pas de dump possible" );
			addLine(pX3Runtime.toStringDescr());
			
			super.addLineAndPrompt(1, CMDE_DUMP + " END OK");
		}

		catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt(1, CMDE_DUMP + " END NOTOK");
		}

	}

	private void displayTest(String aLine, StringTokenizer aST) {

		// test performs no work and only writes its start and END OK lines.
		addLine(1, "test START");
		try {
			super.addLineAndPrompt(1, "test END OK");
		}

		catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt(1, "test END NOTOK");
		}

	}

	/** ----------------------------------
	 * @see com.ixvodex.util.tester.CConsoleTester#disposeTester()
	 */
	@Override
	public void disposeTester() {
		try {
			// Errors while stopping are printed rather than thrown, so the base disposal still
			// runs.
			destroyServices() ;
		} catch (Throwable e) {
			super.addLine(e);
		}
		
		super.disposeTester();
	}

	/** ----------------------------------
	 * @see com.ixvodex.util.tester.CConsoleTester#getCorrections()
	 */
	public String[] getCorrections() {
		return CORRECTIONS;
	}

	/** ----------------------------------
	 * @see com.ixvodex.util.tester.CConsoleTester#getTraceClientName()
	 */
	protected String getTraceClientName() {
		return "UTIL";
	}

	public String getVersion() {
		return VERSION;
	}

	/** ----------------------------------
	 * @see com.ixvodex.util.tester.CConsoleTester#initArgs(String[])
	 */
	public String[] initArgs(String[] args) {
		// Arguments pass through unchanged.
		return args;
	}

	/** ----------------------------------
	 * @see com.ixvodex.util.tester.CConsoleTester#initTester()
	 */
	@Override
	public void initTester() throws CException {
		super.initTester();
	}

	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
		// Starts true and is cleared only in the final else, so false means none of the four words
		// matched.
		boolean wKnownCommand = true;
		if ( "test".equalsIgnoreCase(aCommand)) {
			displayTest(aLine, aST);
		} else if (CMDE_START.equalsIgnoreCase(aCommand)) {
			displayStart(aLine, aST);
		} else if (CMDE_END.equalsIgnoreCase(aCommand)) {
			displayEnd(aLine, aST);
		} else if (CMDE_DUMP.equalsIgnoreCase(aCommand)) {
			displayDump(aLine, aST);
		} else wKnownCommand = false;
		return wKnownCommand;
	}
}
