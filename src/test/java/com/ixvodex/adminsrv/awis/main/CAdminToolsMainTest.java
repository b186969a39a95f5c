/*
 * Runs CAdminToolsMain as its own JVM in a folder holding symbolic links whose names are the
 * driver's fixed Windows paths. On a file system where the backslash is an ordinary character,
 * each such path is a single entry, pointing at the tools, data or tests folder. The driver runs
 * the two requests whose files are placed there, writes each reply file into the tests folder, and
 * prints RESULT=true or RESULT=false. The second test sets the Tomcat port to a port nothing
 * listens on, so a request fails.
 */
package com.ixvodex.adminsrv.awis.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.adminsrv.CAdminInstall;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The developer driver, run as its own program in a folder where its fixed Windows paths are
 * names of links to an install tree: both its requests run, then its result is printed.
 */
public class CAdminToolsMainTest {

	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	@Test
	public void driverRunsItsRequestsOnTheInstall() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.newFolder());
		wInstall.setInstall();
		Path wTests = pTmp.newFolder().toPath();
		String wOutput = runDriver(wInstall, wTests);
		// The output must carry RESULT=true, and the poolgetdef reply must exist in the linked
		// tests folder.
		assertTrue(wOutput, wOutput.contains("RESULT=true") && wTests.resolve("cmd_poolgetdef.reply.xml").toFile().exists());
		String wReply = Files.readString(wTests.resolve("cmd_poolgetrepository.reply.xml"));
		assertTrue(wReply, wReply.contains("<status>ok</status>") && wReply.contains("<param datatype=\"string\" id=\"pool.def.alias\""));
	}

	@Test
	public void aFailedRequestGivesResultFalse() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.newFolder());
		wInstall.setInstall();
		int wClosedPort;
		// Binding port 0 gets a free port from the system, and closing the socket at once leaves a
		// port with no listener, so connections to it are refused.
		try (ServerSocket wSocket = new ServerSocket(0)) {
			wClosedPort = wSocket.getLocalPort();
		}
		// The pool requests go through the web services, so pointing the Tomcat port here makes
		// poolgetdef reply ko.
		wInstall.run("setconfig", "<all.tomcat.tomcathttpport>" + wClosedPort + "</all.tomcat.tomcathttpport>");
		Path wTests = pTmp.newFolder().toPath();
		String wOutput = runDriver(wInstall, wTests);
		assertTrue(wOutput, wOutput.contains("RESULT=false"));
		assertTrue(Files.readString(wTests.resolve("cmd_poolgetdef.reply.xml")).contains("<status>ko</status>"));
	}

	/** @return what the driver prints, run in a folder whose tests folder, where the replies go, is a link to aTests */
	private String runDriver(CAdminInstall aInstall, Path aTests) throws Exception {
		Path wDir = pTmp.newFolder().toPath();
		// resolve treats the whole backslashed string as one file name, so each link sits directly
		// in wDir under the full Windows path.
		Files.createSymbolicLink(wDir.resolve("D:\\+X3WebHead\\AWIS\\tool"), aInstall.pTools.toPath());
		Files.createSymbolicLink(wDir.resolve("D:\\+X3WebHead\\AWIS\\data"), aInstall.pData.toPath());
		Path wTests = Files.createSymbolicLink(wDir.resolve("D:\\+X3WebHead\\AWIS\\tests"), aTests);
		// Appending a backslashed name to the link's name gives one flat file in wDir that spells
		// the Windows path of a request in the tests folder; the replies are then looked for in
		// aTests, through the link.
		Files.writeString(wDir.resolve(wTests.getFileName() + "\\cmd_poolgetrepository.xml"),
				"<x3webadmin><request id=\"poolgetrepository\"><data/></request></x3webadmin>");
		Files.writeString(wDir.resolve(wTests.getFileName() + "\\cmd_poolgetdef.xml"),
				"<x3webadmin><request id=\"poolgetdef\"><data><entries id=\"*\"/></data></request></x3webadmin>");
		// The child uses the test's own java binary and class path, runs in wDir, and has stderr
		// merged into the output that is captured.
		Process wProcess = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				CAdminToolsMain.class.getName()).directory(wDir.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe while the
		// parent waits.
		String wOutput = new String(wProcess.getInputStream().readAllBytes());
		// The driver must exit with 0 even when it prints RESULT=false.
		assertEquals(wOutput, 0, wProcess.waitFor());
		return wOutput;
	}
}
