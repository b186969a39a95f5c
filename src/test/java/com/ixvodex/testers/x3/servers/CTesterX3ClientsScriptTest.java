/*
 * The test starts a loopback runtime and builds a temporary configs tree around it. That tree
 * holds two copies: the localhost_16160 config, rewritten to the runtime's port, and two scripts.
 * The tester then runs with user.dir at that tree and System.out captured, and the captured text
 * is checked for the listing and the sums. user.dir, System.out and the runtime are restored or
 * ended in finally even if a line fails.
 */
package com.ixvodex.testers.x3.servers;

import static org.junit.Assert.assertTrue;

import com.ixvodex.testers.x3.clients.CTesterX3Clients;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The script command runs a JavaScript of configs/scripts (with its include) that opens a session
 * on the loopback runtime (set up as CTesterX3Server sets it up) and calls a subprogram.
 */
public class CTesterX3ClientsScriptTest {

	@Test
	public void scriptCallsASubprogram() throws Exception {
		CX3Runtime wRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = wRuntime.getAdxdPort();
		Path wRun = Paths.get("001_com/run/configs").toAbsolutePath();
		Path wDir = Files.createTempDirectory("scripts");
		Files.createDirectories(wDir.resolve("configs/configsadonix"));
		// Every 16160 in the copied config becomes the runtime's real port, so the session opened
		// by the script reaches the loopback server.
		Files.write(wDir.resolve("configs/configsadonix/localhost_16160.xml"), new String(Files.readAllBytes(
				wRun.resolve("configsadonix/localhost_16160.xml")), "UTF-8").replace("16160", String.valueOf(wPort)).getBytes("UTF-8"));
		for (String wScript : new String[] { "adddecimal.js", "lib/session.js" }) {
			// The lib folder is created before copying, since lib/session.js goes into it.
			Files.createDirectories(wDir.resolve("configs/scripts/lib"));
			Files.copy(wRun.resolve("scripts/" + wScript), wDir.resolve("configs/scripts/" + wScript), StandardCopyOption.REPLACE_EXISTING);
		}
		wRuntime.getIxvodexService().setSessionFactory(new CIxvodexSessionFactory(CTracerNull.getInstance()));
		String wUserDir = System.getProperty("user.dir");
		PrintStream wOut = System.out;
		ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
		try {
			System.setProperty("user.dir", wDir.toString());
			// The print stream flushes on each line, so all output is in wBytes once the tester
			// returns.
			System.setOut(new PrintStream(wBytes, true, "UTF-8"));
			CTesterX3Clients wTester = new CTesterX3Clients(new String[] { "-nointeractive" });
			// This line lists the scripts; its output is checked for the " - 0 - adddecimal.js"
			// entry.
			wTester.execLine("scripts");
			wTester.execLine("script adddecimal 1.25 2.5");
			// the same call with its three values in one argument array, which takes the result
			Files.write(wDir.resolve("configs/scripts/addvalues.js"), ("/* <include src=\"lib/session.js\"/> */\n"
					+ "function exec(aA, aB) {\n\tvar BigDecimal = Java.type(\"java.math.BigDecimal\");\n"
					+ "\tvar wArgs = Java.to([new BigDecimal(aA), new BigDecimal(aB), BigDecimal.ZERO], \"java.lang.Object[]\");\n"
					+ "\topen();\n\tpTester.funcext(\"QLFWSADD:ADDDECIMAL\", wArgs);\n"
					+ "\tpTester.addLine(aA + \" + \" + aB + \" = \" + wArgs[2]);\n\tclose();\n}\n").getBytes("UTF-8"));
			// The new script passes BigDecimal.ZERO as a third slot that the call fills, so 1.5
			// and 2 must print 3.5.
			wTester.execLine("script addvalues 1.5 2");
		} finally {
			System.setOut(wOut);
			System.setProperty("user.dir", wUserDir);
			wRuntime.endServices();
		}
		String wLines = wBytes.toString("UTF-8");
		assertTrue(wLines, wLines.contains(" - 0 - adddecimal.js") && wLines.contains("1.25 + 2.5 = 3.75"));
		assertTrue(wLines, wLines.contains("1.5 + 2 = 3.5"));
		assertTrue(wLines, wLines.contains("script OK") && new File(wDir.toFile(), "configs/scripts/lib/session.js").exists());
	}
}
