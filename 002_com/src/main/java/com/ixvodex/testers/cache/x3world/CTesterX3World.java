/*
 * Console tester that loads the world of an install through CX3WorldUsage and prints parts of it
 * on demand. initTester must run before any command, since it creates the single usage object all
 * commands share. The program root is the first argument, or the user directory when there is
 * none. monitorCommand receives the command word and a tokenizer over the rest of the line. It
 * maps the word to one CX3WorldUsage call, prints the resulting text with a new prompt and returns
 * true; for a word it doesn't know it returns false.
 */
package com.ixvodex.testers.cache.x3world;

import com.ixvodex.util.CException;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.util.StringTokenizer;

/**
 * Console tester of the X3 world (x3world.xml of an install): its first argument is the program
 * root of the install; each command shows a part of the world read by CX3WorldUsage.
 */
public class CTesterX3World extends CConsoleTester {

	private static final String[] CORRECTIONS = { "2008_01_01: Creation" };
	private static final String VERSION = "2008_01_01,12:00";

	/**
	 * Any Throwable from building or running the tester is printed as text and ends the process
	 * with exit status 1.
	 */
	public static void main(String[] aArgs) {
		try {
			CConsoleTester.main(new CTesterX3World(aArgs));
		} catch (Throwable e) {
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}

	/**
	 * Null until initTester runs; every command dereferences it.
	 */
	private CX3WorldUsage pUsage = null;

	public CTesterX3World(String[] aArgs) throws CTesterException {
		super(aArgs);
	}

	@Override
	protected void buildHelp(StringBuilder aHelp) {
		super.buildHelp(aHelp);
		aHelp.append("read [suffix]\n\t Reads the world again (x3world[suffix].xml)\n");
		aHelp.append("dump | xml | view | solutions | applis | x3applications | addresses | servers | serversaddresses\n");
		aHelp.append("adapiapplis | firstadapi | firstaddress | langs | links | linksdom | traverse\n\t Shows that part of the world\n");
		aHelp.append("adapiaddresses [kind [version]]\n\t The addresses of the ADAPI applications\n");
		aHelp.append("findsol id [full] | findapp host port folder [full] | findx3app host port folder [full]\n\t Finds an element\n");
	}

	@Override
	public String[] getCorrections() {
		return CORRECTIONS;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/** ----
	 * Reads the world of the program root given as first argument (the user dir if none).
	 */
	@Override
	public void initTester() throws CException {
		super.initTester();
		// When no first argument is given, getArg(0) yields null and the user directory is used as
		// the program root.
		String wRoot = getArg(0) != null ? getArg(0) : getUserDir();
		pUsage = new CX3WorldUsage(pTracer, wRoot);
		addLineDescr("X3World", pUsage.getX3World().toStringDescr());
	}

	@Override
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
		String wResult;
		switch (aCommand) {
		case "read":
			// The optional token is the suffix of x3world[suffix].xml. Without it, null is passed,
			// and the description of the world read again is printed.
			pUsage.read(aST.hasMoreTokens() ? aST.nextToken() : null);
			wResult = pUsage.getX3World().toStringDescr();
			break;
		case "dump": wResult = pUsage.dumpX3World(); break;
		case "xml": wResult = pUsage.dumpX3WorldXml(); break;
		case "view": wResult = pUsage.viewX3World(); break;
		case "solutions": wResult = pUsage.dumpX3Solutions(); break;
		case "applis": wResult = pUsage.dumpX3Applis(); break;
		case "x3applications": wResult = pUsage.dumpX3Applications(); break;
		case "addresses": wResult = pUsage.dumpX3ApplisAddress(); break;
		case "servers": wResult = pUsage.dumpX3Servers(); break;
		case "serversaddresses": wResult = pUsage.dumpX3ServersAdresses(); break;
		case "adapiapplis": wResult = pUsage.dumpAdapiApplis(); break;
		// The tokenizer is handed over as is, so the optional kind and version are read inside
		// dumpAdapiAddresses.
		case "adapiaddresses": wResult = pUsage.dumpAdapiAddresses(this, aST); break;
		case "firstadapi": wResult = pUsage.dumpFirstAdapiApplis(); break;
		case "firstaddress": wResult = pUsage.dumpyFirstAdapiAddresse(); break;
		case "langs": wResult = pUsage.dumpConnectLangs(); break;
		case "links": wResult = pUsage.dumpAdxLinks(); break;
		case "linksdom": wResult = pUsage.dumpAdxLinksDom(); break;
		case "traverse": wResult = pUsage.taverseX3World(this); break;
		// findsol, findapp and findx3app read their required tokens directly, so a missing token
		// throws NoSuchElementException and a non-numeric port throws NumberFormatException. The
		// optional last token, read by kindInfo, defaults to "mini".
		case "findsol": wResult = pUsage.testFindSol(aST.nextToken(), kindInfo(aST)); break;
		case "findapp":
			wResult = pUsage.testFindAdapiApp(aST.nextToken(), Integer.parseInt(aST.nextToken()), aST.nextToken(), kindInfo(aST));
			break;
		case "findx3app":
			wResult = pUsage.testFindX3App(aST.nextToken(), Integer.parseInt(aST.nextToken()), aST.nextToken(), kindInfo(aST));
			break;
		default:
			// Returning false leaves an unknown word to the caller, and nothing is printed here.
			return false;
		}
		addLineAndPrompt(wResult);
		return true;
	}

	private static String kindInfo(StringTokenizer aST) {
		return aST.hasMoreTokens() ? aST.nextToken() : "mini";
	}
}
