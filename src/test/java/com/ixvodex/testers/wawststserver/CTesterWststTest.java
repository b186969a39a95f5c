/*
 * Starts a loopback runtime, then a container wired to its adxd port, whose pool is set by
 * CTsvcTesterSvcTest.setPool. Two CUSTOMER objects are saved so the query has something to list.
 * The tester's config files are copied with port 8124 rewritten to the container's port, user.dir
 * is switched to the copy, and the console is fed a script. In finally, the pool definition is
 * deleted, the container is stopped, the runtime is ended and the JVM state is restored. The
 * second test runs the console with no arguments and expects a failure reported as NOTOK.
 */
package com.ixvodex.testers.wawststserver;

import static org.junit.Assert.assertTrue;

import com.ixvodex.stubs.wsvc.CAdxObjectXmlSvc;
import com.ixvodex.stubs.wsvc.CAdxPoolAdminSvc;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CConsoleTesterTest;
import com.ixvodex.x3.comm.server.CLoopbackRuntime;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3web.wawststserver.CTsvcTesterSvcTest;
import com.zenvonor.x3.shared.tomcat.CX3WebTestContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web-service tester run as its console (in a copy of 002_com/run/wststester) against the
 * web-service server stand-in of the container, whose pool runs the subprogram on a loopback
 * runtime: create, call, descr, query (of objects saved before), delete, destroy.
 */
public class CTesterWststTest {

	@Rule
	public TemporaryFolder pDir = new TemporaryFolder();

	@Test
	public void commandsOfTheConsole() throws Exception {
		CX3Runtime wRuntime = CLoopbackRuntime.start(CTracerNull.getInstance());
		int wPort = wRuntime.getAdxdPort();
		Tomcat wTomcat = CX3WebTestContainer.start(false, wPort);
		InputStream wIn = System.in;
		PrintStream wOut = System.out;
		String wUserDir = System.getProperty("user.dir");
		ByteArrayOutputStream wOutput = new ByteArrayOutputStream();
		try {
			CTsvcTesterSvcTest.setPool(wPort);
			for (String wCode : new String[] { "CUST1", "CUST2" })
				new CAdxObjectXmlSvc().save("CUSTOMER", "<OBJ><FLD NAME=\"CODE\">" + wCode + "</FLD></OBJ>");
			Path wRun = pDir.getRoot().toPath();
			for (String wFile : new String[] { "files/INSTAL_TOOLS/TOOLS/ADXADMIN/CONFIG/config.ini", "files/SVCTESTER/QLF/QLFWSTBLX.xml" }) {
				Files.createDirectories(wRun.resolve(wFile).getParent());
				// Every =8124 in the copied files becomes the container's actual connector port,
				// so the tester reaches this container.
				Files.writeString(wRun.resolve(wFile), Files.readString(Paths.get("002_com/run/wststester", wFile))
						.replace("=8124", "=" + wTomcat.getConnector().getLocalPort()));
			}
			System.setProperty("user.dir", wRun.toString());
			// The second call comes after destroy, so it runs with no server and must fail.
			System.setIn(new ByteArrayInputStream(("create\ncall WSVC QLFWSTBLX ADMIN ENG\ndescr WSVC QLFWSTBLX ADMIN ENG\n"
					+ "query WSVC CUSTOMER ADMIN ENG\ndelete WSVC CUSTOMER ADMIN ENG - NONE\ndestroy\ncall\nquit\n").getBytes()));
			System.setOut(new PrintStream(wOutput, true));
			CConsoleTester.main(new CTester(new String[] { "ENG", "off", "localhost", "1515", "1" }));
			String wText = wOutput.toString();
			assertTrue(wText, wText.contains("create OK"));
			// Split drops trailing empty pieces, so 4 pieces here mean exactly 3 occurrences of
			// status=[1].
			assertTrue(wText, wText.contains("QLFWSTBLX:TBLX") && wText.contains("call OK") && wText.split("status=\\[1\\]").length == 4);
			assertTrue(wText, wText.contains("<ADXPRG NAME=\"QLFWSTBLX\"") && wText.contains("descr OK"));
			// the objects created before the query, listed by it
			assertTrue(wText, wText.contains("NAME=\"CODE\">CUST1") && wText.contains("NAME=\"CODE\">CUST2") && wText.contains("query OK"));
			// The delete finds nothing to delete and still ends with OK.
			assertTrue(wText, wText.contains("No object to delete") && wText.contains("delete OK"));
			assertTrue(wText, wText.contains("destroy OK"));
			assertTrue(wText, wText.contains("TsvcServer does'nt exist") && wText.contains("call NOTOK"));
		} finally {
			System.setProperty("user.dir", wUserDir);
			System.setIn(wIn);
			System.setOut(wOut);
			// Deleting the pool by its id keeps it from outliving this test in the shared
			// web-service state.
			new CAdxPoolAdminSvc().poolDelDef(CTsvcTesterSvcTest.POOL_ID);
			CX3WebTestContainer.stop(wTomcat);
			wRuntime.endServices();
		}
	}

	@Test
	public void commandWithoutTracerFailsCleanly() throws Exception {
		// Without arguments the tester has no tracer, so a call must report the missing tracer and
		// NOTOK rather than throw NullPointerException.
		String wText = CConsoleTesterTest.runConsole(new CTester(new String[0]), "call\nquit\n");
		assertTrue(wText, wText.contains("no tracer available") && wText.contains("call NOTOK") && !wText.contains("NullPointerException"));
	}
}
